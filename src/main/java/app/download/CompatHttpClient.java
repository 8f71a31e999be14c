/*
 * A DefaultHttpClient subclass that adds no behaviour. Both constructors pass straight through,
 * and the no-argument one uses the library's default parameters.
 */
package app.download;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/**
 * The Apache client DownloadManager uses for its URL check.
 */
public class CompatHttpClient extends DefaultHttpClient {
	public CompatHttpClient() {
		super();
	}

	public CompatHttpClient(HttpParams params) {
		super(params);
	}
}
