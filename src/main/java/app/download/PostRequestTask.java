package app.download;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Posts params as a UTF-8 url-encoded form through the helper's retry. Exactly one of onSuccess or
 * onFailed is called.
 */
final class PostRequestTask implements Runnable{
    final String url;
    final List params;
    final GiftCallback callback;
    PostRequestTask(String url,List params,GiftCallback callback) {
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        String result = null;
        AppLogger.logDebug(AsyncHttpHelper.TAG + " requestResByType() type: requestUrl:" + url);
        HttpClient httpclient = AsyncHttpHelper.createHttpClient();
        HttpPost postRequest = new HttpPost(url);
        // If the encoding is rejected, the request is still sent, but without a body.
        try {
            postRequest.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpResponse response = AsyncHttpHelper.executePostWithRetry(httpclient, postRequest);
        if(response != null){
            int statusCode = response.getStatusLine().getStatusCode();
            AppLogger.logDebug(AsyncHttpHelper.TAG + " requestResByType() type: requestUrl:" + url
                    + " statusCode:" + statusCode);
            // Only a 200 response yields a result. A null response, any other status or a read
            // error ends in onFailed.
            if (HttpStatus.SC_OK == statusCode) {
                try {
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
            callback.onFailed();
        }
    }
  }
