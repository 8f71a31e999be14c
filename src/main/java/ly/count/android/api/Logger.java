/*
 * Writes messages to the Android log at info level, only while enabled is true.
 */
package ly.count.android.api;

import android.util.Log;

public class Logger {

    public static boolean enabled = false;

    public static void log(String message){
        logTagged(null,message);
    }

    public static void logTagged(String tag,String message) {
        if(enabled){
            // Use tag for log
            if(tag != null) {
                Log.i(tag , message);
            } else {
                // Untagged messages all share one fixed tag.
                Log.i("unique_id", message);
            }

        }
    }

    public static  void setEnabled(boolean enabled_){
        enabled = enabled_;
    }
}
