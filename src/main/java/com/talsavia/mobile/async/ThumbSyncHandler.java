/*
 * Thumbnail step of the sync. The response holds CRLF-separated lines of "id||url||offset||fourth
 * field". Each id's offset and URL are recorded, chosen lines are queued, and any cached game
 * record gets its thumbnail fields. Queued lines go to downloadThumbs; if none are queued,
 * onThumbsSynced runs instead. Failures record a stat under code 25 and send message 100.
 */
package com.talsavia.mobile.async;

import app.download.HallDebugLog;
import app.download.ResourcePaths;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talsavia.mobile.model.SyncKeys.sync_time;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

class ThumbSyncHandler extends AsyncHttpResponseHandler{
    final ImageService imageService;

    ThumbSyncHandler(ImageService imageService)
    {
    	this.imageService = imageService;
    }
	  
    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error) {
        error.printStackTrace();
        // As in the other handlers, status 0 is recorded as kind 1 and any other status as kind 2.
        if(statusCode == 0){
        	imageService.setSyncStat(25,1,statusCode);
        }else{
        	imageService.setSyncStat(25,2,statusCode);
        }
        imageService.currentPath = "asset/thumbx/";
        imageService.handler.sendEmptyMessage(100);
    }
    /* (non-Javadoc)
     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers ,
            byte[] responseBody) {

        try {
        	  HallDebugLog.info("SyncResource", "asyncThumbs onSuccess:"+statusCode);
            if (statusCode == 200) {
            	imageService.setProgress(1,700);
                String strResponseBody = new String(responseBody);
                // An empty body skips parsing, but the step still moves on to onThumbsSynced.
                if (!strResponseBody.equals("")) {
                    // new String uses the platform default charset. A line such as
                    // "12||a/12.png||0||5" maps id 12 to offset "0" and URL "a/12.png". A line
                    // with fewer fields throws, and the catch below records kind 3.
                    String lines[] = strResponseBody.split("\r\n");
                     for (int i = 0; i < lines.length; i++) {
                        String[] thumbx = lines[i].split("\\|\\|");
	                     imageService.thumbOffsets.put(thumbx[0], thumbx[2]);
	                     imageService.thumbUrls.put(thumbx[0], thumbx[1]);
	                     if (ImageService.filterThumbs) {
	                         // With filterThumbs on, a fourth field of 5 queues the line, while 3
	                         // deletes any stored thumbnail file for that id instead. A
	                         // non-numeric field throws NumberFormatException and is recorded as
	                         // kind 3.
	                         if (Integer.valueOf(thumbx[3]) >= 4) {
	                            imageService.pendingThumbs.add(lines[i]);
	                         } else {
	                        	 // otherwise remove the stored thumbnail
	                             File thumbFile = new File(ImageService.basePath + ResourcePaths.thumbsDir
	                                     + thumbx[0] + "." + ImageService.thumbExtension);
	                             if (thumbFile.exists()) {
	                                 thumbFile.delete();
	                             }
	                         }
                        } else {
                            imageService.pendingThumbs.add(lines[i]);
                        }
	                     // A cached record gets the local thumbnail path basePath + thumbsDir + id
	                     // + "." + thumbExtension, plus the offset, the URL and mapping index 2 as
	                     // its thumb time. An id missing from mapping throws here and is recorded
	                     // as kind 3.
	                     if(imageService.cachedGames.get(thumbx[0]) != null){
		                      JSONObject json = imageService.cachedGames.get(thumbx[0]) ;
	                          json.put("thumb", ImageService.basePath + ResourcePaths.thumbsDir
	                                + thumbx[0] + "." + ImageService.thumbExtension);
	                          json.put("thumboffset", thumbx[2]);
	                          json.put("thumburl", thumbx[1]);
	                          json.put(sync_time.ThumbUpdate.key(), imageService.mapping.get(thumbx[0]).get(2));
	                      }
                    }

                } 
                // Logs the elapsed time since startTime, in milliseconds divided by timeDivisor.
                HallDebugLog.info("SyncResource",
                        "asyncThumbs TimerMillis = "
                                + ( System.currentTimeMillis() - imageService.startTime)
                                  /imageService.timeDivisor );
                if(imageService.pendingThumbs.size() >0){
	            	imageService.downloadThumbs(imageService.pendingThumbs);
                }else{
                	 imageService.onThumbsSynced();
                }
            }else{
            	// Unlike the mapping step, a non-200 success status here is recorded as an HTTP
            	// error of kind 2.
            	imageService.setSyncStat(25,2,statusCode);
            	imageService.currentPath = "asset/thumbx/";
            	imageService.handler.sendEmptyMessage(100);
            }
        }catch (Exception e) {
            imageService.setSyncStat(25,3,statusCode);
            imageService.currentPath = "asset/thumbx/";
            imageService.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }
    }

}
