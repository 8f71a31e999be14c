/*
 * A process-wide statistics client. init wires a ConnectionQueue and an EventQueue to one
 * preference-backed EventStore and starts a daemon timer that fires every 60 seconds. onStart and
 * onStop count the visible activities: the first start begins a session and the last stop ends it.
 * Events are sent once ten are waiting, at every stop and at every tick, and the tick also retries
 * the device-id lookup while no id is known. recordEvent and onStop need init first, because they
 * use the event queue it creates.
 */
package ly.count.android.api;

import android.content.Context;

import java.util.Map;
import java.util.Timer;

/**
 * The statistics client: a session that starts and stops with the main activity, events kept in
 * the EventQueue, and a timer that updates the session and sends the queued events. Requests wait
 * in the store until the device id from the device/ endpoint (kept in DeviceConfigFile) is known.
 */
public class Countly {
    /**
     * Used both as the timer period and as the session update interval given to the queue.
     */
    private static final int TIMER_DELAY_IN_SECONDS = 60;
    private static final int EVENT_QUEUE_SIZE_THRESHOLD = 10;

    private static Countly sharedInstance;

    private final ConnectionQueue queue = new ConnectionQueue();
    private EventQueue eventQueue;
    private Timer timer;
    private String appKey;
    private Context context;
    private DeviceIdSyncThread deviceIdSync;
    /**
     * The number of started but not yet stopped activities, and a session lasts while it is above
     * zero.
     */
    private int activityCount;
    /**
     * The start of time not yet reported, reset at session begin and at each timer update.
     * Example: the session begins at 0 s, a tick updates at 60 s and the last stop comes at 90 s,
     * so endSession receives 30.
     */
    private long lastTime;

    public static synchronized Countly sharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Countly();
        }
        return sharedInstance;
    }

    public synchronized void init(Context context, String serverURL, String appKey) {
        this.context = context;
        this.appKey = appKey;
        EventStore store = new EventStore(context);
        queue.reset();
        queue.setContext(context);
        queue.setServerURL(serverURL);
        queue.setAppKey(appKey);
        queue.setStore(store);
        queue.setInterval(TIMER_DELAY_IN_SECONDS);
        eventQueue = new EventQueue(store);
        // Only the first init creates the timer, so a later init keeps the existing schedule. The
        // true argument makes it a daemon thread that never keeps the process alive.
        if (timer == null) {
            timer = new Timer(true);
            timer.schedule(new CountlyTimerTask(this), TIMER_DELAY_IN_SECONDS * 1000L, TIMER_DELAY_IN_SECONDS * 1000L);
        }
        // Starts the sync with the id stored in the config file.
        startDeviceIdSync(DeviceConfigFile.loadConfig(DeviceConfigFile.getConfigPath()).getDeviceId());
    }

    public synchronized void onStart() {
        activityCount++;
        if (activityCount == 1) {
            lastTime = System.currentTimeMillis();
            queue.beginSession();
        }
    }

    public synchronized void onStop() {
        if (activityCount == 0) {
            // Unbalanced stops fail fast instead of driving the count negative.
            throw new IllegalStateException("onStop called without onStart");
        }
        activityCount--;
        sendEvents();
        if (activityCount == 0) {
            queue.endSession((int) ((System.currentTimeMillis() - lastTime) / 1000));
        }
    }

    public synchronized void recordEvent(String key, Map<String, String> segmentation, int count) {
        eventQueue.recordEvent(key, segmentation, count, 0);
        // With the threshold of 10, the tenth pending event is sent at once instead of waiting for
        // the timer.
        if (eventQueue.getEventCount() >= EVENT_QUEUE_SIZE_THRESHOLD) {
            sendEvents();
        }
    }

    synchronized void onTimer() {
        if (eventQueue == null) {
            return;
        }
        if (activityCount > 0) {
            queue.updateSession();
            lastTime = System.currentTimeMillis();
        }
        sendEvents();
        // A new sync thread starts only when no id is known and the previous one has finished, so
        // at most one lookup runs at a time.
        if (queue.getDeviceId() == null && !deviceIdSync.isAlive()) {
            startDeviceIdSync(null);
        }
        queue.tick();
    }

    /**
     * Keeps the given id unless a sync is forced or there is none; then asks the device/ endpoint
     * and keeps its answer in the config file. Requests go out once an id is known.
     */
    void syncDeviceId(Context context, String deviceId, boolean forceSync) {
        // Runs on the sync thread without the Countly lock. If there is no given id and the fetch
        // fails, nothing is set, and the next tick starts another attempt.
        String id = deviceId;
        if (id == null || forceSync) {
            String fetched = DeviceIdFetcher.fetchDeviceId(new DeviceInfo(context, appKey));
            if (fetched != null) {
                id = fetched;
                DeviceConfig config = new DeviceConfig();
                config.setDeviceId(id);
                config.setChannel(DeviceUtils.getChannel(context));
                // Only a freshly fetched id is saved, together with the current channel, so a
                // given id is used without rewriting the file.
                DeviceConfigFile.saveConfig(DeviceConfigFile.getConfigPath(), config, "countly", false);
            }
        }
        if (id != null) {
            queue.setDeviceId(id);
            // Ticking right away lets the waiting requests go out without waiting for the next
            // timer run.
            queue.tick();
        }
    }

    private void startDeviceIdSync(String deviceId) {
        // Each call replaces the reference, so onTimer checks only the most recent thread.
        deviceIdSync = new DeviceIdSyncThread(this, context, deviceId, false);
        deviceIdSync.start();
    }

    private void sendEvents() {
        // Nothing is recorded when no events are pending, so no empty batch is queued.
        if (eventQueue.getEventCount() > 0) {
            queue.recordEvents(eventQueue.getEncodedEvents());
        }
    }
}
