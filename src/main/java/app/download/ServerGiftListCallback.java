/*
 * Forwards the outcome of a server gift list request as a GiftServerList event: the raw result
 * string on success, or a one-element array holding null on failure. Nothing is sent when the
 * dispatcher is null.
 */
package app.download;

import com.talsavia.mobile.extension.BaseExtension;
import com.talsavia.mobile.extension.IEventDispatcher;

class ServerGiftListCallback implements GiftCallback {
    final GiftRequestManager owner;
    final IEventDispatcher dispatcher;

    ServerGiftListCallback(GiftRequestManager owner, IEventDispatcher dispatcher) {
        this.owner = owner;
        this.dispatcher = dispatcher;
    }

    @Override
    public void onFailed() {
        AppLogger.logDebug((new StringBuilder(String.valueOf(GiftRequestManager.TAG))).append(" getServerGiftList onFailed() :").toString());
        if (dispatcher != null) {
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftServerList.getName(), new Object[]{null});
        }
    }

    @Override
    public void onSuccess(String successResult) {
        AppLogger.logDebug((new StringBuilder(String.valueOf(GiftRequestManager.TAG))).append(" getServerGiftList onSuccess() successResult:").append(successResult).toString());
        if (dispatcher != null) {
            // Listeners get the reply string unparsed as the only element, with no request id
            // added.
            dispatcher.dispatchEvent(BaseExtension.EventType.GiftServerList.getName(), new Object[]{successResult});
        }
    }
}
