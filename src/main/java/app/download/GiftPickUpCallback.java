/*
 * Reports a gift pick-up request as a PickUpGift event through the dispatcher. It keeps the gift
 * id given at construction to return with a success result, and when the dispatcher is null only
 * the log line is written.
 */
package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

class GiftPickUpCallback implements GiftCallback{
    final  GiftRequestManager manager;
    final  IEventDispatcher dispatcher;
    final  int giftId;

    GiftPickUpCallback(GiftRequestManager manager,IEventDispatcher dispatcher,int giftId){
         this.manager = manager;
        this.dispatcher = dispatcher;
        this.giftId = giftId;
    }
    @Override
    public void onFailed() {
        AppLogger.logDebug(GiftRequestManager.TAG+" getServerGiftList onFailed() :");
        if(dispatcher != null){
            // Failure sends one null element and no gift id.
            dispatcher.dispatchEvent(BaseExtension.EventType.PickUpGift.getName(),new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onSuccess() successResult:" + successResult);
        if(dispatcher != null){
            // Success carries the raw result string followed by the gift id.
            dispatcher.dispatchEvent(BaseExtension.EventType.PickUpGift.getName(),new Object[]{successResult,giftId});
        }
    }
}
