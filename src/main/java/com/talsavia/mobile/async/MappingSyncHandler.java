/*
 * Mapping step of the sync. It parses the response into ImageService.mapping, loads cached game
 * records from the file, and puts each mapped id into the title, thumb or meta update sets when
 * the server's time is newer than the cache. It then saves the response headers and calls
 * onMappingSynced. A 304 goes straight to onMappingSynced; any other failure records a stat under
 * code 23 and sends message 100.
 */
package com.talsavia.mobile.async;

import app.download.MappingCacheException;
import app.download.HallDebugLog;
import app.download.MappingFiles;
import app.download.SyncSettings;

import com.loopj.android.http.BinaryHttpResponseHandler;
import com.talsavia.mobile.model.SyncKeys.sync_time;

import java.io.File;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

class MappingSyncHandler extends BinaryHttpResponseHandler {

	final ImageService imageService;
    final File file;
    
    /**
     * The allowed content types go to the binary handler, which accepts only responses of those
     * types.
     */
    MappingSyncHandler(ImageService imageService,String[] allowedContentTypes ,File file)
    {
    	super(allowedContentTypes);
    	this.imageService = imageService;
        this.file = file;

    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
            byte[] responseBody, Throwable error) {
        
    	HallDebugLog.info("SyncResource", "asyncMapping onFailure:"+statusCode);
        error.printStackTrace();
        // A 304 reaches onFailure but means the mapping is unchanged, so the sync carries on with
        // nothing parsed.
        if (statusCode == 304) {
        	HallDebugLog.debug("Mapping data Not Modified");
        	imageService.onMappingSynced();
        } else {
        	// Status 0 is recorded as kind 1 and any other status as kind 2; kind 3 is used for
        	// exceptions in onSuccess.
        	if(statusCode == 0){
            	imageService.setSyncStat(23,1,statusCode);
            }else{
            	imageService.setSyncStat(23,2,statusCode);
            }
        	// currentPath is set before message 100 is sent, so the handler sees it when it
        	// processes that message.
        	imageService.currentPath = "asset/mapped/";
        	imageService.handler.sendEmptyMessage(100);
        }

    }

    /* (non-Javadoc)
     * @see com.loopj.android.http.AsyncHttpResponseHandler#onSuccess(int, org.apache.http.Header[], byte[])
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers,
            byte[] responseBody) {

        try {
        	 HallDebugLog.info("SyncResource", "asyncMapping onSuccess:"+statusCode);
            if (statusCode == 200){
            	// Only status 200 is processed; any other success status neither continues the
            	// sync nor sends message 100.
            	imageService.setProgress(1,500);
            	MappingFiles.parseMapping(
                        responseBody, imageService.mapping);
                if (file.exists()) {
                    // An unreadable cache file is deleted and the sync continues; ids that did not
                    // load are treated below as new.
                    try {
						MappingFiles.readCache(
                                file, imageService.cachedGames);
					} catch (MappingCacheException e) {
						// delete the unreadable mapping file
						file.delete();
					}
                    // Cached games that are no longer in the new mapping are dropped.
                    imageService.cachedGames.keySet().retainAll(imageService.mapping.keySet());
                }
                // find updated and new games
                for(List entry : imageService.mapping.values()){
                	Long id = (Long) entry.get(0), cachedTime ;
                	// cachedGames is keyed by the id's decimal string, while the entry holds the
                	// id as a Long.
                	JSONObject json = imageService.cachedGames.get(String.valueOf(id));
                	if(json != null){
                		cachedTime = json
                				.getLong(sync_time.TitleUpdate
                						.key());
                		if (cachedTime < (Long) entry.get(1)) {
                			imageService.titleUpdates.add(id.intValue());
                		}
                		cachedTime = json
                				.getLong(sync_time.ThumbUpdate
                						.key());
                		if (cachedTime < (Long) entry.get(2)) {
                			imageService.thumbUpdates.add(id.intValue());
                		}
                		cachedTime = json
                				.getLong(sync_time.MetaUpdate
                						.key());
                		if (cachedTime < (Long) entry.get(3)) {
                			imageService.metaUpdates.add(id.intValue());
                		}
                	}else{
                		imageService.titleUpdates.add(id.intValue());
                		imageService.thumbUpdates.add(id.intValue());
                		imageService.metaUpdates.add(id.intValue());
                	}
                }
                // Headers are saved only after the update sets are built, so an exception above
                // leaves the saved headers untouched.
                SyncSettings.saveHeaders(imageService, "sync_settings","asset/mapped/", headers);
                imageService.onMappingSynced();
            }
        }catch (Exception e) {
            imageService.setSyncStat(23,3,statusCode);
            imageService.currentPath = "asset/mapped/";
			imageService.handler.sendEmptyMessage(100);
            e.printStackTrace();
        }
    }
 
}
