/*
 * Fetches one game thumbnail for ImageService.downloadThumbs and writes it to the thumbs directory
 * as the id plus thumbExtension. Every handler adds increment to the service's shared progress,
 * and onFinish counts down the static pendingCount, so the last handler to finish sends message 0
 * and the sync moves on. A thumb that fails or arrives short goes into failedUrls, which
 * downloadThumbs reads on the next sync.
 */
package com.talsavia.mobile.async;

import app.download.ResourcePaths;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

class ThumbDownloadHandler extends BinaryHttpResponseHandler {
    final ImageService service;
    /**
     * The game id; it names both the file and the failedUrls entry.
     */
    final String fileName;
    final int increment;

    ThumbDownloadHandler(ImageService service, String fileName, int increment) {
        this.service = service;
        this.fileName = fileName;
        this.increment = increment;
    }

    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
        error.printStackTrace();
        // Failures stop adding at 780 and successes at 800: with increment 12, progress 776
        // becomes 788 and then stays.
        if(this.service.progress < 780) {
            this.service.progress += this.increment;
            this.service.setProgress(1, this.service.progress);
        }

        this.service.failedUrls.add(this.fileName);
    }

    public void onFinish() {
        // The library calls onFinish after success and failure alike, so each request counts down
        // once.
        --ImageService.pendingCount;
        if(ImageService.pendingCount == 0) {
            this.service.handler.sendEmptyMessage(0);
        }

    }

    public void onProgress(int bytesWritten, int totalSize) {
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
        // Only a 200 answer is saved or moves progress.
        if(statusCode == 200) {
            try {
                File file = new File(ImageService.basePath + ResourcePaths.thumbsDir, this.fileName + "." + ImageService.thumbExtension);
                if(this.service.progress < 800) {
                    this.service.progress += this.increment;
                    this.service.setProgress(1, this.service.progress);
                }

                String contentLength = null;
                // The name match ignores case; with several Content-Length headers, the last one
                // wins.
                for(int index = 0; index < headers.length; ++index) {
                    if(headers[index].getName().equalsIgnoreCase("Content-Length")) {
                        contentLength = headers[index].getValue();
                    }
                }

                // save the image when the whole body has arrived (with no Content-Length, the body as
                // it came); a body that differs from the length is a failed thumb, fetched next sync
                if(contentLength == null || Integer.valueOf(contentLength).intValue() == binaryData.length) {
                    FileOutputStream stream = new FileOutputStream(file);
                    try {
                        stream.write(binaryData);
                        stream.flush();
                    } finally {
                        stream.close();
                    }
                } else {
                    this.service.failedUrls.add(this.fileName);
                }
            } catch (FileNotFoundException e) {
                this.service.failedUrls.add(this.fileName);
                e.printStackTrace();
            } catch (IOException e) {
                this.service.failedUrls.add(this.fileName);
                e.printStackTrace();
            } catch (Exception e) {
                this.service.failedUrls.add(this.fileName);
                e.printStackTrace();
            }

        }
    }
}
