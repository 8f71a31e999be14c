/*
 * Exposes static entry points through which Haxe code lists, installs, uninstalls and launches
 * apps, handing each to AppInstaller, and subscribes Haxe listeners to the install-related event
 * names. When created, the extension starts AppService and binds to it. Once the binding connects,
 * the service is kept in a static field and this extension becomes the service's event dispatcher.
 * The binding is released again when the extension stops.
 */
package com.talsavia.mobile.extension;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import app.download.AppInstaller;
import app.download.HallDebugLog;

import com.google.gson.Gson;
import com.talsavia.mobile.service.AppService;

import org.haxe.nme.HaxeObject;

public class App extends BaseExtension {
	/**
	 * Set only in onServiceConnected, so it stays null until the first bind completes and callers
	 * of getAppService must handle null.
	 */
	static AppService service = null;
	
	/**
	 * Subscribes one Haxe object to all seven install events; removeEventDispatcher mirrors this
	 * list, so any name added here must be added there too.
	 */
	public static void addEventDispatcher(HaxeObject object){
		addDispatcher(EventType.RemovingPtk.getName(), object);
		addDispatcher(EventType.UnzipingPtk.getName(), object);
		addDispatcher(EventType.SetPath.getName(), object);
		addDispatcher(EventType.SyncApps.getName(), object);
		addDispatcher(EventType.InstallPTK.getName(), object);
		addDispatcher(EventType.UninstallPTK.getName(), object);
		addDispatcher(EventType.InstallError.getName(), object);
	}
	
	public static AppService getAppService(){
		return service;
	}
	
	/**
	 * Converts AppInstaller's two-dimensional table to a JSON array of arrays with Gson, and logs
	 * it before returning it.
	 */
	public static String getApps(){
	    String[][] value = AppInstaller.getApps();
	    Gson gson = new Gson();
	    
	    Log.i("putaogame","getApps" + gson.toJson(value).toString());
		return gson.toJson(value).toString();
	}
	
	public static int install(String path,int uninstallFirst){
		HallDebugLog.debug("Install apk path="+path + " manual:" + uninstallFirst);
		return AppInstaller.install(path, uninstallFirst);
	}
	
	public static int launch(String appId){
		return AppInstaller.launchApp(appId);
	}
	
	public static void removeEventDispatcher(HaxeObject object){
		removeDispatcher(EventType.RemovingPtk.getName(), object);
		removeDispatcher(EventType.UnzipingPtk.getName(), object);
		removeDispatcher(EventType.SetPath.getName(), object);
		removeDispatcher(EventType.SyncApps.getName(), object);
		removeDispatcher(EventType.InstallPTK.getName(), object);
		removeDispatcher(EventType.UninstallPTK.getName(), object);
		removeDispatcher(EventType.InstallError.getName(), object);
	}
	
	public static int uninstall(String code){
		return AppInstaller.uninstall(code);
	}
	
	/**
	 * Only enqueues the task and returns at once, so no return value reflects whether the unzip or
	 * install succeeded.
	 */
	public static void unzipByAppoint(String ptkPath,String assistantPackage){
		AppInstaller.enqueueInstallTask(ptkPath, assistantPackage);
	}
	
	@Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Starting the service before binding keeps it running on its own after unbindService in
	    // onStop, as Android does for started services.
	    startService(AppService.class);
	    bindService(AppService.class, this.serviceConnection);
	}
	  
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStop(){
		super.onStop();
		unbindService(this.serviceConnection);
	}
	
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentname, IBinder binder){
			HallDebugLog.error("===============onServiceConnected");
			service = ((AppService.AppBinder)binder).getService();
			AppService.setEventDispatcher(App.this);
			serviceBound = true;
		}
		
		@Override
		public void onServiceDisconnected(ComponentName componentname){
			serviceBound = false;
			HallDebugLog.error("===============onServiceDisconnected");
		}
	};
	
	private static App instance = null;
}
