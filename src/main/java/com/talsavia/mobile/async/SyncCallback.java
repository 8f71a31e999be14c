/*
 * Receives a sync's outcome, either as a folder or error code, or as a URL prefix, file path and
 * size.
 */
package com.talsavia.mobile.async;

public interface SyncCallback {
    void notifySuccess(String folder);

    void notifyFailure(int errCode);

    void notifySuccessWithInfo(String urlPrefix,String filePath,int fileSize);

    void notifyFailureWithInfo(String urlPrefix,String filePath,int fileSize);

}
