/*
 * Reads and writes a DeviceConfig as a Java properties file, by default pt_countly.properties at
 * the root of external storage. Load and save report failures only by printing the stack trace, so
 * callers get a config with null fields or no error at all instead of an exception.
 */
package ly.count.android.api;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class DeviceConfigFile {

	private final static String TAG = DeviceConfigFile.class.getSimpleName();

	/**
	 * A missing or unreadable file gives a config whose id and channel are both null; a key absent
	 * from the file also stays null.
	 */
	public static DeviceConfig loadConfig(String configFile) {
		File file = new File(configFile);

		Properties p = new Properties();
		DeviceConfig deviceConfig = new DeviceConfig();

		if (file.exists()) {
			try {
				InputStream in = new FileInputStream(file);
				try {
					p.load(in);
				} finally {
					in.close();
				}

				deviceConfig.setDeviceId(p.getProperty(DeviceConfig.KEY_DEVICE_ID));
				deviceConfig.setChannel(p.getProperty(DeviceConfig.KEY_CHANNEL));
				Logger.log(TAG + " " + deviceConfig.describe());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return deviceConfig;
	}

	public static void saveConfig(String configFile,DeviceConfig deviceConfig,String author,boolean skipChannel) {
		File file = new File(configFile);
		
		Properties p = new Properties();
		try {
			// Opening the stream empties the file first, so only the values written below survive;
			// with skipChannel set, a channel already in the file is dropped.
			OutputStream out = new FileOutputStream(file);
			try {
				// a null value is left out, so that loading it gives null again
				if (deviceConfig.getDeviceId() != null) {
					p.setProperty(DeviceConfig.KEY_DEVICE_ID, deviceConfig.getDeviceId());
				}
				if (!skipChannel && deviceConfig.getChannel() != null) {//if true, indicate skip write system's channel
					p.setProperty(DeviceConfig.KEY_CHANNEL, deviceConfig.getChannel());
				}
				// The author text is written as a comment at the top of the file.
				p.store(out, "author:" + author);
				out.flush();
			} finally {
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static boolean isExternalStorageMounted() {
		// Only a full read-write mount counts; a read-only mount gives false.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	public static boolean configFileExists() {
		String configFile = getExternalStoragePath() + "/pt_countly.properties";
		File file = new File(configFile);
		if (file.exists())
			return true;
		else
			return false;
	}

	public static String getConfigPath() {
		return (getExternalStoragePath() + "/pt_countly.properties");
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
