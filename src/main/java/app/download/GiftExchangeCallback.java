/*
 * Reports a gift exchange request as an ExchangeGift event. It holds the gift id and code given at
 * construction so they can be sent back with a success result; when the dispatcher is null, only
 * logging happens.
 */
package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

class GiftExchangeCallback implements GiftCallback{
     final GiftRequestManager manager;
     final IEventDispatcher dispatcher;
     final int giftId;
     final String giftCode;

    GiftExchangeCallback(GiftRequestManager manager,IEventDispatcher dispatcher,int giftId,String giftCode){
        this.manager = manager;
        this.dispatcher = dispatcher;
        this.giftId = giftId;
        this.giftCode = giftCode;
    }
    @Override
    public void onFailed() {
        AppLogger.logDebug(GiftRequestManager.TAG+" getServerGiftList onFailed() :");
        if(dispatcher != null){
            // On failure neither the id nor the code is sent, only a single null element, so
            // listeners detect failure by the array's first value.
            dispatcher.dispatchEvent(BaseExtension.EventType.ExchangeGift.getName(),new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onSuccess() successResult:" + successResult);
        if(dispatcher != null){
            // Success carries the result string, the gift id and the gift code, in that
            // order.
            dispatcher.dispatchEvent(BaseExtension.EventType.ExchangeGift.getName(),new Object[]{successResult,giftId,giftCode});
        }
    }
}
