/*
 * Holds process-wide static state: a shared Context, a data-directory path built under the system
 * data root, and an initialization flag.
 */
package app.download;

import android.content.Context;
import android.os.Environment;

public class AppEnvironment {

    public static Context context;
    public final static String dataDir = Environment.getDataDirectory() + "/data/";
    public static boolean initialized = false;

}
