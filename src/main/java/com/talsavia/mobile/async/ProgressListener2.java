package com.talsavia.mobile.async;

public interface ProgressListener2 {
    void onProgress(int progress, int total);
}
