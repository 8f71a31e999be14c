/*
 * Asks the server for a device id by posting device details as a form and reading device_id from
 * the JSON reply. fetchDeviceId makes a fresh client with createHttpClient, fills the form with
 * buildRequestParams, sends it through executeRequest and shuts the client down afterwards. Every
 * failure is printed or logged and ends in a null id, never an exception, so callers must handle
 * null.
 */
package ly.count.android.api;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class DeviceIdFetcher {
	private static final String BASE_URL = "https://data.examplestudio.example/device/";

	private static String TAG = DeviceIdFetcher.class.getSimpleName();
	
	/**
	 * Each call makes a new client that the caller must shut down through its connection manager,
	 * as fetchDeviceId does. Connect and read waits are 10 seconds each, the socket buffer is 1
	 * MiB and form text is UTF-8.
	 */
	public static HttpClient createHttpClient() {
        Logger.log(TAG + "  getHttpClient() called");
        final HttpParams params = new BasicHttpParams();
        final int CONNECTION_TIMEOUT = 10000;
        final int SOCKET_TIMEOUT = 10000;
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(params, true);
        HttpConnectionParams.setSocketBufferSize(params, 1024 * 1024);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        HttpClient httpClient = new DefaultHttpClient(params);
        HttpClientParams.setCookiePolicy(httpClient.getParams(),CookiePolicy.BROWSER_COMPATIBILITY);

        Logger.log(TAG + ":  getHttpClient httpClient:" + httpClient);
        return httpClient;
    }
	
	/**
	 * Any exception from execute, such as a timeout or no network, is swallowed and yields null
	 * instead of a response.
	 */
	public static HttpResponse executeRequest(HttpClient httpClient, HttpPost httpPost) {
        HttpResponse httpResponse = null;
		try {
			httpResponse = httpClient.execute(httpPost);
		} catch (Exception e) {
			e.printStackTrace();
            Logger.log(TAG + " getHttpResponse case exception:");
		}
        Logger.log(TAG + " getHttpResponse httpResponse = " + httpResponse);
        return httpResponse;
    }
	
	/**
	 * The ten fields go in this fixed order. The imei is built by string joining, so a null imei
	 * becomes imei_null, while other values are passed unchanged.
	 */
	public static List buildRequestParams(DeviceInfo deviceInfo) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        final NameValuePair appKey = new BasicNameValuePair("app_key", deviceInfo.getAppKey());
        final NameValuePair imei = new BasicNameValuePair("imei", "imei_" + deviceInfo.getImei());
        final NameValuePair mac = new BasicNameValuePair("mac", deviceInfo.getMac());
        final NameValuePair udid = new BasicNameValuePair("udid", deviceInfo.getUdid());
        final NameValuePair os = new BasicNameValuePair("os", deviceInfo.getOs());
        final NameValuePair model = new BasicNameValuePair("model", deviceInfo.getModel());
        final NameValuePair source = new BasicNameValuePair("source", deviceInfo.getSource());
        final NameValuePair channel = new BasicNameValuePair("channel", deviceInfo.getChannel());
        final NameValuePair resolution = new BasicNameValuePair("resolution", deviceInfo.getResolution());
        final NameValuePair density = new BasicNameValuePair("density", deviceInfo.getDensity());

        params.add(appKey);
        params.add(imei);
        params.add(mac);
        params.add(udid);
        params.add(os);
        params.add(model);
        params.add(source);
        params.add(channel);
        params.add(resolution);
        params.add(density);

        return params;
    }

	public static String fetchDeviceId(DeviceInfo deviceInfo) {
		//first create http client
		HttpClient httpClient = createHttpClient();

        //build request params
        List<NameValuePair> httpParams = buildRequestParams(deviceInfo);

        HttpPost httpPost = new HttpPost();
        // the "pt.server" setting replaces the address, read when the request is made
        String server = System.getProperty("pt.server");
        // When the property is set, its value is joined directly to device/, so it must end with a
        // slash; otherwise the built-in address is used.
        httpPost.setURI(URI.create(server == null ? BASE_URL : server + "device/"));

		String device_id = null;
        
        //construct request
        try {
        	//Add request parameters
			httpPost.setEntity(new UrlEncodedFormEntity(httpParams, HTTP.UTF_8));

			//execute request
			HttpResponse httpResponse = executeRequest(httpClient, httpPost);
			
			// A null response, a non-200 status or a reply without device_id all leave the result
			// null; a missing key makes json.get throw, which is caught below.
			if (httpResponse != null) {
				int status_code = httpResponse.getStatusLine().getStatusCode();
				Logger.log(TAG + " request status_code:" + status_code + " ,login_url:" + httpPost.getURI());
				if (HttpStatus.SC_OK == status_code) {
					String response_string = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
					Logger.logTagged("udid","...........response_result:" + response_string);
					JSONObject json = new JSONObject(response_string);
					// toString accepts any JSON type, so a numeric id such as 42 comes back as the
					// text 42.
					device_id = json.get("device_id").toString();
					Logger.logTagged("udid","...........device_id:" + device_id);
				}
			}
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client made above never outlives this call.
			httpClient.getConnectionManager().shutdown();
		}
		
		return device_id;
	}
}
