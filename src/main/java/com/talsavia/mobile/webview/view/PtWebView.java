/*
 * Full-screen activity that loads the url from the "web_url" extra in a JavaScript-enabled
 * WebView. An animated loading image covers the page until PtWebViewChromeClient sees 100%
 * progress and hides it. Layout, views and drawables are looked up by name at runtime through
 * getIdentifier. The back key steps through web history. Arrow keys go to WebViewKeyListener,
 * which keeps its state in the static pendingKeyCode.
 */
package com.talsavia.mobile.webview.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import app.download.DisplayInfo;
import app.download.PtWebViewClient;
import app.download.WebViewLog;

import com.talsavia.mobile.PtApplication;

public class PtWebView extends Activity {
	private final static String TAG = PtWebView.class.getSimpleName();
	private Handler handler = new Handler();
	WebView webView;
	ImageView loadingView;
	ImageView loadingBackground;
	String appId;
	private String webUrl = null;
	private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
	private int windowFlags = 0;
	private AnimationSet  loadingAnimationSet;
	private Animation loadingAnimation;
	/**
	 * This field is static, so all instances share it and it outlives a single activity. 0 means
	 * no arrow key is pending. WebViewKeyListener both reads and writes it.
	 */
	static int pendingKeyCode = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout is resolved against this package, but the ids and drawables below use appId.
		// They resolve only if PtApplication.getAppId() names the package that holds them, since
		// getIdentifier returns 0 for a name it can't find.
		this.setContentView(getResources().getIdentifier("pt_web_view_layout", "layout", this.getPackageName()));
		Log.i(TAG, "onCreate...");
		appId = PtApplication.getAppId();
		loadingAnimationSet = new AnimationSet(true);
        loadingAnimation = AnimationUtils.loadAnimation(this, getResources().getIdentifier("pt_web_view_anim", "anim", appId));
        
        loadingView = (ImageView)findViewById(getResources().getIdentifier("pt_loading_anim_View","id",appId));
        loadingBackground = (ImageView)findViewById(getResources().getIdentifier("pt_loading_bk_View","id",appId));
        
        // Large screens use the 1080 drawables and other screens use the 720 ones.
        if(DisplayInfo.isLargeScreen(this)) {
			loadingView.setBackgroundResource(getResources().getIdentifier("pt_loading_force_1080", "drawable", appId));
			loadingBackground.setBackgroundResource(getResources().getIdentifier("pt_loading_bk_1080", "drawable", appId));
		}else {
			loadingView.setBackgroundResource(getResources().getIdentifier("pt_loading_force_720", "drawable", appId));
			loadingBackground.setBackgroundResource(getResources().getIdentifier("pt_loading_bk_720", "drawable", appId));
		}

        loadingAnimationSet.addAnimation(loadingAnimation);
        loadingView.startAnimation(loadingAnimationSet);
		
		
		webView = (WebView)findViewById(getResources().getIdentifier("pt_web_view_id","id", this.getPackageName()));
		webUrl = this.getIntent().getStringExtra("web_url");
		WebViewLog.logTagged(TAG + " web_url:" + webUrl);
		Log.d(TAG, "open url " + webUrl);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// JavaScript is needed because WebViewKeyListener drives the page through javascript:
		// urls. Disabling the app cache and clearing the cache, form data and history means each
		// open starts fresh. canGoBack stays false until the user navigates within the page.
		webSettings.setAppCacheEnabled(false);
		
		webView.clearCache(true);
		webView.clearFormData();
		webView.clearHistory();
		
		webView.setWebChromeClient(new PtWebViewChromeClient(this));
		webView.setOnKeyListener(new WebViewKeyListener(this));
		// webUrl is null when the activity is started without the extra. The system property
		// "pt.server" is then used, or its built-in default.
		if(webUrl != null) {
			webView.loadUrl(webUrl);
		}else {
			webView.loadUrl(System.getProperty("pt.server", "http://www.webhome.example/"));
		}
		
		webView.setWebViewClient(new PtWebViewClient(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The client is detached before destroy so it gets no callbacks during teardown.
		webView.setWebViewClient(null);
		webView.destroy();
		webView = null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With history, back goes one page back and consumes the event. Otherwise the default
		// handling runs, which finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else {
			return super.onKeyDown(keyCode,event);
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}
}
