/*
 * Looks up the transfer task for a code and requests its item resource from the server. It passes
 * itself to the response handler, which can then reach the code and the download item.
 */
package app.download;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.talsavia.mobile.model.ApiUrls;
import com.talsavia.mobile.model.TransferTask;

/**
 * Requests the item's resource info from the server for a download that has no url.
 */
final class ItemFetchTask implements Runnable {

    final String code;

    final DownloadItem itemInfo;

    ItemFetchTask(String code, DownloadItem itemInfo) {
        this.code = code;
        this.itemInfo = itemInfo;
    }

    @Override
    public void run() {
        TransferTask task = MappingRepository.findPackageByCode(code);
        // An unknown code sends no request, and nothing is reported.
        if (task != null) {
            String token = FileUtils.readFile("/data/data/com.talsavia.mobilehd/man/token");
            AsyncHttpClient httpClient = new AsyncHttpClient();
            // Each request is retried up to 3 times with a 10-second timeout.
            httpClient.setMaxRetriesAndTimeout(3, 10000);
            String url = ApiUrls.getApiHost() + "resource/item/" + task.getIid() + "/?_token=" + token;
            // the token is left out of the log
            Log.e(DownloadFacade.TAG, "...........run here url:" + url.substring(0, url.indexOf("?_token=")));
            // The request runs asynchronously, and run returns before any response arrives.
            httpClient.get(url, new ItemResponseHandler(this));
        }
    }
}
