/*
 * Asks the package manager for installed packages, filters them down to apps without the system
 * flag, and lets hasPackage search that filtered list by package name.
 */
package app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageUtils {

    public static List<PackageInfo> getInstalledPackages(Context ctx) {
        HallDebugLog.debug("PtPackageManager getInstalledPackgeInfoList() ");
        PackageManager pm = ctx.getPackageManager();
        // Flag 0 requests no optional details such as activities or permissions.
        return pm.getInstalledPackages(0);
    }

    public static boolean hasPackage(String pkgName, Context ctx) {
        boolean hasPackage = false;

        // Only non-system apps are searched, so a system package returns false even when it is
        // installed.
        List<PackageInfo> list = PackageUtils.getUserApps(ctx);
        for (int i = 0; i < list.size(); i++) {
            String packName = list.get(i).packageName;
            // A null pkgName throws NullPointerException. The loop scans the whole list even after
            // a match.
            if (pkgName.equals(packName)) {
                hasPackage = true;
            }
        }
        return hasPackage;
    }

    public static List<PackageInfo> getUserApps(Context ctx) {
        HallDebugLog.debug("PtPackageManager  getUserAppList");
        List<PackageInfo> userApps = new ArrayList<PackageInfo>();

        List<PackageInfo> installed = getInstalledPackages(ctx);

        for (int i = 0; i < installed.size(); i++) {
            PackageInfo packageInfo = installed.get(i);

            // Packages with FLAG_SYSTEM set are dropped, and this includes system apps that were
            // later updated, because they keep that flag.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                userApps.add(packageInfo);
            }
        }

        return userApps;
    }

}
