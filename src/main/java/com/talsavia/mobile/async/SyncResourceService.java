/*
 * Wraps a Haxe callback object in a HaxeSyncCallback and passes each call, after logging it, to a
 * single ResourceSync. beginSync handles thumbnails, syncImage handles single cached images, and
 * beginSyncPic handles pictures.
 */
package com.talsavia.mobile.async;

import android.util.Log;

import org.haxe.nme.HaxeObject;

@SuppressWarnings("unused")
public class SyncResourceService {
	private ResourceSync resourceSync;

	public SyncResourceService(HaxeObject callback ) {
		Log.i("PPJ", "SyncResourceService...!!!");
		this.resourceSync = new ResourceSync(new HaxeSyncCallback(callback));
	}

	public void beginSync(String args) {
		Log.i("PPJ", "beginSync...!!!");
		this.resourceSync.beginSync(args);
	}

	public void syncImage(String url) {
		Log.i("PPJ", "syncImage...!!!");
		this.resourceSync.syncImage(url);
	}
	
	public void beginSyncPic(String args) {
		Log.i("PPJ", "beginSyncPic...!!!");
		this.resourceSync.syncPicture(args);
	}
}
