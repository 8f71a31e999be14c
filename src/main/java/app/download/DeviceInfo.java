/*
 * Builds device identifiers for the app. getModel joins the Hardware line of /proc/cpuinfo with
 * the build model. getSerial prefers the MAC address of the first wlan or eth interface, written
 * as hex, and falls back to the Android ID; it caches the result in a static field for later
 * calls. getOpenUdid caches the Android ID on its own, and the version getters pass the
 * application context to AppInfoUtil.
 */
package app.download;

import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.talsavia.mobile.PtApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {



	private static  String cachedAndroidId = null;
	private static  String cachedSerial = null;
	/**
	 * 获得设备型号
	 */
	public static String getModel() {

		// readCpuHardware gives null when no Hardware line exists, and string concatenation turns
		// that into the text null before the @.
		String model = readCpuHardware() + "@" + Build.MODEL;
		model = model.toLowerCase();
		HallDebugLog.debug("DeviceManager  "+"getDeviceModel() model:" + model);
		return model;

	}

	/**
	 * 获得设备序列号
	 *
	 * @return 设备序列号
	 */
	public static String getSerial() {


		// The serial is worked out once, and later calls return the cached value.
		if(cachedSerial == null){
			String serial = readMacSerial();
			// An empty serial comes either from no wlan or eth interface or from one without a
			// hardware address; both cases use the Android ID.
			if (serial == null || "".equals(serial) || "".equals(serial)) {
				serial = readAndroidId();
			}
			cachedSerial    = serial;

		}

		HallDebugLog.debug("DeviceManager  "+"getDeviceSerial() serial:" + cachedSerial);
		return cachedSerial;
	}

	private static String readAndroidId(){
		String androidId = Settings.Secure.getString(PtApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// An ID that is missing or shorter than 15 chars is replaced by a fixed fallback string.
		if (androidId == null || androidId.length() < 15) {
			androidId = "0000000000000000";
		}
		return androidId;
	}
	private static String readMacSerial() {
		HallDebugLog.debug("DeviceManager : getSerial() ");


		String serial   = "";
		Enumeration<NetworkInterface> en;
		try {
			en = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException ex) {
			ex.printStackTrace();
			// A null result makes getSerial fall back to the Android ID.
			return  null;
		}
		byte[] mac = null;
		for (;en.hasMoreElements();) {
			NetworkInterface ni = en.nextElement();
			// Interface names are matched by prefix after lowercasing, and because of the break
			// below only the first match is read.
			if(ni.getName().toLowerCase().startsWith("wlan") || ni.getName().toLowerCase().startsWith("eth")){
				try{ mac = ni.getHardwareAddress(); }catch(SocketException ex){ ex.printStackTrace(); }
				serial = "";
				if (mac != null) {
					for(int i=0; i<mac.length; i++){
						// Each byte becomes two lowercase hex digits with no separator, e.g. bytes
						// 0x02, 0xAB, 0x3C give 02ab3c.
						if((mac[i] & 0x0F) == mac[i]){
							// single hex digit: pad with a leading zero
							serial += "0" + Integer.toHexString(mac[i]);
						} else {
							// Integer.toHexString of a sign-extended byte such as 0xAB yields
							// ffffffab, so chars 6 to 8 give ab.
							if((mac[i] & 0x80)!=0){
								// negative byte: keep only the last two hex digits
								serial += Integer.toHexString(mac[i]).substring(6, 8);
							}else{
								// Bytes 0x10 to 0x7F already give exactly two digits.
								serial += Integer.toHexString(mac[i]);
							}
						}
					}
				}
				break;
			}
		}

		HallDebugLog.debug("DeviceManager : getSerial() end :"+serial);
		return serial;
	}


	public static String getOpenUdid(){
		// Cached apart from cachedSerial, so it holds the Android ID even when the serial came
		// from a MAC address.
		if(cachedAndroidId == null){
			cachedAndroidId = readAndroidId();
		}
		return cachedAndroidId;
	}
	
	private static String readCpuHardware(){
		HallDebugLog.debug("DeviceManager : getModel()");
		String mModel   = null;
		Process process = null;
		String line     = null;
		final String GET_MODEL_COMMAND = "cat /proc/cpuinfo";
		try {
			process = Runtime.getRuntime().exec(GET_MODEL_COMMAND);
		} catch (IOException e) {
			e.printStackTrace();
			HallDebugLog.debug("DeviceManager : IOException :" + e.getMessage());
		}

		if(process != null){
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			while (true) {
				try {
					line = input.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				if (line == null)
					break;
				if (line.isEmpty()) {
					continue;
				}

				Log.v("DeviceManager ", "Get line:" + line);
				if (line.startsWith("Hardware")) {
					// Takes everything after the first colon, trimmed, e.g. the line Hardware :
					// abc yields abc.
					mModel = line.substring(line.indexOf(":") + 1,line.length()).trim();
					break;
				}
			}

			try {
				input.close();
				ir.close();
			} catch (IOException e) {
				e.printStackTrace();
				HallDebugLog.debug("DeviceManager : IOException :" + e.getMessage());
			}

			// The readers are closed and the process destroyed whether or not a Hardware line was
			// found.
			process.destroy();
			HallDebugLog.debug("DeviceManager : getModel() end return mModel :" + mModel);

			return mModel;
		}
		// Reached only when the command could not be started.
		return "unknow";
	}


	public static String getVersionCode(){
		// The numeric version code is returned as decimal text.
		return String.valueOf(AppInfoUtil.getVersionCode(PtApplication.getContext()));
	}

	public static String getVersionName(){
		return AppInfoUtil.getVersionName(PtApplication.getContext());
	}
}
