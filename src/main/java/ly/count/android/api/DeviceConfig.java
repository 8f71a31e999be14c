/*
 * Plain holder for the device id and channel kept in the properties file, with the keys
 * DeviceConfigFile reads and writes.
 */
package ly.count.android.api;

public class DeviceConfig {

	private final static String TAG = DeviceConfig.class.getSimpleName();

	public static String KEY_DEVICE_ID = "device_id";

	public static String KEY_CHANNEL = "pt_channel";
	
	private String deviceId;
	
	private String channel;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * Text for log output only; unset fields show as null.
	 */
	public String describe() {
		return TAG + " PrintString() device_id:" + deviceId + " ,pt_channel:" + channel ;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}
}
