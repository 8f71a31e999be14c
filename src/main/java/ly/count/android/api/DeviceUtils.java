/*
 * Collects device and app details used in metrics and id requests: platform, OS version, screen
 * size and density, manifest channel, IMEI and ids, the last ones taken from DeviceIds. Each
 * method reads the system afresh on every call.
 */
package ly.count.android.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("deprecation")
class DeviceUtils {
    private static String cachedDeviceName = null;

    private static DeviceConfig cachedConfig = null;

    private static String cachedDeviceId = null;

    private static String TAG = DeviceUtils.class.getSimpleName();

    public static String getPlatform() {
        return "Android";
    }

    @SuppressWarnings("deprecation")
	public static String getResolution(Context context) {

        final Display display;
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        // Width comes first, as in 1080x1920, in pixels of the default display.
        return dm.widthPixels +"x"+ dm.heightPixels;
    }

    public static String getCpuInfo() {
        String mModel = DeviceIds.getDeviceModel();
        Logger.log(TAG + " mModel cpuInfo:" + mModel);
        return mModel;
    }

    public static String getChannel(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing package or a manifest without meta-data falls to the default below, but
            // meta-data lacking PT_CHANNEL returns null.
            return appInfo.metaData.getString("PT_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }catch (NullPointerException e1){
            e1.printStackTrace();
        }
        return "examplestudio";
    }

    public static String getImei(Context context) {
        String imei = "";
        // A null from TelephonyManager becomes unknown, so this never returns null.
        imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (imei == null) {
            imei = "unknown";
        }
        return imei;
    }

    public static String getDeviceId(Context context) {
        return DeviceIds.getDeviceId(context);
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    public static String getDensityName(Context ctx) {
        String type = "";
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Densities without a case, such as 420 dpi, give the empty string.
        switch (dm.densityDpi) {
        case DisplayMetrics.DENSITY_LOW:
            type = "LDPI";
            break;
        case DisplayMetrics.DENSITY_MEDIUM:
            type = "MDPI";
            break;
        case DisplayMetrics.DENSITY_TV:
            type = "TVDPI";
            break;
        case DisplayMetrics.DENSITY_HIGH:
            type = "HDPI";
            break;
        case DisplayMetrics.DENSITY_XHIGH:
            type = "XHDPI";
            break;
        case DisplayMetrics.DENSITY_XXHIGH:
            type = "XXHDPI";
            break;
        case DisplayMetrics.DENSITY_XXXHIGH:
            type = "XXXHDPI";
            break;
        default:
            break;
        }
        return type;
    }

    public static String getAndroidId(Context context) {
        return DeviceIds.getAndroidId(context);
    }

}
