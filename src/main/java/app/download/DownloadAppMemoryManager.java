/*
 * Keeps an in-memory table of download items and turns each update into outgoing notifications.
 * updateTask stores the item, then dispatches a Downloading event and sends an upgrade broadcast.
 * getTask and removeTask use the same code-and-version key. Event dispatch is throttled against a
 * copy of the previous item, and the upgrade broadcast is held back while the code and status
 * match the last one sent. All state is static, so every caller shares one table.
 */
package app.download;

import android.content.Intent;
import android.os.Bundle;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;
import com.talsavia.mobile.service.DownloadService;

import java.util.LinkedHashMap;

/**
 * Static cache of download items keyed by code, "_" and version. It also throttles event
 * dispatch and sends upgrade broadcasts.
 */
public class DownloadAppMemoryManager {
	private static final String TAG = DownloadAppMemoryManager.class.getSimpleName();
	/**
	 * Holds one item per key, so a later updateTask for the same code and version replaces the
	 * earlier item.
	 */
	private static LinkedHashMap<String, DownloadItem> memoryList = new LinkedHashMap<String, DownloadItem>();
	/**
	 * Copy of the item from the previous dispatchEvent call; the next call compares against it to
	 * decide whether to dispatch again.
	 */
	private static DownloadItem lastTask = null;
	/**
	 * Starts at class-load time and is reset on every dispatch.
	 */
	private static long lastDispatchTime = System.currentTimeMillis();
	private static DownloadService downloadService = null;
	
	/**
	 * Code and status of the last upgrade broadcast; the status is -1 before any broadcast is
	 * sent.
	 */
	private static String upgradeCode = "com.tmp.update_upgradetb_code";
	private static int upgradeStatus = -1;
	
	/**
	 * Returns null when no item is stored under the key.
	 */
	public static DownloadItem getTask(String code, int version) {
		DownloadItem info = null;
		// Code and version are joined by "_", e.g. code "abc" with version 12 gives key "abc_12", so
		// code "abc1" with version 2 keeps a key of its own.
		String key = code + "_" + version;
		if(memoryList.containsKey(key)){
			info = memoryList.get(key);
		}
		return info;
	}
	
	/**
	 * Each call stores, dispatches and broadcasts in that order; the last two steps apply their
	 * own filters.
	 */
	public static void updateTask(DownloadItem item) {
		TaggedLog.log(TAG + " updateDownloadAppMemoryList() getDownloadStatus:"
				+ item.getStatus() + " ;getDownloadedSize:"
				+ item.getDownloadedSize() + " ; total_size:"
				+ item.getTotalSize());
		//update memory for new code;
		memoryList.put(item.getCode() + "_" + item.getVersion(), item);
		item.getStatus();
		dispatchEvent(item);
		//important:this is upgrade message process.
		sendUpgradeBroadcast(item);
	}
	
	public static void setDownloadService(DownloadService downloadService) {
		DownloadAppMemoryManager.downloadService = downloadService;
	}
	
	public static void sendUpgradeBroadcast(DownloadItem item) {
		String code = item.getCode();
		int version = item.getVersion();
		int status = item.getStatus();
		// Taken together, the three cases mean: send unless both code and status equal the last
		// broadcast. For example, if code A with status 2 was sent last, A with 2 is held back,
		// while A with 3 or B with 2 is sent.
		if((!upgradeCode.equals(code) && upgradeStatus != status) || 
				(!upgradeCode.equals(code) && upgradeStatus == status) || 
				(upgradeCode.equals(code) && upgradeStatus != status)){
			TaggedLog.log(TAG + " sendUpgradeBroadcast() send upgrade code:" + code
					+ "  ;version:" + version + " ;status" + status);
			
			// These are recorded before sending, so the next call compares against this broadcast.
			upgradeCode = code;
			upgradeStatus = status;
			
			Intent upgrade_intent = new Intent();
			upgrade_intent.setAction("com.talsavia.update_upgrade_action");
			Bundle upgrade_bundle = new Bundle();
			upgrade_bundle.putString("code", code);
			upgrade_bundle.putInt("version", version);
			upgrade_bundle.putInt("status", status);
			upgrade_intent.putExtras(upgrade_bundle);
			PtApplication.get().sendBroadcast(upgrade_intent);
		}
	}
	
	private static void dispatchEvent(DownloadItem item) {
		
		// Until a service has been set, nothing is dispatched and lastTask is not updated.
		if (downloadService != null && item != null) {
			IEventDispatcher eventDispatcher = DownloadService.getEventDispatcher();
			String[] eventData = item.toHaxeMessage();
			
			long currentTime = System.currentTimeMillis();
			
			final String supportKey = "support";
			
			// Dispatches when there is no previous item, the item differs from it, its status
			// changed, or more than DISPATCH_INTERVAL ms have passed since the last dispatch.
			// Otherwise the item is held back.
			if (lastTask == null 
					|| !lastTask.equals(item) 
					|| lastTask.getStatus() != item.getStatus()
					|| (currentTime - lastDispatchTime) > DownloadConstants.DISPATCH_INTERVAL) {
				TaggedLog.log(TAG + " dispatchEvent() Dispatch Event in DownloadAppMemoryManager,eventData="
						+ eventData);
				if (eventDispatcher != null) {
					eventDispatcher.dispatchEvent(BaseExtension.EventType.Downloading.getName(),
							eventData);
				}
				lastDispatchTime = currentTime;
				
				// send the downloaded file path to DownloadedReceiver
				if (item.getStatus() == 5) {
					// For status 5, the downloaded file's path and the item's support value go out
					// in a broadcast to the downloaded-receiver action.
					String apkPath = DownloadFacade.getDownloadFilePath(
							item.getCode(), item.getVersion());
					
					Intent intent = new Intent();
					intent.setAction("com.talsavia.mobile.receiver.DownloadedReceiver");
					intent.putExtra("path", apkPath);
					intent.putExtra(supportKey, item.getSupport());
					PtApplication.get().sendBroadcast(intent);
					TaggedLog.log(TAG
							+ " dispatchEvent():sendBroadcast apkPath=" + apkPath);
					
					lastDispatchTime = currentTime;
					
					// install callback intent for the assistant; it is built but not broadcast
					Intent install_callback_intent = new Intent();
					install_callback_intent
							.setAction("com.talsavia.mobile.assistant_install_call_back");
					install_callback_intent.putExtra("code",
							item.getCode());
					install_callback_intent.putExtra("status",
							item.getStatus());
					
				}
			}
			// The clone becomes the reference for the next call; if cloning throws, the previous
			// reference stays.
			try {
				lastTask = (DownloadItem) item.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	
	}

	/**
	 * Uses the same code_version key as getTask; an absent key leaves the table unchanged.
	 */
	public static void removeTask(DownloadItem info) {
		if(memoryList.containsKey(info.getCode() + "_" + info.getVersion())){
			memoryList.remove(info.getCode() + "_" + info.getVersion());
		}
	}

}
