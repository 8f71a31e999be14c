/*
 * Acts as a static bridge between Haxe code and Android facilities: clipboard, toasts, network and
 * IP checks, manifest meta-data, version, statistics reporting, video and web views, font
 * extraction and gift requests. Most gift calls read the user token from UserPrefs and skip the
 * request when it or a required argument is null; the rest go to GiftRequestManager. Lifecycle
 * overrides pass pause, resume, start and stop to the Baidu, Umeng and Countly statistics agents.
 * onCreate records this instance as commonDispatcher, initializes shared helpers, registers input
 * devices and starts PtAutoService.
 */
package com.talsavia.mobile.extension;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.download.AppLogger;
import app.download.BarrageManager;
import app.download.HallDebugLog;
import app.download.FirstRunChecker;
import app.download.GiftRequestManager;
import app.download.StatReporter;
import app.download.UserPrefs;
import app.download.ZipExtractor;

import com.baidu.mobstat.StatService;
import com.liulishuo.filedownloader.FileDownloader;
import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.service.PtAutoService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import ly.count.android.api.Countly;

import org.haxe.extension.Extension;
import org.haxe.nme.HaxeObject;

public class Common extends BaseExtension{
    	public static final String ASSISTANT_INSTALL_CALL_BACK_ACTION = "com.talsavia.mobile.assistant_install_call_back";
	/**
	 * An absolute path inside the app's private data directory; it is created with mkdirs on the
	 * first copy.
	 */
	private static  String fontDir ="/data/data/com.talsavia.mobilehd/man/fonts/";
	private static  String fontZipName     ="DroidSansFallback.zip";
	private static  String fontFileName    ="DroidSansFallback.tff";
	/**
	 * Formats the time as 24-hour hours and minutes, for example 09:05.
	 */
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static IResourceCommon resourceCommon = null;
	
	/**
	 * Subscribes one Haxe object to the gamepad and gift events; removeEventDispatcher must list
	 * the same names to fully detach it.
	 */
	public static void addEventDispatcher(HaxeObject object)
	{
		addDispatcher(EventType.UpdataGamePad.getName(), object);
		addDispatcher(EventType.GiftServerList.getName(),object);
		addDispatcher(EventType.GiftUserList.getName(),object);
		addDispatcher(EventType.ExchangeGift.getName(),object);
		addDispatcher(EventType.DeleteGift.getName(),object);
		addDispatcher(EventType.PickUpGift.getName(),object);
		addDispatcher(EventType.RequestGiftContent.getName(),object);
		addDispatcher(EventType.GiftAppInstalled.getName(),object);
	}
	
	/**
	 * The clipboard write runs on a new thread, so this method returns before the text is set.
	 */
	public static void copyGiftExchangeCode(String content){
		new Thread(new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(content);
			}
		}).start();
	}
	
	public static void deleteGift(int id){
		AppLogger.logDebug("Common....deleteGift...credential:" +"....id"+id);
		String token = getUserToken();
        if(token!=null){
        	GiftRequestManager.getInstance().postDelete(id, token);
        }
	}
	
	public static void exchangeGift(int key,int id,String appId,String orderKey){
		AppLogger.logDebug("Common....exchangeGift...credential:" +"....id"+key);
		String userToken = getUserToken();
        if(orderKey!=null && userToken !=null){
            GiftRequestManager.getInstance().postExchange(key,id,appId,userToken,orderKey);
        }
	}
	
	/**
	 * Reports the exit, releases resources and pauses every download first, then waits one second
	 * on the main looper before PtApplication.exit so those steps get time to run.
	 */
	public static void exit() {
		StatReporter.reportExit();
		releaseAll();
		FileDownloader.getImpl().pauseAll();
		new Handler(mainActivity.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				PtApplication.exit();
			}
		}, 1000);
	}
	
	/**
	 * Builds an 8-character code from an IPv4 address on eth0 or wlan0. Later interfaces and
	 * addresses overwrite earlier ones, so the last match wins. With no such address it is "".
	 */
	public static String generatorCodeFromIP(){
		// Stays null when no eth0 or wlan0 IPv4 address exists or enumeration throws; the split
		// below then yields an empty array and an empty code.
		String ipaddress = null;
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements())
			{

				NetworkInterface nif = en.nextElement();
				String name  = nif.getName().toLowerCase();
				// Names are lower-cased first, so ETH0 or WLAN0 also match.
				if (!(name.equals("eth0") || name.equals("wlan0"))) 
				{
					continue;
				}


				Enumeration<InetAddress> ips = nif.getInetAddresses();

				while (ips.hasMoreElements())
				{
					InetAddress ip = ips.nextElement();
					if (!ip.isLoopbackAddress())
					{
						String hostAddress = ip.getHostAddress().toString();
						// IPv6 addresses could not be split into dotted octets below (written out
						// in full they contain no "::").
						if (!(ip instanceof Inet4Address)){
							continue;
						}
						ipaddress = hostAddress;
					}


				}
			}

		} catch (SocketException e) {
			Log.e("WifiPreference IpAddress", e.toString());
		}
		String[] numbers_of_ip = ipaddress == null ? new String[0] : ipaddress.split("\\.");

		// each IPv4 octet becomes two characters of the alphabet (low 5 bits, then high bits)
		final StringBuilder codeBuilder = new StringBuilder();  
		for(String octet : numbers_of_ip){
			int v = Integer.valueOf(octet);
			// Example: octet 200 gives 200 & 0x1f = 8, alphabetChars[8] = 'w', then 200 >> 5 = 6,
			// alphabetChars[6] = '5', so "w5"; the second index is at most 7 because octets never
			// exceed 255.
			codeBuilder.append(alphabetChars[v & 0x1f]);
			codeBuilder.append(alphabetChars[(v >> 5) & 0x1f]);
		}

		return codeBuilder.toString();
	}

	public static int getBarrageStatus(){
		return BarrageManager.getStatus();
	}

	/**
	 * Reads the PT_CHANNEL string from the application's manifest meta-data; Bundle.getString
	 * returns null when that key is absent.
	 */
	public static String getChannel()
	{
		ApplicationInfo appInfo = null;
		try {
			appInfo = Extension.mainContext
					.getApplicationContext().getPackageManager()
					.getApplicationInfo(Extension.mainContext.getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return appInfo.metaData.getString("PT_CHANNEL");
	}
	
	/**
	 * An empty clipboard yields "" rather than null, so Haxe always receives a string.
	 */
	public static String getClipboard(){
		ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text = clipboard.getText();
		return text == null ? "" : text.toString();
	}
	
	public static String getCurrentTime(){
		return timeFormat.format(new Date());
	}
	
	public static int getDeskTop(){
		return 0;
	}
	
	public static int getDeviceCount(){
		return InputDevice.getDeviceCount();
	}
	
	/**
	 * A non-null startSource extra overwrites the static value that getStartSource returns.
	 * Without an intent the result is "iid="; otherwise it is the "extra" value, which may be
	 * null.
	 */
	public static String getExtra() {
		Intent intent = mainActivity.getIntent();
		String extra = null;

		if (null != intent)
		{
			String source = intent.getStringExtra("startSource");
			if (null != source)
			{
				startSource = source;
			}

			Log.d("Common", "getExtra: source=" + source + ", extra=" + intent.getStringExtra("extra"));
			extra = intent.getStringExtra("extra");
		}else{
		    Log.d("Common", "return iid");
			extra = "iid=";
		}
		
		return extra;
	}
	
	/**
	 * fileName only selects the asset. The copy always lands at fontDir + fontZipName, replacing
	 * any earlier copy. The result is "" in every case, and failures are only printed.
	 */
	public static String getFromAssets(String fileName){
	        try{
	            // The asset stream is opened before fontDir is created, so a missing asset throws
	            // here and nothing is written.
	            InputStream in = mainContext.getResources().getAssets().open(fileName);
	            OutputStream out = null;
	            try{
	            File f = new File( fontDir);
	            if(!f.exists()){
			f.mkdirs();
	            }
		    out = new FileOutputStream(fontDir + fontZipName);
                    byte[] b = new byte[8*1024];
		    // Copies in 8 KB chunks until read returns -1 at end of stream; each write uses the
		    // count actually read, because the last chunk is usually shorter.
		    while(true){
			int readbyte = in.read(b,0,b.length);
			if(readbyte == -1){
			   break;
			}
			out.write(b,0,readbyte);
		    }	 
	            } finally {
		    if(out != null){
			out.close();
		    }
		    in.close();
	            }
	        } catch(Exception e){
	            e.printStackTrace();
	        }

	        return "";
	}
	
	public static String getPTExit()
	{
			ApplicationInfo appInfo = null;
			try {
				appInfo = Extension.mainContext
						.getApplicationContext().getPackageManager()
						.getApplicationInfo(Extension.mainContext.getApplicationContext().getPackageName(),
								PackageManager.GET_META_DATA);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// getBoolean returns false when PT_EXIT is missing, so the result is "false" unless
			// the manifest sets it to true.
			boolean hasOption = appInfo.metaData.getBoolean("PT_EXIT");
			
			return hasOption?"true":"false";
	}
	
	public static String getSerial(){
		return StatReporter.getSerial();
	}
	
	public static void getServerGiftList(String appId){
		String token = getUserToken();
		// Unlike the other gift requests, this one goes ahead with a null token as long as appId
		// is set.
		if(appId !=null ){
			GiftRequestManager.getInstance().requestServerGiftList(token,appId);
		}
	}
	
	public static IEventDispatcher getCommonDispatcher(){
		return commonDispatcher;
	}
	
	/* 获取启动来源 */
	public static String getStartSource()
	{
		return startSource;
	}

	public static void getUserGiftDetail(int giftId,String appId){
		AppLogger.logDebug("Common....getUserGiftDetail...credential:" +"....id"+giftId);
		String userToken = getUserToken();
		if(appId!=null && userToken!=null){
			GiftRequestManager.getInstance().requestUserGiftDetail(giftId, userToken, appId);
		}
	}
	
	public static void getUserGiftList(String appId){
		AppLogger.logDebug("Common....getUserGiftList...credential:" +"....id");
		String userToken = getUserToken();
		if(appId!=null && userToken!=null){
			GiftRequestManager.getInstance().requestUserGiftList(userToken, appId);
		}
	}
	
	/**
	 * Returns the stored token only while a user_name is also stored, so a token on its own counts
	 * as logged out; any exception from UserPrefs gives null.
	 */
	public static String getUserToken(){
		String userToken=null;
		try{
			if(UserPrefs.getString("user_name")!=null){
				userToken =UserPrefs.getString("user_token");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return userToken;
	}
	
	public static String getVersionName(){
		String versionName=null;
		 try {
		       PackageInfo pInfo = Extension.mainContext.getPackageManager().getPackageInfo(Extension.mainContext.getPackageName(), 0);
		       versionName = pInfo.versionName;
		    } catch (PackageManager.NameNotFoundException e) {
		       e.printStackTrace();
		    }
		return versionName;
	}
	
	/**
	 * Either shuts down fully through exit's delayed shutdown or only moves the task to the back,
	 * keeping the activity alive.
	 */
	public static void hide(){
		if(PtApplication.shouldExitOnHide()){
			exit();
		}else{
			mainActivity.moveTaskToBack(false);
		}
	}
	
	/**
	 * The request is started from callbackHandler. Both outcomes call the callback with the
	 * HttpGet event name and [code, body, key], with "" as the body on failure, so key lets Haxe
	 * match each reply to its request. A null callback makes the request silent.
	 */
	public static void httpGet(String url, final HaxeObject callback,final int key) {
		callbackHandler.post(new Runnable() {
			@Override
			public void run() {
				HttpManager.getInstance().get(url, new BaseRequester() {
					@Override
					protected void onSucceed(StatusResult result) {
						Log.i("Common", "onSucceed: " + result.code + " : " + result.body);
						
						if (null != callback)
						{
							Log.i("Common", "dispatche event: HttpGet");
							callback.call(EventType.HttpGet.getName(), new Object[]{result.code,result.body,key});
						}
					}

					@Override
					protected void onFailed(int code, String response) {
						Log.i("Common", "onFailed: " + code + " : " + response);
						
						if (null != callback)
						{
						    Log.i("Common", "dispatche event: HttpGet");
						    callback.call(EventType.HttpGet.getName(), new Object[]{code,"",key});
						}
					}
				});
			}
		});
	}
	
	 /**
	  * True only when the active network's type is TYPE_MOBILE; a missing ConnectivityManager or
	  * no active network counts as not cellular.
	  */
	 public static boolean isCellNetwork() {
	        boolean isCellNetwork = false;
	        final ConnectivityManager manager = (ConnectivityManager) PtApplication.getContext()
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        if (manager == null) {
	            return isCellNetwork;
	        }
	        final NetworkInfo network = manager.getActiveNetworkInfo();
	        if (network == null) {
	            return isCellNetwork;
	        }
	        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
	            isCellNetwork = true;
	        }
	        return isCellNetwork;
	    }

	public static String isFirst(){
		return FirstRunChecker.getShowFlag().toString();
	}
	
	public static int isPhone(){
		return 1;
	}
	
	/**
	 * A null context falls back to mainContext's application context, so the toast can still be
	 * posted without an activity.
	 */
	public static void onStorageDisconnect(Context context){
		showToastWithContext("\u5b58\u50a8\u8bbe\u5907\u610f\u5916\u4e22\u5931\uff0c\u7cfb\u7edf\u81ea\u52a8\u9000\u51fa\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u542f\u52a8\u3002",
				context == null ? mainContext.getApplicationContext() : context);
	}

	public static void pickupGift(int key,int id,String orderKey){
		AppLogger.logDebug("Common....pickupGift...:" +"....id"+key);
		String userToken = getUserToken();
		if(orderKey!=null && userToken!=null){
			GiftRequestManager.getInstance().postPickup(key,id,userToken,orderKey);
		}
	}
	
	/**
	 * The activity is started from a runnable posted to commonHandler; FLAG_ACTIVITY_NEW_TASK is
	 * required by Android when starting from a non-activity context.
	 */
	public static void playVideo(String url,String title){
		commonHandler.post(new Runnable(){
			public void run(){
				Intent i = new Intent();
				i.setClass(mainContext,PlayVideo.class);
				i.putExtra("url", url);
				if(title!=null)
				{
					i.putExtra("title", title);
				}
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mainContext.startActivity(i);
			}
		});
    }
    
    public static void pushMessage(HaxeObject object){
    	
	}

	public static void removeEventDispatcher(HaxeObject object)
	{
		removeDispatcher(EventType.UpdataGamePad.getName(), object);
		removeDispatcher(EventType.GiftServerList.getName(),object);
		removeDispatcher(EventType.GiftUserList.getName(),object);
		removeDispatcher(EventType.ExchangeGift.getName(),object);
		removeDispatcher(EventType.DeleteGift.getName(),object);
		removeDispatcher(EventType.PickUpGift.getName(),object);
		removeDispatcher(EventType.RequestGiftContent.getName(),object);
		removeDispatcher(EventType.GiftAppInstalled.getName(),object);
	}
	
	public static void report(String event,String url){
		StatReporter.reportEventData(event,url);
	}
	
	public static void reportAdvertisement(String op,String type,String param){
		StatReporter.reportAdvertisement(op, type, param);
	}
    
	/**
	 * 导入礼包应用后,上报服务器
	 */    
	public static void reportAppStatusByGift(int id){
		String token = getUserToken();
		AppLogger.logDebug("Common....reportAppStatusByGift...giftId:"+id + "....hasToken:"+(token != null));
		if(token!=null){
			GiftRequestManager.getInstance().requestInstalledReport(id, token);
		}
	}
	
	public static void reportData(String key,String value){
		StatReporter.reportCustomEvent(key, value);
	}
    
    /**
     * Any non-zero status turns the barrage on; only 0 turns it off.
     */
    public static void setBarrageStatus(int nStatus){
    	if(nStatus==0){
		BarrageManager.setStatus(false);
	} else{
		BarrageManager.setStatus(true);
	}
    }
    
    public static void setDeskTop(int is){
    	
    }
    
    /**
     * This short toast runs on the UI thread via runOnUiThread, unlike the long toasts below,
     * which are posted to callbackHandler.
     */
    public static void showOriginToast(String message)
    {
    	mainActivity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
    		}
    	});
    }

    public static void showToast(String msg)
    {
    	showToastWithContext(msg,mainContext);
    
    }
    
    /**
     * Does nothing when callbackHandler is null, whereas showToastWithContext posts without that
     * check.
     */
    public static void showToast(String msg,Context context)
    {
    	if (BaseExtension.callbackHandler != null)
		{
			BaseExtension.callbackHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			});
		}
    }
    
    public static void showToastWithContext(String msg,Context context)
    {
    	callbackHandler.post(new Runnable() {
    		@Override
    		public void run() {
    			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    		}
    	});
    }
    
    public static void startWebView(String url,String type){
        //start webview by service
        Log.i("PUTAOGAME","...........................");
        PtAutoService.startWebView(url,type);
    }
    
    public static void subscribeAction(String game,String userId,String type){
    	Log.i("putaogame","subscribeAction ...................." + game + userId + type);
    }

    /**
     * Copies the bundled raw font zip out of assets first, then unzips fileName into sdcardPath;
     * the two only refer to the same file when fileName is fontDir + fontZipName. Failures are
     * printed, not thrown.
     */
    public static void unZipFont(String fileName,String sdcardPath){
	try{
		getFromAssets("raw/" + fontZipName);
		    File zipFile = new File(fileName);
		    ZipExtractor.unzip(zipFile,sdcardPath);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Asks the system to view the file as an APK, which opens the package installer. The upgrade
     * is reported before startActivity, so it is counted even when no activity handles the intent.
     */
    public static void upgrade(String path,int versionCode)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		File file = new File(path);
		
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        StatReporter.reportUpgrade(versionCode);
        try {
            mainContext.startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
         }
    }
    
    @Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// Always reports the result as handled, whatever the request code.
    	return true;
    }
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		
		HallDebugLog.error("------------onCreate="+Common.class.getCanonicalName());
		// getCommonDispatcher returns null until this assignment runs.
		commonDispatcher = this;
		Initializer.init(mainActivity.getApplicationContext());
		new InputDevice(mainActivity).registenerDevices();
		startService(PtAutoService.class);
	
    }

	@Override
	public void onDestroy() 
	{
		HallDebugLog.error("Activity------------onDestroy");
	}
	
	@Override
	public void onPause() 
	{
		 // Pause and resume go to the Baidu and Umeng agents in matching pairs with onResume
		 // below.
		 StatService.onPause(mainActivity);
		 MobclickAgent.onPause(mainActivity);
		 HallDebugLog.error("Activity------------onPause");
	}

	@Override
	public void onRestart() {
		HallDebugLog.error("Activity------------onRestart");

	}

	@Override
	public void onResume() 
	{
		StatService.onResume(mainActivity);
		MobclickAgent.onResume(mainActivity);
		HallDebugLog.error("Activity------------onResume");
	

	}
	@Override
	public void onStart(){
		HallDebugLog.error("Activity------------onStart");
		// StatReporter is initialized on every start, before Countly begins its session.
		StatReporter.init(mainActivity.getApplicationContext(), false);
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		HallDebugLog.error("Activity------------onStop");
		// Exceptions from Countly's onStop are swallowed so they do not escape onStop.
		try{
			Countly.sharedInstance().onStop();
		}catch (Exception e) {
		}
	}
	
	
	/**
	 * Defaults to "launcher" until getExtra sees a startSource extra.
	 */
	private static String startSource = "launcher";
	private static IEventDispatcher commonDispatcher = null;
	private static CommonHandler commonHandler = new CommonHandler();
	/**
	 * Lookup table for generatorCodeFromIP; the & 0x1f mask limits indices to 0 through 31.
	 */
	private static String alphabet = "0s3ghi56wx890abcdefjklmnopqrstvwxyz";
	static char[] alphabetChars = alphabet.toCharArray();
	/**
	 * Adds no behaviour beyond Handler; it only gives playVideo a handler to post to.
	 */
	private static class CommonHandler extends Handler
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	}
}
