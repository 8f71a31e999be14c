package com.talsavia.mobile.async;

/**
 * Receives a notification when the sync has finished.
 */
public interface ProgressListener {
    /**
     * Called when the sync has finished.
     */
    public void onFinish(int success, int failed);
}
