package app.download;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

class DeviceInfo2 {
	private static String TAG = DeviceInfo2.class.getCanonicalName();

	static String getModel() {
		HallDebugLog.debug(TAG + ": getModel");
		Process p = null;
		try {
			p = Runtime.getRuntime().exec("cat /proc/cpuinfo");
		} catch (IOException e) {
			e.printStackTrace();
			HallDebugLog.debug(TAG + ": IOException :" + e.getMessage());
		}

		String mModel = null;
		if (p != null) {
			InputStreamReader in = new InputStreamReader(p.getInputStream());

			LineNumberReader input = new LineNumberReader(in);

			while (true) {
				String line;
				try {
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
						String key = ":";
						mModel = line.substring(line.indexOf(key) + 1,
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
				input.close();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				HallDebugLog.debug(TAG + ": IOException :" + e.getMessage());
			}
			p.destroy();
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
				intfEnum = NetworkInterface.getNetworkInterfaces();
			} catch (SocketException e) {
				e.printStackTrace();
				return null;
			}

			if (intfEnum == null) {
				return null;
			}
			
			String str = "";
			
			for (; intfEnum.hasMoreElements();) {
				NetworkInterface intf = intfEnum.nextElement();
				
				String intfName = intf.getName().toLowerCase();
				// Only the first interface named wlan* or eth* is used. If there is none, the
				// result is an empty string.
				if (!intfName.startsWith("wlan") && !intfName.startsWith("eth")) {
					continue;
				}

				byte[] ab = null;
				try {
					ab = intf.getHardwareAddress();
				} catch (SocketException e) {
					e.printStackTrace();
					return null;
				}

				// Each byte becomes two hex digits. Negative bytes sign-extend to eight digits, so
				// only the last two are kept. Example: 0x0A, 0x9C, 0x3F gives "0a9c3f".
				for (int i = 0; i < ab.length; i++) {
					if (((ab[i] & 0xF) == ab[i])) {
						str = str + ("0" + Integer.toHexString(ab[i]));
					} else {
						if ((ab[i] & 0x80) != 0) {
							str = str + (Integer.toHexString(ab[i])).substring(
									6, 8);
						} else {
							str = str + (Integer.toHexString(ab[i]));
						}
					}
				}

				break;
			}

			HallDebugLog.debug(TAG + ": getSerial end :" + str);
			return str;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
