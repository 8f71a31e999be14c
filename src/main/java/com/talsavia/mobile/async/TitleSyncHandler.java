/*
 * Title step of the sync. It parses CRLF-separated "id||title" lines into ImageService.titles,
 * writes the title and its mapped title time into any cached game record, then calls
 * onTitlesSynced. Failures record a stat under code 24 and send message 100.
 */
package com.talsavia.mobile.async;

import app.download.HallDebugLog;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobile.model.SyncKeys.sync_time;

import org.apache.http.Header;
import org.json.JSONObject;

class TitleSyncHandler extends AsyncHttpResponseHandler{
	 final ImageService imageService;
	 
	 TitleSyncHandler(ImageService imageService){
		  this.imageService = imageService;
	 }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error) {
        error.printStackTrace();
        if(statusCode == 0){
        	imageService.setSyncStat(24,1,statusCode);
        }else{
        	imageService.setSyncStat(24,2,statusCode);
        }
		// Only this step's failure path also moves progress, to 170, before falling back.
		imageService.setProgress(1,170);
		imageService.currentPath = "asset/indexes/";
    	imageService.handler.sendEmptyMessage(100);
    }

    /* (non-Javadoc)
     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers ,
            byte[] responseBody) {

        try {
        	  HallDebugLog.info("SyncResource", "asyncTitle onSuccess:"+statusCode);
            if (statusCode == 200) {
            	 HallDebugLog.info("SyncResource",
                         "onSuccess asyncTitle TimerMillis = "
                                 + ( System.currentTimeMillis() - imageService.startTime)
                                   /imageService.timeDivisor  );
                imageService.setProgress(1,600);
                // An empty body skips parsing and still calls onTitlesSynced, with no titles
                // added.
                String strResponseBody = new String(responseBody);
                if (!strResponseBody.equals("")) {
                   String lines[] = strResponseBody.split("\r\n");
                   for (int i = 0; i < lines.length; i++) {
                       // "12||Chess" stores "Chess" under "12". A line without "||" throws at
                       // titlex[1] and is recorded as kind 3.
                       String[] titlex = lines[i].split("\\|\\|");
                       if(imageService.cachedGames.get(titlex[0]) != null){
                           JSONObject json = imageService.cachedGames.get(titlex[0]) ;
                           json.put("title", titlex[1]);
                           // Mapping index 1 becomes the cached title time. An id missing from
                           // mapping throws here, but only when the id has a cached record.
                           json.put(sync_time.TitleUpdate.key(), imageService.mapping.get(titlex[0]).get(1));
                       }
                       imageService.titles.put(titlex[0], titlex[1]);
                      
                    }
                }
                HallDebugLog.info("SyncResource",
                        "asyncTitle TimerMillis = "
                                + ( System.currentTimeMillis() - imageService.startTime)
                                  /imageService.timeDivisor );
                // Only status 200 continues; any other success status does nothing further.
                imageService.onTitlesSynced();
            }
        } catch (Exception e) {
        	imageService.setSyncStat(24,3,statusCode);
        	// The exception path takes its folder from ApiUrls.indexesPrefix() rather than the
        	// literal path used in onFailure.
        	imageService.currentPath = ApiUrls.indexesPrefix();
			imageService.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }
    }
}
