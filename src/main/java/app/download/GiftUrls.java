/*
 * Each builder joins GiftApi's host and base path, an optional gift id and action segment, and the
 * query, then logs the result through withoutQuery. The gift id is written as a decimal path
 * segment. For example, getPickupUrl(7, "abc") returns host + basePath + "7/pick/?credential=abc"
 * and logs only host + basePath + "7/pick/". The list builders put no id in the path: the server
 * list uses the base path itself and the user list adds "owned/".
 */
package app.download;

/**
 * Builds request URLs by appending the credential and token to the query as given. Log lines only
 * ever carry the part before the query.
 */
public class GiftUrls {

    public static final String TAG = GiftUrls.class.getSimpleName();

	public static String getPickupUrl(int giftId, String credential) {
		String url = GiftApi.getHost() + GiftApi.basePath + giftId
				+ "/pick/?credential=" + credential;
		AppLogger.logDebug(TAG + " getPickup url:" + withoutQuery(url));
		return url;
	}

	public static String getUserGiftDetailUrl(int giftId, String credential,
			String token) {
		// The token parameter is named "_token", with a leading underscore, in every builder that
		// sends one.
		String url = GiftApi.getHost() + GiftApi.basePath + giftId + "/?"
				+ "credential=" + credential + "&" + "_token=" + token;
		AppLogger.logDebug(TAG + " getUserGiftDetail url:" + withoutQuery(url));
		return url;
	}
	/**
	 * Unlike the other builders, a null credential becomes empty here. Otherwise string
	 * concatenation would send the text "null".
	 */
	public static String getServerGiftListUrl(String credential,
			String token) {
		if(null == credential){
			credential="";
		}
		String url = GiftApi.getHost() + GiftApi.basePath + "?" + "credential="
				+ credential + "&" + "_token=" + token;
		// Same logging rule as the other builders: only the path is logged.
		AppLogger.logDebug(TAG + " getServerGiftList url:" + withoutQuery(url));
		return url;
	}

	public static String getDeleteUrl(int giftId, String credential) {
		String url = GiftApi.getHost() + GiftApi.basePath + giftId
				+ "/delete/?credential=" + credential;
		AppLogger.logDebug(TAG + " getDelete url:" + withoutQuery(url));
		return url;
	}

	public static String getInstalledReportUrl(int giftId, String credential) {
		String url = GiftApi.getHost() + GiftApi.basePath + giftId
				+ "/installed/?credential=" + credential;
		AppLogger.logDebug(TAG + " getInstalledReport url:" + withoutQuery(url));
		return url;
	}

	public static String getExchangeUrl(int giftId, String credential) {
		String url = GiftApi.getHost() + GiftApi.basePath + giftId
				+ "/exchange/?credential=" + credential;
		AppLogger.logDebug(TAG + " getExchange url:" + withoutQuery(url));
		return url;
	}

	public static String getUserGiftListUrl(String credential, String token) {
		// Differs from getServerGiftListUrl only in the "owned/" segment and in keeping a null
		// credential as is.
		String url = GiftApi.getHost() + GiftApi.basePath + "owned/?" + "credential="
				+ credential + "&" + "_token=" + token;
		AppLogger.logDebug(TAG + " getUserGiftList url:" + withoutQuery(url));
		return url;
	}

	// Drops the query string so credentials and tokens stay out of the log
	private static String withoutQuery(String url) {
		// The cut is at the first '?', so "h/p/7/?credential=x&_token=y" logs as "h/p/7/"; a URL
		// without a query is logged whole.
		int queryStart = url.indexOf('?');
		return queryStart >= 0 ? url.substring(0, queryStart) : url;
	}
}
