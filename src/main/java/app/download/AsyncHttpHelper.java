/*
 * Runs HTTP GET and POST requests off the calling thread and repeats any attempt that yields no
 * response. getAsync and postAsync start a new thread with GetRequestTask or PostRequestTask. The
 * package-level executeGetWithRetry and executePostWithRetry expose the retry loops, which call
 * BaseHttpHelper.execute and treat its null result as failure. createHttpClient builds an
 * independent client with fixed timeouts for each caller.
 */
package app.download;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

public class AsyncHttpHelper extends BaseHttpHelper {

	static final String TAG = AsyncHttpHelper.class.getSimpleName();


	/**
	 * Starts a new thread for each request and returns at once.
	 */
	public static void getAsync(final String url,final GiftCallback callback) {
		// Every call starts another thread without a pool or limit. The callback goes to the task,
		// and this method never calls it.
		new Thread(new GetRequestTask(url,callback)).start();

	}

	public static void postAsync(final String url,
								 final List<NameValuePair> params,final GiftCallback callback) {
		// The params list is handed to the task as given, not copied here.
		new Thread(new PostRequestTask(url,params,callback)).start();
	}


	/**
	 * One attempt plus up to 3 retries 500 ms apart, so at most 4 requests and about 1.5 s of
	 * waiting. Only a null response triggers a retry, and null is returned if every attempt fails.
	 */
	private static HttpResponse requestGetWithRetry(HttpClient httpClient,HttpGet httpGet){
		HttpResponse httpResponse = null;
		httpResponse = execute(httpClient,httpGet);
		AppLogger.logDebug(TAG+" requestGetResponse ......................httpResponse.......(null == httpResponse)?:" +(null == httpResponse) );
		int retry = 0;
		final int MAX_RETRY = 3;
		// An error status still counts as a response and is returned at once. Only a missing
		// response loops.
		while ((retry<MAX_RETRY) && (null == httpResponse)) {
			AppLogger.logDebug(TAG+" requestGetResponse ......................retry::"+retry);
			try {
				final int SLEEP_MILLIS = 500;
				Thread.sleep(SLEEP_MILLIS);
			} catch (InterruptedException e) {
				// An interrupted sleep is logged and the retry still runs.
				e.printStackTrace();
			}
			httpResponse = execute(httpClient,httpGet);
			// The counter rises after each extra attempt, so with MAX_RETRY 3 the loop makes
			// attempts two, three and four.
			retry++;
		}

		return httpResponse;
	}



	/**
	 * Same rule as the GET variant: up to 4 attempts 500 ms apart, with null returned if all fail.
	 */
	private static HttpResponse requestPostWithRetry(HttpClient httpClient,HttpPost httpPost){
		HttpResponse httpResponse = null;
		// The first attempt runs with no delay, as in the GET variant.
		httpResponse = execute(httpClient,httpPost);

		int retry = 0;
		final int MAX_RETRY = 3;
		while ((retry<MAX_RETRY) && (null == httpResponse)) {
			try {
				final int SLEEP_MILLIS = 500;
				Thread.sleep(SLEEP_MILLIS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			httpResponse = execute(httpClient,httpPost);
			retry++;
		}

		return httpResponse;
	}

	// package access to the retrying requests for the request tasks
	static HttpResponse executeGetWithRetry(HttpClient httpClient,HttpGet httpGet){
		// Adds no behaviour: it only widens access to the private loop.
		return requestGetWithRetry(httpClient,httpGet);
	}

	static HttpResponse executePostWithRetry(HttpClient httpClient,HttpPost httpPost){
		return requestPostWithRetry(httpClient,httpPost);
	}


	/**
	 * Each call builds a new client with UTF-8 content and a 1 MiB socket buffer.
	 */
	public static HttpClient createHttpClient() {
		BasicHttpParams params = new BasicHttpParams();

		// connection and socket timeout of 10 seconds
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		// Turns off Nagle's algorithm, so small requests go out without waiting to be coalesced.
		HttpConnectionParams.setTcpNoDelay(params, true);
		final int socketBufferSize = 1024 * 1024;
		HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
		HttpProtocolParams.setContentCharset(params, "UTF-8");

		// Each DefaultHttpClient has its own connection manager and cookie store, so clients from
		// separate calls share neither connections nor cookies.
		HttpClient client = new DefaultHttpClient(params);
		// Cookies are handled under the "compatibility" policy.
		HttpClientParams.setCookiePolicy(client.getParams(), "compatibility");
		return client;
	}




}
