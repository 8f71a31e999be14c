/*
 * Queues analytics requests as query strings in an EventStore and uploads them to the server's i
 * endpoint on one background thread. Session and event calls go through add, which stamps the app
 * key, time and SDK version, stores the request and calls tick. The worker sends stored requests
 * oldest first and appends the current device id only when it sends. A request is removed only
 * after an HTTP 200. The worker field is guarded by this object's lock, and a thread stops as soon
 * as it is no longer the current worker, which is how reset halts it.
 */
package ly.count.android.api;

import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
class ConnectionQueue {
    private Context context;
    private EventStore store;
    private String appKey;
    private String deviceId;
    private String serverURL;
    private int interval;

    private Thread worker = null;

    /** The seconds each session update stands for (the timer's period). */
    public void setInterval(int seconds) {
        interval = seconds;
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

    String getDeviceId() {
        return deviceId;
    }

    void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    /** Forgets the device id and stops sending; stored requests stay for the next id. */
    public synchronized void reset() {
        deviceId = null;
        // Clearing the reference makes the running thread's next call to next return null, so it
        // exits after its current send; tick starts nothing until a new id is set.
        worker = null;
    }

    /** Drops a request the server has taken. */
    public void removeConnection(String connection) {
        store.removeConnection(connection);
    }

    void beginSession() {
        add("begin_session=1&metrics=" + encode(metrics()));
    }

    void updateSession() {
        add("session_duration=" + interval);
    }

    void endSession(int duration) {
        add("end_session=1&session_duration=" + duration);
    }

    /** events: the URL-encoded JSON array from EventQueue.getEncodedEvents. */
    void recordEvents(String events) {
        add("events=" + events);
    }

    private void add(String data) {
        // Timestamps are whole seconds since the epoch, and a null app key is encoded as the text
        // null.
        store.addConnection("app_key=" + encode(appKey) + "&timestamp=" + (System.currentTimeMillis() / 1000)
                + "&sdk_version=2.0&" + data);
        tick();
    }

    /** Sends the stored requests in order on one worker; the first failure leaves the rest for a later tick. */
    synchronized void tick() {
        // A worker starts only when an id is known, none is running and something is stored;
        // otherwise requests wait for a later tick.
        if (deviceId == null || worker != null || store.isEmptyConnections()) {
            return;
        }
        // Copied so the whole run uses one id even if setDeviceId changes it meanwhile.
        final String id = deviceId;
        worker = new Thread() {
            @Override
            public void run() {
                String connection;
                while ((connection = next(this)) != null) {
                    // On failure the request stays first in the store, so order is kept and it is
                    // retried first.
                    if (!send(connection + "&device_id=" + encode(id))) {
                        done(this);
                        break;
                    }
                    removeConnection(connection);
                }
            }
        };
        worker.start();
    }

    /** The first stored request for the running worker, or null when it is done. */
    private synchronized String next(Thread thread) {
        String[] connections = store.connections();
        // A thread that has been replaced or reset gets null and stops.
        if (thread == worker && connections.length > 0) {
            return connections[0];
        }
        done(thread);
        return null;
    }

    private synchronized void done(Thread thread) {
        // Only the matching thread may clear the field, so a stale thread cannot erase a newer
        // worker.
        if (thread == worker) {
            worker = null;
        }
    }

    private boolean send(String query) {
        HttpURLConnection connection = null;
        try {
            // the "pt.server" setting replaces the configured address
            connection = (HttpURLConnection) new URL(System.getProperty("pt.server", serverURL) + "i?" + query).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            int code = connection.getResponseCode();
            Logger.log("ConnectionQueue sent " + query + " : " + code);
            // Only 200 counts as delivered; any other code or exception keeps the request.
            return code == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            Logger.log("ConnectionQueue send failed " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String metrics() {
        JSONObject json = new JSONObject();
        // An exception stops filling at that point but the keys put so far are still returned; a
        // failure reading package info leaves out only _app_version.
        try {
            json.put("_device", Build.MODEL);
            json.put("_os", DeviceUtils.getPlatform());
            json.put("_os_version", DeviceUtils.getOsVersion());
            json.put("_resolution", DeviceUtils.getResolution(context));
            json.put("_app_version", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
