/*
 * Stores two string lists, events and pending requests, each as a single preference value joined
 * with the delimiter. Every change reads the whole list, edits it and writes it back with commit.
 * Events are stored as JSON text and returned sorted by EventComparator. All public list
 * operations are synchronized on the store, so read-modify-write cycles from the timer, the sync
 * thread and callers do not interleave.
 */
package ly.count.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the recorded events and the requests not yet sent in the app's preferences, so both
 * survive a restart. Each event is stored as its JSON text; its index is the record time in
 * seconds, kept strictly increasing so that the stored order is the record order.
 */
class EventStore {
    private static final String PREFERENCES = "COUNTLY_STORE";
    private static final String EVENTS_PREFERENCE = "EVENTS";
    private static final String CONNECTIONS_PREFERENCE = "CONNECTIONS";
    /**
     * Entries must not contain this text, because read splits on every occurrence.
     */
    private static final String DELIMITER = ":::";

    private final SharedPreferences preferences;

    EventStore(Context context) {
        // MODE_PRIVATE keeps the preference file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized String[] events() {
        return read(EVENTS_PREFERENCE);
    }

    public synchronized List<Event> eventsList() {
        List<Event> events = new ArrayList<Event>();
        // An entry that is not valid JSON is printed and skipped. It is therefore absent here, and
        // removeEvents, which writes back only this list, drops it for good.
        for (String s : events()) {
            try {
                events.add(eventFromJSON(new JSONObject(s)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(events, new EventComparator(this));
        return events;
    }

    public synchronized void addEvent(String key, Map<String, String> segmentation, int count, double sum) {
        Event event = new Event();
        event.key = key;
        event.segmentation = segmentation;
        event.count = count;
        event.sum = sum;
        // Seconds since the epoch, truncated to int.
        event.index = (int) (System.currentTimeMillis() / 1000);
        // In any list order the result ends up one past the largest existing index whenever the
        // clock is not ahead of it. Example: existing 100 and 105 with clock 103 give 106, while
        // clock 110 stays 110.
        for (Event e : eventsList()) {
            if (e.index >= event.index) {
                event.index = e.index + 1;
            }
        }
        // Appends to the raw stored strings, not the parsed list, so unparseable entries survive
        // an add.
        List<String> events = new ArrayList<String>(Arrays.asList(events()));
        events.add(eventToJSON(event).toString());
        write(EVENTS_PREFERENCE, events);
    }

    public synchronized void removeEvents(Collection<Event> eventsToRemove) {
        List<String> events = new ArrayList<String>();
        for (Event e : eventsList()) {
            // Matching uses the collection's contains, so Event's equals decides which events are
            // removed, and the survivors are written back in sorted order.
            if (!eventsToRemove.contains(e)) {
                events.add(eventToJSON(e).toString());
            }
        }
        write(EVENTS_PREFERENCE, events);
    }

    public synchronized String[] connections() {
        return read(CONNECTIONS_PREFERENCE);
    }

    public synchronized boolean isEmptyConnections() {
        return connections().length == 0;
    }

    public synchronized void addConnection(String connection) {
        List<String> connections = new ArrayList<String>(Arrays.asList(connections()));
        connections.add(connection);
        write(CONNECTIONS_PREFERENCE, connections);
    }

    public synchronized void removeConnection(String connection) {
        List<String> connections = new ArrayList<String>(Arrays.asList(connections()));
        // List.remove(Object) drops only the first equal string, so of two identical pending
        // requests one stays.
        connections.remove(connection);
        write(CONNECTIONS_PREFERENCE, connections);
    }

    public static JSONObject eventToJSON(Event event) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", event.key);
            json.put("count", event.count);
            json.put("sum", event.sum);
            // The index is stored under "timestamp", which eventFromJSON reads back into index.
            json.put("timestamp", event.index);
            if (event.segmentation != null) {
                json.put("segmentation", new JSONObject(event.segmentation));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static Event eventFromJSON(JSONObject json) throws JSONException {
        Event event = new Event();
        event.key = json.getString("key");
        // optInt and optDouble give 0 for a missing count, sum or timestamp. Only a missing key
        // throws, which drops the event in eventsList.
        event.count = json.optInt("count");
        event.sum = json.optDouble("sum", 0);
        event.index = json.optInt("timestamp");
        JSONObject segmentation = json.optJSONObject("segmentation");
        if (segmentation != null) {
            event.segmentation = new HashMap<String, String>();
            Iterator<String> keys = segmentation.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                // getString turns every segmentation value back into text, matching the String map
                // addEvent was given.
                event.segmentation.put(name, segmentation.getString(name));
            }
        }
        return event;
    }

    private String[] read(String name) {
        String joined = preferences.getString(name, "");
        // An empty stored value means no entries, because splitting it would yield one empty entry
        // instead.
        return joined.length() == 0 ? new String[0] : joined.split(DELIMITER);
    }

    private void write(String name, List<String> values) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            if (joined.length() > 0) {
                joined.append(DELIMITER);
            }
            joined.append(value);
        }
        // commit writes synchronously, so the change is stored by the time the method returns.
        preferences.edit().putString(name, joined.toString()).commit();
    }
}
