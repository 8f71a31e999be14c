package com.talsavia.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.mobads.SplashAd;
import com.talsavia.mobilehd.MainActivity;

import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The launcher: the splash layout with the splash ad, a timer and a skip button. The timer, the
 * skip button and the ad callback all call goToMain, from different threads; only the first opens
 * the main screen.
 */
public class SplashMainActivity extends Activity {
	private static final long SPLASH_TIME = 3000;
	private final AtomicBoolean mainStarted = new AtomicBoolean(false);
	private final Timer timer = new Timer(true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(res("splash", "layout"));

		findViewById(res("jumpSplash", "id")).setOnClickListener(new JumpAdClickListener(this));
		new SplashAd(this, (ViewGroup) findViewById(res("adsRl", "id")), new SplashAdCallback(this), "", true);
		timer.schedule(new SplashTimerTask(this), SPLASH_TIME);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	void goToMain() {
		if (!mainStarted.compareAndSet(false, true)) {
			return;
		}
		timer.cancel();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SplashMainActivity.this, MainActivity.class);
				// the launch extras ("startSource", "extra") are read by Common from MainActivity's intent
				intent.putExtras(getIntent());
				startActivity(intent);
				finish();
			}
		});
	}

	private int res(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
