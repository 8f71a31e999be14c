/*
 * Forwards the outcome of a server gift request to the dispatcher as a GiftAppInstalled event.
 * Success passes the result string, failure passes a single null element, and when the dispatcher
 * is null only the log line is written.
 */
package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

class GiftAppInstalledCallback implements GiftCallback{
     final GiftRequestManager manager;
     final IEventDispatcher dispatcher;

    GiftAppInstalledCallback(GiftRequestManager manager, IEventDispatcher dispatcher){
        this.manager = manager;
        this.dispatcher = dispatcher;
    }
    @Override
    public void onFailed() {
        AppLogger.logDebug(GiftRequestManager.TAG+" getServerGiftList onFailed() :");
        if(dispatcher != null){
            // A one-element array holding null is how listeners learn that the request failed.
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftAppInstalled.getName(),new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onSuccess() successResult:" + successResult);
        if(dispatcher != null){
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftAppInstalled.getName(),new Object[]{successResult});
        }
    }
}
