/*
 * Collects two device identifiers: the Hardware field of /proc/cpuinfo, read by running cat in a
 * child process, and the MAC address of the first wlan or eth interface as lowercase hex. Both log
 * their progress through HallDebugLog at debug or verbose level. Failures are caught inside and
 * reported through the return value (null, an empty string or "unknow") instead of an exception,
 * so callers must handle each of those values.
 */
package app.download;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class HardwareInfo {
	private static String TAG = HardwareInfo.class.getCanonicalName();

	static String getModel() {
		HallDebugLog.debug(TAG + ": getModel");
		Process process = null;
		try {
			// The command's standard output is read as text below; nothing is written to the
			// process.
			process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
		} catch (IOException e) {
			e.printStackTrace();
			HallDebugLog.debug(TAG + ": IOException :" + e.getMessage());
		}

		String mModel = null;
		if (process != null) {
			InputStreamReader in = new InputStreamReader(process.getInputStream());

			LineNumberReader input = new LineNumberReader(in);

			while (true) {
				String line;
				try {
					// An IOException while reading ends the loop and the method returns whatever
					// model was found, usually null.
					line = input.readLine();
					if (line == null) {
						break;
					}

					if (line == null || line.isEmpty()) {
						continue;
					}

					HallDebugLog.verbose(TAG, "Get line:" + line);

					// Returns the trimmed text after the first colon of the first "Hardware" line.
					// With no colon, the whole line is kept.
					if (line.startsWith("Hardware")) {
						mModel = line.substring(line.indexOf(":") + 1,
								line.length());

						mModel = mModel.trim();
						break;
					}

				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}

			try {
				// Both readers are closed and the process is destroyed once the loop ends, whether
				// or not a Hardware line was found.
				input.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				HallDebugLog.debug(TAG + ": IOException :" + e.getMessage());
			}
			process.destroy();
			HallDebugLog.debug(TAG + ": getModel end return mModel :" + mModel);
			return mModel;
		}

		// "unknow" is returned only when the command could not start. A missing Hardware line
		// returns null instead.
		return "unknow";
	}

	static String getSerial() {
		try {
			HallDebugLog.debug(TAG + ": getSerial ");
			Enumeration<NetworkInterface> intfEnum = null;

			try {
				// A SocketException here, or from getHardwareAddress below, returns null, while
				// any other exception reaches the outer catch and returns an empty string.
				intfEnum = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}

			if (intfEnum == null) {
				return null;
			}
			
			String serial = "";
			
			for (; intfEnum.hasMoreElements();) {
				NetworkInterface intf = intfEnum.nextElement();
				
				// Lowercased first, so an interface named "WLAN0" or "Eth1" also matches.
				String intfName = intf.getName().toLowerCase();
				// Only the first interface named wlan* or eth* is used. If there is none, the
				// result is an empty string.
				if (!intfName.startsWith("wlan") && !intfName.startsWith("eth")) {
					continue;
				}

				byte[] mac = null;
				try {
					mac = intf.getHardwareAddress();
				} catch (SocketException e) {
					e.printStackTrace();
					return null;
				}

				// Each byte becomes two hex digits. Negative bytes sign-extend to eight digits, so
				// only the last two are kept. Example: 0x0A, 0x9C, 0x3F gives "0a9c3f".
				for (int i = 0; i < mac.length; i++) {
					// The mask equals the byte only for 0 to 15, which toHexString prints as a
					// single digit, so a zero is prepended to keep two digits per byte.
					if (((mac[i] & 0xF) == mac[i])) {
						serial = serial + ("0" + Integer.toHexString(mac[i]));
					} else {
						if ((mac[i] & 0x80) != 0) {
							serial = serial + (Integer.toHexString(mac[i])).substring(
									6, 8);
						} else {
							serial = serial + (Integer.toHexString(mac[i]));
						}
					}
				}

				break;
			}

			HallDebugLog.debug(TAG + ": getSerial end :" + serial);
			return serial;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
