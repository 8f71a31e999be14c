/*
 * Derives device identifiers from the hardware: a model string from /proc/cpuinfo and Build.MODEL,
 * and a device id from the first wlan or eth MAC address, falling back to the Android id. Nothing
 * is cached, so every call redoes the work, and when getAndroidId falls back to random bits each
 * call returns a different value.
 */
package ly.count.android.api;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.Enumeration;

public class DeviceIds {
	private static String TAG = DeviceIds.class.getCanonicalName();
	
	public static String getDeviceModel() {
        // A missing Hardware line makes the prefix the text null, and a process that cannot start
        // makes it unknow; for hardware ABC and model X1 the result is abc@x1.
        String deviceModel = getCpuHardware() + "@" + Build.MODEL;
	    return deviceModel.toLowerCase().replace("　", "");
	}
	
	@SuppressWarnings("deprecation")
	public static String getDeviceId(Context context) {
	    	// prefer the MAC address, fall back to the Android id
	    	String local_deviceId = getMacSerial();
	    	// When getMacSerial yields null or no digits, the Android id is used instead.
	    	if (local_deviceId == null || "" == local_deviceId) {
	    		local_deviceId = getAndroidId(context);
		}
		// Every copy of the literal character is removed, as in getDeviceModel.
		return local_deviceId.replace("　","");
	}
	
	private static String getMacSerial() {
        // Mac Address
        Logger.log(TAG + ": getSerial ");
        String Mac_SN = "";
        Enumeration<NetworkInterface> interfaces = null;
        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException ex1) {
            ex1.printStackTrace();
            return null;
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface NI = interfaces.nextElement();
            String tempNIName = NI.getName();
            tempNIName = tempNIName.toLowerCase();
            // Interfaces are tried in the order the system lists them, with names compared in
            // lower case.
            if (tempNIName.startsWith("wlan") || tempNIName.startsWith("eth")) {
                byte[] macaddr = null;
                try {
                    macaddr = NI.getHardwareAddress();
                } catch (SocketException ex) {
                    ex.printStackTrace();
                    return null;
                }
                for (int i = 0; macaddr != null && i < macaddr.length; i++) {
                    // Each byte becomes two lowercase hex digits: 0x0a gives 0a, 0x3c gives 3c,
                    // and the negative byte 0xab widens to ffffffab, whose last two digits give
                    // ab.
                    if ((macaddr[i] & 0x0f) == macaddr[i]) {
                        Mac_SN += "0" + Integer.toHexString(macaddr[i]);
                    } else if ((macaddr[i] & 0x80) != 0) {
                        // negative byte: keep only the last two hex digits
                        Mac_SN += Integer.toHexString(macaddr[i]).substring(6, 8);
                    } else {
                        Mac_SN += Integer.toHexString(macaddr[i]);
                    }
                }
                // only the first wlan/eth interface is used
                break;
            }
        }

        Logger.log(TAG + ": getSerial end :" + Mac_SN);
        return Mac_SN;
    }

	private static String getCpuHardware() {

		// start reading CPU model from /proc/cpuinfo
		Logger.log(TAG + ": getModel");
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
		} catch (IOException e1) {
			e1.printStackTrace();
			Logger.log(TAG + ": IOException :" + e1.getMessage());
		}
		if (process != null) {
			InputStreamReader ir = new InputStreamReader(
					process.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);

			String mModel = null;
			while (true) {
				String line = null;
				try {
					line = input.readLine();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
				if (line != null) {
					if (!line.isEmpty()) {
						Logger.logTagged(TAG,"Get line:" + line);
						// Reading stops at the first line starting with Hardware, taking the
						// trimmed text after the first colon, so Hardware : ABC gives ABC; with no
						// such line the result is null.
						if (line.startsWith("Hardware")) {
							mModel = line.substring(line.indexOf(":") + 1,
									line.length()).trim();
							break;
						}
					}
				} else {
					break;
				}
			}
			if (input != null)
				try {
					input.close();
					ir.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.log(TAG + ": IOException :" + e.getMessage());
				}
			Logger.log(TAG + ": getModel end return mModel :" + mModel);
			return mModel;
		}
		return "unknow";
	}
	
	public static String getAndroidId(Context context) {
		String aid = null;
		try {
			aid = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The id is replaced by 64 random bits in hex when it is missing, equals the one listed
		// value, or is under 15 characters; BigInteger drops leading zeros, so the result may have
		// fewer than 16 digits.
		if (aid == null || aid.equals("9774d56d682e549c") || aid.length() <15) {
			SecureRandom random = new SecureRandom();
			aid = new BigInteger(64, random).toString(16);
		}
		return aid;
	}
}
