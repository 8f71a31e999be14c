/*
 * Captures device identifiers and display details once, at construction, for one device-id
 * request, and every getter returns the captured value.
 */
package ly.count.android.api;

import android.content.Context;

/**
 * What DeviceIdFetcher sends to the device/ endpoint, read from DeviceUtils.
 */
class DeviceInfo {
    private final String appKey;
    private final String imei;
    private final String mac;
    private final String udid;
    private final String os;
    private final String model;
    private final String source;
    private final String channel;
    private final String resolution;
    private final String density;

    DeviceInfo(Context context, String appKey) {
        this.appKey = appKey;
        imei = DeviceUtils.getImei(context);
        // The field mac is filled from DeviceUtils.getDeviceId, udid from getAndroidId, and model,
        // further down, from getCpuInfo.
        mac = DeviceUtils.getDeviceId(context);
        udid = DeviceUtils.getAndroidId(context);
        // Platform and version are joined with one space, so a platform "Android" with version "9"
        // gives "Android 9".
        os = DeviceUtils.getPlatform() + " " + DeviceUtils.getOsVersion();
        model = DeviceUtils.getCpuInfo();
        // The package name of the context passed in, so it reflects whichever context the caller
        // supplies.
        source = context.getPackageName();
        channel = DeviceUtils.getChannel(context);
        resolution = DeviceUtils.getResolution(context);
        density = DeviceUtils.getDensityName(context);
    }

    public String getAppKey() {
        return appKey;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getUdid() {
        return udid;
    }

    public String getOs() {
        return os;
    }

    public String getModel() {
        return model;
    }

    public String getSource() {
        return source;
    }

    public String getChannel() {
        return channel;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDensity() {
        return density;
    }
}
