package com.talsavia.mobile.async;

import app.download.HallDebugLog;

/**
 * When the update dialog closes, the image service moves on to its next step.
 */
class ImageSkipHandler implements UpdateListener {
	 final UpdateCheckHandler owner;
	 
	 ImageSkipHandler(UpdateCheckHandler updateCheckHandler)
	 {
		 this.owner = updateCheckHandler;
	 }

	 @Override
	 public void onDialogClosed(UpdateDialog d){
		 HallDebugLog.debug("SyncResource", (Object) "in imageservice next to skip");
		 owner.service.skipToNext();
	 }

}
