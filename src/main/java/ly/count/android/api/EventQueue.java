/*
 * Records analytics events into an EventStore and drains them as one URL-encoded JSON array, the
 * form ConnectionQueue.recordEvents takes. The lock on this object keeps a drain from interleaving
 * with adds made through the same queue.
 */
package ly.count.android.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

@SuppressWarnings("deprecation")
class EventQueue {
    private EventStore store;

    public EventQueue(EventStore store) {
        this.store = store;
    }
    
    public int getEventCount() {
        synchronized (this) {
            return store.events().length;
        }
    }

    public void recordEvent(final String key) {
        recordEvent(key, null, 1, 0);
    }
    
    public void recordEvent(final String key, int count) {
        recordEvent(key, null, count, 0);
    }
    
    public void recordEvent(final String key, int count, double sum) {
        recordEvent(key, null, count, sum);
    }
    
    public void recordEvent(final String key, final Map<String, String> segmentation, int count, double sum) {
        synchronized (this) {
            store.addEvent(key, segmentation, count, sum);
        }
    }
    
    /**
     * Events leave the store as soon as they are encoded, so the caller must pass the result on;
     * an empty store gives [] encoded as %5B%5D.
     */
    public String getEncodedEvents() {
        String result = "";

        synchronized (this) {
            List<Event> events = store.eventsList();

            JSONArray json = new JSONArray();
            for (Event event : events)
                json.put(EventStore.eventToJSON(event));
            
            result = json.toString();
            
            store.removeEvents(events);
        }        
        try {
            return URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {}
        
        // Reached only if UTF-8 encoding fails; the JSON is then returned unencoded.
        return result;
    }
}
