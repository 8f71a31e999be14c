/*
 * Every public report method funnels into report. report builds a string map from alternating
 * name/value pairs, logs it and records one Countly event with count 1. init guards Countly setup
 * with a synchronized flag, and report calls init each time with the application context, so
 * reporting works whether or not init ran first. startTime is process-wide state, set when the
 * class loads and replaceable through setStartTime.
 */
package app.download;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.talsavia.mobile.PtApplication;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.api.Countly;
import ly.count.android.api.Logger;

/**
 * The app's statistics facade: every report becomes a Countly event whose key names the report
 * and whose segmentation carries the arguments. The statistics server and app key are the
 * manifest meta-data PT_STAT_SERVER and PT_STAT_APPKEY (the "pt.server" setting replaces the
 * server where requests are sent).
 */
public class StatReporter {
	private static final String TAG = "StatReporter";
	/**
	 * Milliseconds since the epoch, taken when the class first loads.
	 */
	private static long startTime = System.currentTimeMillis();
	/**
	 * Set before the metadata is read, so a failed read still counts as started and setup is not
	 * tried again.
	 */
	private static boolean started = false;

	/**
	 * Starts Countly once. Reports made before this runs start it with the application context.
	 */
	public static synchronized void init(Context context, boolean debug) {
		// Later calls return here, so the context and debug flag of the first call win; report's
		// own call passes false.
		if (started) {
			return;
		}
		started = true;
		Logger.setEnabled(debug);
		String server = null;
		String appKey = null;
		// A missing package entry or a null metaData throws here. server and appKey then stay null
		// and Countly is still initialized with them.
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			server = appInfo.metaData.getString("PT_STAT_SERVER");
			appKey = appInfo.metaData.getString("PT_STAT_APPKEY");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HallDebugLog.debug(TAG + " init server:" + server + " appKey:" + appKey);
		Countly.sharedInstance().init(context, server, appKey);
	}

	public static String getModel() {
		return DeviceInfo.getModel();
	}

	public static String getSerial() {
		return DeviceInfo.getSerial();
	}

	public static long getStartTime() {
		return startTime;
	}

	public static void setStartTime(long time) {
		startTime = time;
	}

	/**
	 * op becomes the event key; e.g. ("show", 12, "1.2") records "show" with versionCode "12" and
	 * versionName "1.2".
	 */
	public static void reportAdvertisement(String op, int versionCode, String versionName) {
		report(op, "versionCode", versionCode, "versionName", versionName);
	}

	public static void reportAdvertisement(String op, String type, String param) {
		report(op, "type", type, "param", param);
	}

	public static void reportEvent(String event, int versionCode, String versionName) {
		report(event, "versionCode", versionCode, "versionName", versionName);
	}

	public static void reportError(String code, int version, int error, String message) {
		// Every error uses the fixed key "error", with the code, version, numeric error and
		// message in segmentation; e.g. an install failure sends error 20 with unziperror.
		report("error", "code", code, "version", version, "error", error, "message", message);
	}

	public static void reportDownloaded(String code, int version, Object source) {
		report("downloaded", "code", code, "version", version, "source", source);
	}

	public static void reportDownloadSpeed(String code, int version, long downloadedBytes, Object speed, Object source) {
		report("download_speed", "code", code, "version", version, "bytes", downloadedBytes, "speed", speed, "source", source);
	}

	public static void reportDownloadError(String code, int version, int status, Object source, long totalBytes, Object speed, String message) {
		report("download_error", "code", code, "version", version, "status", status, "source", source,
				"totalBytes", totalBytes, "speed", speed, "message", message);
	}

	public static void reportDownloadRemoved(String code, int version, long timestamp, int status) {
		report("download_removed", "code", code, "version", version, "timestamp", timestamp, "status", status);
	}

	public static void reportSystem(String type, String code, int version, String title, String size, long timestamp) {
		report("system", "type", type, "code", code, "version", version, "title", title, "size", size, "timestamp", timestamp);
	}

	public static void reportLocationChange(String oldPath, String newPath) {
		report("location_change", "old", oldPath, "new", newPath);
	}

	public static void reportLoadedApi(Object api, Object result, String seconds, int isFirst) {
		report("loaded_api", "api", api, "result", result, "seconds", seconds, "first", isFirst);
	}

	public static void reportLoaded(String progress, String seconds, int isFirst) {
		report("loaded", "progress", progress, "seconds", seconds, "first", isFirst);
	}

	/**
	 * Only records: the event store is persistent, so the event goes out on a later tick or start
	 * even when the process ends first.
	 */
	public static void reportExit() {
		// Passes no pairs, so the event carries an empty segmentation map.
		report("exit");
	}

	public static void reportEventData(String event, String url) {
		report(event, "url", url);
	}

	public static void reportCustomEvent(String key, String value) {
		// key is used directly as the event key, so each distinct key is a separate Countly event.
		report(key, "value", value);
	}

	public static void reportUpgrade(int versionCode) {
		report("upgrade", "versionCode", versionCode);
	}

	/** names and values alternate; every value is sent as text ("null" for a missing one). */
	private static void report(String key, Object... namesAndValues) {
		Map<String, String> segmentation = new HashMap<String, String>();
		// Stops when fewer than two items remain, so an odd trailing name is dropped, and a
		// repeated name keeps its last value. e.g. ("code", "g", "version", 3) gives {code=g,
		// version=3}.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
			segmentation.put(String.valueOf(namesAndValues[i]), String.valueOf(namesAndValues[i + 1]));
		}
		HallDebugLog.debug(TAG + " report " + key + " " + segmentation);
		try {
			// Exceptions from init or from recording are printed and not thrown on to the caller.
			init(PtApplication.getAppContext(), false);
			Countly.sharedInstance().recordEvent(key, segmentation, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
