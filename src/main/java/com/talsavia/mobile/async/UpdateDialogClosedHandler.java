/*
 * Ties the update dialog back to the sync: closing it calls skipToNext, which reports the final
 * 1000 progress.
 */
package com.talsavia.mobile.async;

import app.download.HallDebugLog;

/**
 * When the update dialog closes, the image service moves on to its next step.
 */
class UpdateDialogClosedHandler implements UpdateListener {
	 final UpdateCheckHandler owner;
	 
	 UpdateDialogClosedHandler(UpdateCheckHandler updateCheckHandler)
	 {
		 this.owner = updateCheckHandler;
	 }

	 @Override
	 public void onDialogClosed(UpdateDialog d){
		 HallDebugLog.debug("SyncResource", "in imageservice next to skip");
		 owner.service.skipToNext();
	 }

}
