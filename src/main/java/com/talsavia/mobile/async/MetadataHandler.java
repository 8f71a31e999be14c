/*
 * Turns the metadata response into per-game JSON kept in service.cachedGames, then calls
 * service.finishMetadata. When the mapping file already exists, only the ids listed in
 * service.metaUpdates are touched; otherwise the cache is filled from every parsed model. Failures
 * report step 26, set currentPath to the metadata path and post message 100 on service.handler.
 */
package com.talsavia.mobile.async;

import app.download.HallDebugLog;
import app.download.GiftParser;
import app.download.ResourcePaths;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talsavia.mobile.model.GameMetadata;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;

class MetadataHandler extends AsyncHttpResponseHandler {
    final ImageService service;

    MetadataHandler(ImageService service) {
        this.service = service;
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        error.printStackTrace();
        // Status 0 (no HTTP response) is code 1, and any other error status is code 2; code 3 is
        // used when a body can't be processed.
        if(statusCode == 0) {
            this.service.reportStep(26, 1, statusCode);
        } else {
            this.service.reportStep(26, 2, statusCode);
        }

        this.service.currentPath = "asset/metadata/";
        this.service.handler.sendEmptyMessage(100);
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try{
            HallDebugLog.info("SyncResource", "asyncMetas onSuccess:" + statusCode);

            if(statusCode == 200) {
                this.service.currentPath = "asset/metadata/";
                this.service.setProgress(1, 900);
                File mappingFile = new File(ImageService.basePath + ResourcePaths.mappingJson);
                Map models = GiftParser.parseModels(responseBody);
                ImageService.ItemBuilder builder = service.new ItemBuilder();
                int index;
                GameMetadata model;
                JSONArray array;
                // Incremental case: for each updated id, a model missing from the parsed map
                // removes that game from the cache, and a present model replaces it. The map is
                // looked up with the list element itself, while cachedGames is keyed by its String
                // form.
                if(mappingFile.exists()) {
                    for(index = 0; index < this.service.metaUpdates.size(); ++index) {
                        model = (GameMetadata)models.get(this.service.metaUpdates.get(index));
                        if(model == null) {
                            this.service.cachedGames.remove(String.valueOf(this.service.metaUpdates.get(index)));
                        } else {
                            this.service.cachedGames.put(String.valueOf(this.service.metaUpdates.get(index)), model.toJson(builder));
                        }
                    }
                } else {
                    // Full case: every model is converted first, then each JSON is stored under
                    // the string of its iid, so of two models with the same iid the later one
                    // wins.
                    array = new JSONArray();
                    Iterator iterator = models.values().iterator();

                    while(iterator.hasNext()) {
                        model = (GameMetadata)iterator.next();
                        array.put(model.toJson(builder));
                    }

                    for(index = 0; index < array.length(); ++index) {
                        this.service.cachedGames.put(String.valueOf(array.getJSONObject(index).getInt("iid")), array.getJSONObject(index));
                    }
                }
            }

            // Runs for any 2xx response that doesn't throw, even when nothing was parsed.
            service.finishMetadata();
        } catch (Exception e) {
            this.service.reportStep(26, 3, statusCode);
            this.service.currentPath = "asset/metadata/";
            this.service.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }

    }
}
