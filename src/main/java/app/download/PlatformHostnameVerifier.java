/*
 * Checks https host names by handing every call to the platform default verifier captured at class
 * load. The result therefore follows the default HttpsURLConnection had at that moment.
 */
package app.download;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class PlatformHostnameVerifier implements HostnameVerifier {
    /**
     * Read once when the class loads. A default verifier set later is not used.
     */
    private static final HostnameVerifier PLATFORM_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    final DownloadManager owner;

    PlatformHostnameVerifier(DownloadManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // Uses the platform's host name verification
        return PLATFORM_VERIFIER.verify(hostname, session);
    }
}
