/*
 * Completes a download record from the item endpoint's JSON. onSuccess copies the url, sign, title
 * and sizes onto the task's item and enqueues it. A missing url or a failed request only logs, and
 * the item stays unqueued.
 */
package app.download;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * Handles the resource/item/<iid>/ answer that ItemFetchTask asks for a download record with no
 * url: the item takes the server's url, sign, title and sizes, and is queued as DownloadFacade.download would
 * queue it.
 */
final class ItemResponseHandler extends AsyncHttpResponseHandler {
	private final ItemFetchTask task;

	ItemResponseHandler(ItemFetchTask task) {
		this.task = task;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		DownloadInfo info = DownloadInfo.fromJson(new String(responseBody));
		String url = info.getUrl();
		if (url == null) {
			TaggedLog.log(DownloadFacade.TAG + " item " + task.code + " has no url");
			return;
		}
		DownloadItem item = task.itemInfo;
		// The suffix goes only on the item's url; the extension tests below use the bare url, so
		// e.g. ".../g.apk" still matches ".apk".
		item.setUrl(url + "?r=1");
		// The temporary file name is <code>!!<version>.<ext>.tmp. A url with neither extension
		// leaves the file name as it was.
		if (url.endsWith(".apk")) {
			item.setFileName(item.getCode() + "!!" + item.getVersion() + ".apk.tmp");
		} else if (url.endsWith(".ptk")) {
			item.setFileName(item.getCode() + "!!" + item.getVersion() + ".ptk.tmp");
		}
		item.setSign(info.getSign());
		item.setTitle(info.getTitle());
		// with a url every field was read, and rawfilesize is a long's decimal string
		item.setRawFileSize(Long.parseLong(info.getRawFileSize()));
		// filesize_s may be a size text such as "1.2 MB"; the record's size stays then
		if (info.getFileSize().matches("\\d+"))
			item.setTotalSize(Long.parseLong(info.getFileSize()));
		DownloadManager.getInstance().enqueueDownload(item);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		TaggedLog.log(DownloadFacade.TAG + " item " + task.code + " request failed: " + statusCode);
	}
}
