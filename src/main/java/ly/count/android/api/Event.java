/*
 * Mutable record of one analytics event: key, segmentation, count, sum and an index used to order
 * events.
 */
package ly.count.android.api;

import java.util.Map;

class Event {
    public String key = null;
    public Map<String, String> segmentation = null;
    public int count = 0;
    public double sum = 0;
    public int index = 0;
    
    @Override
    public boolean equals(Object _that) {
        if (_that == null) return false;
        if (!(_that instanceof Event)) return false;
        Event that = (Event)_that;
        
        // Count and sum are not compared, so records differing only in those are equal; a null key
        // or segmentation matches only null.
        return ((key == null ? that.key == null : key.equals(that.key)) &&
            (index == that.index) &&
            (segmentation == null ? that.segmentation == null : segmentation.equals(that.segmentation)));
    }
}
