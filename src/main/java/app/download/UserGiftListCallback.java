/*
 * Sends the outcome of a user gift list request as a GiftUserList event: the reply string on
 * success, or a one-element array holding null on failure. Nothing is sent when the dispatcher is
 * null.
 */
package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

class UserGiftListCallback implements GiftCallback {
    final GiftRequestManager owner;
    final IEventDispatcher dispatcher;

    UserGiftListCallback(final GiftRequestManager owner, final IEventDispatcher dispatcher) {
        this.owner = owner;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onFailed() {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onFailed() :");
        if (dispatcher != null) {
            // Listeners must treat a null first element as the failure signal.
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftUserList.getName(), new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug(GiftRequestManager.TAG + " getServerGiftList onSuccess() successResult:" + successResult);
        if (dispatcher != null) {
            // The reply string goes out unparsed as the only element.
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftUserList.getName(), new Object[]{successResult});
        }
    }
}
