/*
 * Reads facts about an installed package through PackageManager: its version name, its version
 * code, and a channel string from the application's manifest metadata. Each lookup catches its own
 * failures and returns a fallback (null, 0, or a fixed default string) instead of throwing, so
 * callers must handle those values.
 */
package app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {
    public static String getVersionName(Context context) {
        return getVersionName(context.getPackageName(), context);
    }

    /**
     * Returns null when the package is not installed or any other exception occurs during the
     * lookup.
     */
    public static String getVersionName(final String pkgName, final Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }


    /**
     * Reads the PT_CHANNEL metadata entry. If the package is not found, or it has no metadata
     * bundle (the NullPointerException case), the fixed default below is returned. A bundle that
     * lacks the key yields null, not the default.
     */
    public static String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("PT_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return "putaogame";
    }

    public static int getVersionCode(Context context) {
        return getVersionCode(context.getPackageName(), context);
    }

    /**
     * Returns 0 if the package is not installed.
     */
    public static int getVersionCode(final String pkgName, final Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(pkgName, 0);
            versionCode = packageInfo.versionCode;
            HallDebugLog.debug("versionCode > " + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
