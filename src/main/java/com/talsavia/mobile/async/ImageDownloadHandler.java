/*
 * Handles one icon download for ImageService. A 200 response is written to the icon directory
 * under the MD5 text of the URL key plus the extension. Success and failure both advance the
 * service's shared image progress. When the request ends either way, the service's handler gets
 * message 2.
 */
package com.talsavia.mobile.async;

import app.download.Md5Hash;
import app.download.ResourcePaths;

import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

class ImageDownloadHandler  extends BinaryHttpResponseHandler{

	final ImageService imageService;
	 final String urlKey;
	 final String extension;

	
	ImageDownloadHandler(ImageService imageService, String urlKey, String extension) {
		this.imageService = imageService;
		this.urlKey = urlKey;
		this.extension = extension;
	 }


	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)  {
		// Progress grows by 5 only while it is below 150, so it stops at 150: 145 becomes 150, and
		// later calls leave it there. A failure counts toward progress just as a success does.
		if(imageService.imageProgress < 150){
			 imageService.imageProgress = imageService.imageProgress+5;
			 imageService.setProgress(1,imageService.imageProgress);
	 	}
	}

	@Override
	public void onFinish() {
		// onFinish follows either outcome, so message 2 is sent once per request.
		imageService.handler.sendEmptyMessage(2);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
		 
        // Any other success status writes nothing and leaves progress unchanged.
        if (statusCode == 200) {
        	 if(imageService.imageProgress < 150){
        		 imageService.imageProgress = imageService.imageProgress+5;
        		 imageService.setProgress(1,imageService.imageProgress);
        	 }
        	 
            // file name is the hash of the key plus the extension
            File file = new File(ImageService.basePath + ResourcePaths.iconDir, Md5Hash.md5Text(urlKey)
                    + extension);
            FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				try {
					fos.write(binaryData);
					fos.flush();
				} finally {
					// Closing in finally releases the stream even if write or flush fails; those
					// errors are only printed.
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }
	 

}
