/*
 * Handles the response for the indexed asset path. A normal response is split into section, cover
 * and topic JSON stored on the service; a 304 falls back to downloading any missing posters. Every
 * path ends either in service.onIndexSynced, which continues the sync, or in reportStep with step
 * 22. After reportStep, currentPath is set and message 100 is posted on service.handler.
 */
package com.talsavia.mobile.async;

import app.download.HallDebugLog;
import app.download.HeaderCache;
import app.download.IndexedAssetException;
import app.download.GiftJsonParser;
import app.download.PosterJsonParser;
import app.download.ResourcePaths;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

class IndexedAssetHandler extends AsyncHttpResponseHandler {
    final ImageService service;

    IndexedAssetHandler(ImageService service) {
        this.service = service;
    }

    /**
     * AsyncHttpResponseHandler treats 304 as a failure, so the not-modified case is handled here.
     * It reuses the cover JSON already on disk and fetches only the posters that PosterJsonParser
     * reports missing.
     */
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        error.printStackTrace();
        if(statusCode == 304) {
            HallDebugLog.debug("Merged data Not Modified");
            this.service.setProgress(1, 400);
            List posters = PosterJsonParser.getMissingPosters(ImageService.basePath + ResourcePaths.coverJson);
            if(posters.size() > 0) {
                try {
                    // A poster download error is only logged, so the sync still goes on to
                    // onIndexSynced.
                    this.service.downloadPosters(posters, false);
                } catch (IndexedAssetException e) {
                    e.printStackTrace();
                    HallDebugLog.error("Failed to download posters from cover api");
                }
            }

            service.onIndexSynced();
        } else {
            // Status 0 (no HTTP response) is reported as code 1, and any other error status as
            // code 2.
            if(statusCode == 0) {
                service.reportStep(22, 1, statusCode);
            } else {
                service.reportStep(22, 2, statusCode);
            }

            this.service.currentPath = "v0.2/mobile/asset/indexed/";
            this.service.handler.sendEmptyMessage(100);
        }

    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        HallDebugLog.info("SyncResource", "asyncMerged onSuccess:" +  statusCode);
        HallDebugLog.info("index", ".............begin asyncMerged() onSuccess statusCode:" +  statusCode);

        try {
            if(statusCode == 200) {
                HallDebugLog.info("index", ".............begin asyncMerged() onSuccess");
                this.service.setProgress(1, 30);
                String response = new String(responseBody);
                HallDebugLog.info("index", ".............begin asyncMerged() onSuccess...serverResponse:" +  response);
                String sections = GiftJsonParser.getSections(response);
                String cover = GiftJsonParser.getCover(response);
                String topics = GiftJsonParser.getTopics(response);
                this.service.setSectionJson(sections);
                service.setCoverJson(cover);
                service.setTopicJson(topics);

                // Response headers go to HeaderCache.save with the sync_settings name and this
                // path, only after all three JSON parts were stored.
                HeaderCache.save(this.service, "sync_settings", "v0.2/mobile/asset/indexed/", headers);
            }

            // Any other 2xx status skips storing but still continues the sync.
            service.onIndexSynced();
        } catch (IndexedAssetException e) {
            service.reportStep(22, 3, statusCode);
            // An IndexedAssetException supplies its own path through getDetail; other exceptions
            // fall back to the indexed path.
            this.service.currentPath = e.getDetail();
            this.service.handler.sendEmptyMessage(100);
            e.printStackTrace();
        } catch (Exception e) {
            service.reportStep(22, 3, statusCode);
            this.service.currentPath = "v0.2/mobile/asset/indexed/";
            this.service.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }

    }
}
