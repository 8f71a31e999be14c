/*
 * Provides static helpers that read device identifiers and a user token, and uses them to open web
 * pages in PtWebView. startWebView picks a query string by page type, adds those values to the url
 * and starts PtWebView with the url in the "web_url" extra. As a started service, onCreate
 * initializes StatReporter, reports a "boot" event with the app version, and then calls
 * triggerEvent on a separate thread. The event dispatcher is a plain field set and read through
 * its accessors.
 */
package com.talsavia.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.download.DeviceInfo;
import app.download.ServiceFactory;
import app.download.HallDebugLog;
import app.download.DisplayInfo;
import app.download.AppInfoUtil;
import app.download.StatReporter;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.IEventDispatcher;
import com.talsavia.mobile.webview.view.PtWebView;

public class PtAutoService extends Service {
	private static final String TAG = PtAutoService.class.getName();
	IEventDispatcher eventDispatcher = null;
	
	public static String getModel() {
		return DeviceInfo.getModel();
	}
	
	public static String getOpenUdid() {
		return DeviceInfo.getOpenUdid();
	}
	public static String getSerial() {
		return DeviceInfo.getSerial();
	}
	/**
	 * Reads "user_token" from the ServiceFactory instance for the application context. Returns
	 * null when getInstance gives null, and string concatenation then writes the text "null" into
	 * a url.
	 */
	public static String getToken() {
		ServiceFactory serviceFactory = ServiceFactory.getInstance(PtApplication.getContext());
		if(serviceFactory != null) {
			return serviceFactory.get("user_token");
		}
		
		return null;
		
	}
	public static String getVersionCode() {
		return DeviceInfo.getVersionCode();
	}
	
	public static String getVersionName() {
		return DeviceInfo.getVersionName();
	}
	
	/**
	 * Example: type "help" with url "x/" gives "x/?serial=S&channel=C&resolution=WxH". "gamepad"
	 * adds the same parameters. A null or unknown type leaves the url unchanged but still opens
	 * it.
	 */
	public static void startWebView(String url, String type) {
		HallDebugLog.debug("push", TAG + " startWebView url: " + url + " ,type:" + type);
		
		String channel = AppInfoUtil.getChannel(PtApplication.getContext());
		
		if("help".equals(type)) {
			url += "?serial=" + getSerial() + "&channel=" + channel + "&resolution=" + DisplayInfo.getScreenWidth() + "x" + DisplayInfo.getScreenHeight() ;
		}else if("action".equals(type)) {
			// the user token is only appended to https urls
			if(url.contains("https") && url.startsWith("https")) {
				url += "?openudid=" + getOpenUdid() + "&serial=" + getSerial() + "&token=" + getToken() + "&resolution=" + DisplayInfo.getScreenWidth() + "x" + DisplayInfo.getScreenHeight() ;
			}else {
				url += "?openudid=" + getOpenUdid() + "&serial=" + getSerial() + "&resolution=" + DisplayInfo.getScreenWidth() + "x" + DisplayInfo.getScreenHeight() ;
			}
			
		}else if("gamepad".equals(type)) {
			url += "?serial=" + getSerial() + "&channel=" + channel + "&resolution=" + DisplayInfo.getScreenWidth() + "x" + DisplayInfo.getScreenHeight() ;
		}else if("mobileforum".equals(type)) {
			// The forum path is added with no separator, so the url must already end where the
			// path begins.
			url += "forum.php?mod=forumdisplay&fid=61&mobile=2";
		}else if("mobileforum_index".equals(type)) {
			url += "forum.php?mobile=2";
		}
		HallDebugLog.debug(TAG, " startWebView url: " + url + " ,type:" + type);
		
		HallDebugLog.debug("push", TAG + " startWebView url....: " + url + " ,type:" + type);
		Intent intent = new Intent(PtApplication.getContext(), PtWebView.class);
		// Android requires NEW_TASK when an activity is started from a non-activity context such
		// as the application context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// PtWebView.onCreate reads the url back under this same key.
		intent.putExtra("web_url", url);
		PtApplication.getContext().startActivity(intent);
	}
	
	public IEventDispatcher getEventDispatcher(){
		return eventDispatcher;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("hubapp", "onBind...........");
		return null;
	}

	@Override
	public void onCreate() {
		HallDebugLog.debug("AutoService Created!");
		StatReporter.init(getApplicationContext(),false);
		StatReporter.reportAdvertisement("boot",AppInfoUtil.getVersionCode(getApplicationContext()),AppInfoUtil.getVersionName(getApplicationContext()));
		new Thread() {
			public void run() {
				triggerEvent();
			}
		}.start();
		HallDebugLog.debug("AutoService startup finished!");
	}
	
	public void setEventDispatcher(IEventDispatcher eventDispatcher){
		this.eventDispatcher = eventDispatcher;
	}
	
	public void triggerEvent(){
		new Thread(new Runnable(){
			@Override
			public void run() {
			}
		}).start();
	}
}
