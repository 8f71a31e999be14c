/*
 * Orders events by index, highest first.
 */
package ly.count.android.api;

import java.util.Comparator;

class EventComparator implements Comparator {
    final EventStore store;
    
    EventComparator(EventStore store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    @Override
    public int compare(Object a, Object b) {
        return compareIndex((Event)a, (Event)b);
    }

    public int compareIndex(Event _a, Event _b) {
        // Subtracting a from b sorts descending: index 5 comes before index 2.
        return (_b.index - _a.index);
    }
}
