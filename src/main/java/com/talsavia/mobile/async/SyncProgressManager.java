/*
 * Lazily created singleton that forwards sync progress to a Haxe listener through
 * Sync.haxeCallback, as a "phase,progress" string. When progress reaches 1000 it clears the
 * listener and runs the finish callback once, then clears that too. A new listener and callback
 * must therefore be set for the next sync. Progress that arrives while no listener is set is
 * dropped.
 */
package com.talsavia.mobile.async;

import app.download.SyncLog;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.Sync;

import org.haxe.nme.HaxeObject;

public class SyncProgressManager implements SyncProgressListener {
	private static SyncProgressManager instance = null;
	private static Object lock = new Object();

	private HaxeObject listener = null;
	private HaxeObject activeListener = null;
	private SyncFinishListener finishCallback = null;
	private int progress = 0;

	private SyncProgressManager() {
	}

	public static SyncProgressManager getInstance() {
		if (null == instance) {
			synchronized (lock) {
				if (null == instance) {
					instance = new SyncProgressManager();
				}
			}
		}
		return instance;
	}
	
	@Override
	public synchronized void onProgress(int phase, int progress) {
		String state = phase+","+progress;
		SyncLog.debug("onProgressChanged callback=" + listener + " progress="+ progress);
		if (listener != null) {
			activeListener = listener;
			this.progress = progress;
			Sync.haxeCallback(listener,
					BaseExtension.HaxeCallBackEnum.onStateChanged.getName(),
					new Object[] { state });
		
			// This is checked after the callback, so the listener still receives the 1000 state
			// before it is dropped.
			if (progress == 1000) {
				listener = null;
				activeListener = null;
				if (this.finishCallback != null) {
					this.finishCallback.onFinish(phase, progress);
					this.finishCallback = null;
				}
			}
		}
	}

	public synchronized void setFinishCallback(SyncFinishListener callback) {
		finishCallback = callback;
	}

	public synchronized void setListener(HaxeObject listener) {
		this.listener = listener;
	}
}
