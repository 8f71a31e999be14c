/*
 * Runs Countly.syncDeviceId on its own thread with the context, id and force flag captured at
 * construction, so the caller does not wait for it.
 */
package ly.count.android.api;

import android.content.Context;

class DeviceIdSyncThread extends Thread {
    final Countly countly;
    final Context context;
    final String deviceId;
    final boolean forceSync;

    DeviceIdSyncThread(Countly countly, Context context, String deviceId, boolean forceSync) {
        super();
        this.countly = countly;
        this.context = context;
        this.deviceId = deviceId;
        this.forceSync = forceSync;
    }

    @Override
    public void run() {
        countly.syncDeviceId(context, deviceId, forceSync);
    }
}
