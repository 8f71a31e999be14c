package com.talsavia.mobile.async;

/**
 * Receives a notification when the sync has finished.
 */
public interface SyncFinishListener {
    /**
     * Called when the sync has finished.
     */
    public void onFinish(int phase, int progress);
}
