package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

/**
 * On success the gift id is sent as a second element so listeners can match the reply. A
 * failure sends only null, without the id.
 */
class GiftContentCallback implements GiftCallback {
    final GiftRequestManager owner;
    final IEventDispatcher dispatcher;
    final int giftId;

    GiftContentCallback(final GiftRequestManager owner, final IEventDispatcher dispatcher, final int giftId) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.giftId = giftId;
    }

    @Override
    public void onFailed() {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onFailed() :");
        if (dispatcher != null) {
            // Without a dispatcher the result is only logged.
            dispatcher.dispatchEvent(BaseExtension.EventType.RequestGiftContent.getName(), new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onSuccess() successResult:" + successResult);
        if (dispatcher != null) {
            dispatcher.dispatchEvent(BaseExtension.EventType.RequestGiftContent.getName(), new Object[]{successResult, giftId});
        }
    }
}
