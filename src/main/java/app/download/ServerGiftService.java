/*
 * One callback that takes an event type and its extra data text.
 */
package app.download;

/**
 * The service that GiftServiceHolder hands out; BarragePrefs is its implementation.
 */
public interface ServerGiftService {
    void onEvent(String type, String extData);
}
