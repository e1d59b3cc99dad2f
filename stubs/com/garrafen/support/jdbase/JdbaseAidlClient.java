// Stand-in for the client of the device's music player service (another program, bound over AIDL by
// an intent action). Binding connects asynchronously on the main looper to the in-memory PlayerService;
// answers and events arrive there too, as they would from a binder. Unbound, calls fail with -1.
package com.garrafen.support.jdbase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JdbaseAidlClient {

    public interface ServiceConnectListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ServiceConnectListener connectListener;
    JdbaseCallback callback;
    private boolean bound;
    private PlayerService service;
    /** The app process the client is bound from: its Application. */
    final Context app;

    public JdbaseAidlClient(Context context, String action) {
        app = context.getApplicationContext();
    }

    public void setOnServiceConnecedListener(ServiceConnectListener listener) {
        connectListener = listener;
    }

    public void setCallback(JdbaseCallback callback) {
        this.callback = callback;
    }

    public void bindService() {
        if (bound) return;
        bound = true;
        handler.post(() -> {
            if (!bound) return;
            service = PlayerService.connect(this);
            if (connectListener != null) connectListener.onServiceConnected();
        });
    }

    public void unbindService() {
        bound = false;
        if (service == null) return;
        service.disconnect(this);
        service = null;
        if (connectListener != null) connectListener.onServiceDisconnected();
    }

    /** Returns the service's immediate answer (the list mode for its query), else null. */
    public String doAction(int code, String arg1, String arg2, JdbaseCallback extCallback) {
        if (service == null) {
            if (extCallback != null) handler.post(() -> extCallback.onResult(-1, "service not connected", null));
            return null;
        }
        return service.doAction(code, arg1, arg2, extCallback);
    }
}
