package com.hg.newhome;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;

import com.hg.newhome.model.Gateway;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the logged-in account, kept in statics that the screens read and write, and the
 * home's gateways.
 */
public class APP extends Application {

    private static APP instance;

    /**
     * Sent with every request to the server as the app's signature.
     */
    public static String sign = "newhome";

    public static String userName;
    public static String password;
    public static int houseId;
    public static String nickName;
    public static String avatar;
    public static int userType;
    public static String operatorToken;
    public static String homeName;
    public static String housePic;
    public static Bitmap bmPhoto;
    public static Bitmap bmHomePic;

    private final List<Gateway> gateways = new ArrayList<>();

    public static APP getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public synchronized void clearGateway() {
        gateways.clear();
    }

    public synchronized Gateway addGateway(int type, String mac, String ip) {
        Gateway gw = new Gateway(type, mac, ip);
        gateways.add(gw);
        return gw;
    }

    public synchronized void removeGateway(String id) {
        for (int i = 0; i < gateways.size(); i++) {
            if (gateways.get(i).getId().equals(id)) {
                gateways.remove(i);
                return;
            }
        }
    }

    /**
     * Raises the doorbell's notification for a push: its event (mode) at ts, in seconds. A newer
     * push of the same doorbell replaces it.
     */
    public void doorBellNotification(String did, int mode, Long ts) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("doorbell", getString(R.string.doorbell), NotificationManager.IMPORTANCE_HIGH));
        String[] events = getResources().getStringArray(R.array.doorbell_events);
        manager.notify(did.hashCode(), new Notification.Builder(this, "doorbell")
                .setSmallIcon(R.drawable.ic_doorbell)
                .setContentTitle(getString(R.string.doorbell) + " " + did)
                .setContentText(mode >= 0 && mode < events.length ? events[mode] : getString(R.string.unknown))
                .setWhen(ts * 1000)
                .setShowWhen(true)
                .setAutoCancel(true)
                .build());
    }
}
