package com.hg.newhome;

import android.app.Application;
import android.graphics.Bitmap;

import com.hg.newhome.model.Gateway;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscovery;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryCallback;
import com.philips.lighting.hue.sdk.wrapper.discovery.BridgeDiscoveryResult;
import com.philips.lighting.hue.sdk.wrapper.domain.Bridge;
import com.philips.lighting.hue.sdk.wrapper.domain.ReturnCode;
import com.philips.lighting.hue.sdk.wrapper.domain.device.light.LightPoint;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Group;
import com.philips.lighting.hue.sdk.wrapper.domain.resource.Scene;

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

    /** Whether the home's lighting bridge (its type-1 gateway) is found; hueGwId is its gateway id. */
    public static boolean hueGwConnect;
    public static int hueGwId;
    private volatile Bridge bridge;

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
     * Looks on the LAN for the home's lighting bridge, the type-1 gateway, whose mac is the bridge
     * id, and makes it the bridge the screens use once it is found.
     */
    public void connectBridge() {
        Gateway found = null;
        synchronized (this) {
            for (Gateway gw : gateways) {
                if (gw.getType() == 1) {
                    found = gw;
                }
            }
        }
        if (found == null) {
            return;
        }
        final Gateway gateway = found;
        new BridgeDiscovery().search(new BridgeDiscoveryCallback() {
            @Override
            public void onFinished(List<BridgeDiscoveryResult> bridges, ReturnCode returnCode) {
                for (BridgeDiscoveryResult result : bridges) {
                    if (gateway.getId().equalsIgnoreCase(result.getUniqueID())) {
                        bridge = new Bridge();
                        hueGwId = gateway.getGatewayId();
                        hueGwConnect = true;
                    }
                }
            }
        });
    }

    public Bridge getBridge() {
        return bridge;
    }

    public List<LightPoint> getHueLights() {
        return bridge != null ? bridge.getBridgeState().getLights() : new ArrayList<LightPoint>();
    }

    /** The light whose identifier the app keeps as its lid (hueId), or null. */
    public LightPoint getHueLight(String id) {
        for (LightPoint light : getHueLights()) {
            if (light.getIdentifier().equals(id)) {
                return light;
            }
        }
        return null;
    }

    public Group getHueGroup(String id) {
        return bridge != null ? bridge.getBridgeState().getGroup(id) : null;
    }

    public Scene getHueScene(String id) {
        return bridge != null ? bridge.getBridgeState().getScene(id) : null;
    }
}
