/*
 * Sends the gift-pack requests: pickup, code exchange, delete, installed report, one gift's
 * detail, and the server and user gift lists. Each method fetches the shared dispatcher from
 * Common, builds the URL through GiftUrls, and fires an asynchronous GET or POST via
 * AsyncHttpHelper. Each returns before the reply arrives. The reply goes to a callback object
 * built with this manager, the dispatcher and, where one exists, the gift id. POST bodies carry
 * only form fields the URL builders do not take: the installed flag, exchange code and token.
 */
package app.download;

import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.IEventDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GiftRequestManager {

    static final String TAG = GiftRequestManager.class.getSimpleName();

    /**
     * Created eagerly at class load, so getInstance normally returns this same object.
     */
    private static GiftRequestManager instance = new GiftRequestManager();

    /**
     * Synchronized so concurrent first calls cannot build two instances if the field were ever
     * null.
     */
    public static synchronized GiftRequestManager getInstance() {
        if (instance == null) {
            instance = new GiftRequestManager();
        }
        return instance;
    }

    /**
	 * 领取礼包
	 * @param giftId 
	 *            礼包id
	 * @param hasInstalled
	 *            是否已安装
	 * @param credential
	 *            用户凭证
	 * */
	public void postPickup(final int giftId, final int hasInstalled,
			final String credential,String token) {
		// Fetched fresh on each call and handed to the callback, which receives the server reply
		// later on another path.
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getPickupUrl(giftId, credential);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The int flag is sent as decimal text, e.g. 1 becomes "1"; the manager does not restrict
		// it to 0 or 1.
		params.add(new BasicNameValuePair("installed", String
				.valueOf(hasInstalled)));
		// Here the token travels in the form body, while the GET requests below pass it to the URL
		// builder instead.
		params.add(new BasicNameValuePair("_token", token));
		AsyncHttpHelper.postAsync(url, params, new GiftPickUpCallback(this,
				dispatcher, giftId));
	}

	/**
	 * 提交激活码
	 * @param giftId
	 *            礼包id
	 * @param installed
	 *            是否已安装
	 * @param giftCode
	 *            激活码
	 * @param credential
	 *            用户凭证
	 * */
	public void postExchange(final int giftId, final int installed, final String giftCode,
			final String credential, String token) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getExchangeUrl(giftId, credential);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("installed", String
				.valueOf(installed)));
		params.add(new BasicNameValuePair("exchangecode", giftCode));
		params.add(new BasicNameValuePair("_token", token));
		// The callback also keeps the submitted code, so the reply can be matched to the code the
		// user entered.
		AsyncHttpHelper.postAsync(url, params, new GiftExchangeCallback(this,
				dispatcher, giftId, giftCode));
	}

	/**
	 * 礼包删除
	 * 
	 * @param giftId
	 *            礼包id
	 * @param credential
	 *            用户凭证
	 * */
	public void postDelete(final int giftId, final String credential) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getDeleteUrl(giftId, credential);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The body is empty; the gift id and credential reach the server only through the URL.
		AsyncHttpHelper.postAsync(url, params, new GiftDeleteCallback(this,
				dispatcher, giftId));
	}

	/**
	 * 用户礼包详情获取
	 * 
	 * @param giftId
	 *            礼包id
	 * @param credential
	 *            用户凭证
	 * @param token
	 *            token
	 * */
	public void requestUserGiftDetail(final int giftId, final String credential,
			final String token) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getUserGiftDetailUrl(giftId, credential,token);
		// Unlike the POST methods, nothing goes in a body: id, credential and token are all baked
		// into the URL.
		AsyncHttpHelper.getAsync(url,new GiftContentCallback(this,dispatcher,giftId));
	}

	/**
	 * 获取服务器礼包列表
	 * 
	 * @param credential
	 *            用户凭证
	 * */
	public void requestServerGiftList(String credential,String token) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getServerGiftListUrl(credential,token);
		// No gift id is involved, so the callback gets only the manager and dispatcher.
		AsyncHttpHelper.getAsync(url,new ServerGiftListCallback(this,dispatcher));
	}

	/**
	 * 提交app已安装报告
	 * 
	 * @param giftId
	 *            礼包id
	 * @param credential
	 *            用户凭证
	 * */
	public void requestInstalledReport(final int giftId, String credential) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getInstalledReportUrl(giftId, credential);
		// An empty form list is still passed, because postAsync takes a parameter list.
		AsyncHttpHelper.postAsync(url, new ArrayList<NameValuePair>(),new GiftAppInstalledCallback(this, dispatcher));
	}

	/**
	 * 获取用户礼包列表
	 * 
	 * @param credential
	 *            用户凭证
	 * */
	public void requestUserGiftList(String credential,String token) {
		IEventDispatcher dispatcher = Common.getCommonDispatcher();
		String url = GiftUrls.getUserGiftListUrl(credential,token);
		// Same shape as the server list request, but built from the user-list URL and handled by
		// its own callback.
		AsyncHttpHelper.getAsync(url,new UserGiftListCallback(this, dispatcher));
	}
}
