/*
 * Wraps HttpClient.execute so that any failure becomes a null result. The retry loops in
 * AsyncHttpHelper rely on that null as their only failure signal.
 */
package app.download;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class BaseHttpHelper {
    private static final String TAG = BaseHttpHelper.class.getName();

    /**
     * Returns null when execute throws. The exception is logged and not rethrown, so callers must
     * check for null.
     */
    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request) {
        HttpResponse response = null;
        try {
            response = httpClient.execute(request);
        } catch (Exception e) {
            e.printStackTrace();
            HallDebugLog.debug(TAG + " getHttpResponse ocure exception:");
        }
        // This line runs on both paths, so a failure is logged with response = null.
        HallDebugLog.debug(TAG + " getHttpResponse httpResponse = " + response);

        return response;

    }
}
