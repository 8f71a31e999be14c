/*
 * Callers receive either the response body text or a failure signal that carries no reason.
 */
package app.download;

/**
 * Result of one gift request: the 200 body, or a failure after the retries.
 */
public interface GiftCallback {
    void onSuccess(String result);

    void onFailed();
}
