package ly.count.android.api;

import android.content.Context;

@SuppressWarnings("deprecation")
class ConnectionQueue {
    private Context context;
    private EventStore store;
    private String appKey;
    private String deviceId;

    private Thread worker = null;

    public void setInterval(int seconds) {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setStore(EventStore store) {
        this.store = store;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void reset() {
    }

    public void clearSession(String key) {
    }
}
