package app.download;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Runs one GET through the helper's retry and calls exactly one of onSuccess or onFailed.
 */
final class GetRequestTask implements Runnable {
    final String url;
    final GiftCallback callback;
    GetRequestTask(String url, GiftCallback callback) {
        this.url = url;
        this.callback = callback;
    }
    @Override
    public void run() {
        String result = null;
        AppLogger.logDebug(AsyncHttpHelper.TAG + " requestResByType() type: requestUrl:" + url);
        HttpClient httpclient = AsyncHttpHelper.createHttpClient();
        HttpGet getRequest = new HttpGet(url);
        HttpResponse response = AsyncHttpHelper.executeGetWithRetry(httpclient,getRequest);
        if(response != null){
            int statusCode = response.getStatusLine().getStatusCode();
            AppLogger.logDebug(AsyncHttpHelper.TAG + " requestResByType() type: requestUrl:" + url
                    + " statusCode:" + statusCode);
            // Only a 200 response yields a result. A null response, any other status or a read
            // error ends in onFailed.
            if (HttpStatus.SC_OK == statusCode) {
                try {
                    // UTF-8 is used when the entity declares no charset.
                    result = EntityUtils.toString(response.getEntity(), "utf-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // the client is made for this request alone: its connections close with it
        httpclient.getConnectionManager().shutdown();

        if(result != null){
            callback.onSuccess(result);
        }else{
            AppLogger.logDebug(AsyncHttpHelper.TAG + " after retry next call failed....giftListener:"+callback);
            callback.onFailed();
        }
    }
}
