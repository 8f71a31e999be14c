/*
 * Returns the version code of an installed package, or 0 when it is not found, and logs the code
 * it finds; the lookup is the same as AppInfoUtil.getVersionCode(String, Context).
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionCodeUtil {

    public static final int getVersionCode(final String pkgName, final Context context) {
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
