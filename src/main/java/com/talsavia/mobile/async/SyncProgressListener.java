/*
 * Gets the phase, then the value, from ImageService.setProgress; 1000 means the sync ended.
 */
package com.talsavia.mobile.async;

public interface SyncProgressListener {
    void onProgress(int progress, int total);
}
