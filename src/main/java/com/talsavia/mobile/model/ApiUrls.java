/*
 * Builds the app's server request URLs from static values: host strings fixed at class load, a
 * device model and serial captured once, and a token that other code assigns. Each asset getter
 * prefixes apiHost to a relative path after withTokenParam or withChannelToken has appended
 * _token, the screen level and, for withChannelToken, the PT_CHANNEL manifest meta-data value. The
 * application context is fetched lazily from PtApplication unless setAppContext supplied one
 * first.
 */
package com.talsavia.mobile.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.download.DisplayInfo;
import app.download.StatReporter;

import com.talsavia.mobile.PtApplication;

public class ApiUrls {
    private static Context appContext;
    private static String packageName = "com.talsavia.mobilehd";
    /**
     * Inserted as-is into the _token parameter; a null token appears as the text null.
     */
    public static String token;
    public static String serial = "0000000";
    /**
     * Both device values are read once at class initialisation.
     */
    public static String deviceModel = StatReporter.getModel();
    public static String deviceSerial = StatReporter.getSerial();
    // The "pt.server" setting (the API server stand-in's base URL) replaces the three hosts
    public static String apiHost = System.getProperty("pt.server", "https://api.example/");
    public static String backupHost = System.getProperty("pt.server", "https://api.example/");
    public static String legacyHost = System.getProperty("pt.server", "http://legacy.example/");

    public static String getActiveUrl() {
        return apiHost + "active/";
    }

    /**
     * Escapes spaces as %20 and + as %2b in the model and removes U+3000 ideographic spaces, so a
     * model of "X 1+" becomes X%201%2b. It then appends the serial, the version, the PT_CHANNEL
     * meta-data and the fixed packageName field as code.
     */
    public static String getUpgradeCheckUrl(int currentVersionCode) {
        if (appContext == null) {
            appContext = PtApplication.getAppContext();
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return apiHost + "v0.1/upgrade/check/?model=" + deviceModel.replace(" ", "%20").
                replace("\u002b", "%2b").replace("\u3000", "")
                + "&serial=" + deviceSerial + "&version=" + currentVersionCode + "&channel="
                + appInfo.metaData.getString("PT_CHANNEL") + "&code=" + packageName;
    }

    /**
     * Starts the query with ? when url ends in a slash and with & otherwise, so asset/titlex/
     * becomes asset/titlex/?_token=T&r=L. An empty url throws StringIndexOutOfBoundsException from
     * charAt.
     */
    public static String withTokenParam(String url) {
        if (url.charAt(url.length() - 1) == '/') {
            return url + "?_token=" + token + "&r=" + DisplayInfo.screenLevel;
        } else {
            return url + "&_token=" + token + "&r=" + DisplayInfo.screenLevel;
        }
    }

    /**
     * Presetting the context skips the lazy PtApplication lookup in the URL builders.
     */
    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Parameters are added to the relative path before apiHost is prefixed; the default hosts end
     * with a slash, which keeps the joined path well formed.
     */
    public static String getTitleAssetUrl() {
        return apiHost + withTokenParam("asset/titlex/");
    }

    public static String getThumbAssetUrl() {
        return apiHost + withTokenParam("asset/thumbx/");
    }

    public static String getMetadataAssetUrl() {
        return apiHost + withTokenParam("asset/metadata/");
    }

    public static String getMappedAssetUrl() {
        return apiHost + withTokenParam("asset/mapped/");
    }


    /**
     * Same query layout as withTokenParam, plus a channel parameter read from this app's
     * PT_CHANNEL meta-data on every call.
     */
    public static String withChannelToken(String url) {
        if (appContext == null) {
            appContext = PtApplication.getAppContext();
        }
        ApplicationInfo appInfo = null;
        try {
            appInfo = appContext.getPackageManager().getApplicationInfo(
                    appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        if (url.charAt(url.length() - 1) == '/') {
            return url + "?_token=" + token + "&r=" + DisplayInfo.screenLevel + "&channel=" +
                    appInfo.metaData.getString("PT_CHANNEL");
        } else {
            return url + "&_token=" + token + "&r=" + DisplayInfo.screenLevel + "&channel=" +
                    appInfo.metaData.getString("PT_CHANNEL");
        }
    }

    /**
     * The only asset URL here built with withChannelToken, so it is the only one that carries the
     * channel.
     */
    public static String getIndexedAssetUrl() {
        return apiHost + withChannelToken("v0.2/mobile/asset/indexed/");
    }

    public static String getApiHost() {
        return apiHost;
    }

    /**
     * The stat path under which the title step reports its failures.
     */
    public static String indexesPrefix() {
        // Returned without host or token, unlike the asset getters.
        return "asset/indexes/";
    }
}
