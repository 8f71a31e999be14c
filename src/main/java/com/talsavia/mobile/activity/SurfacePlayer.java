/*
 * Plays the intent's url on a SurfaceView. The MediaPlayer lives only as long as the surface:
 * surfaceCreated makes it and sets its source, a separate thread prepares it, and surfaceDestroyed
 * releases it and clears the field. The helper objects are built with this activity and share its
 * package-private fields.
 */
package com.talsavia.mobile.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import app.download.DisplayInfo;

/**
 * Full-screen player of the "url" extra. The player is made when the surface exists and prepared
 * off the UI thread (VideoPrepareTask); the helpers in this package do the rest.
 */
public class SurfacePlayer extends Activity implements SurfaceHolder.Callback {
	boolean firstPrepare = true;
	AnimationSet animationSet;
	Animation animation;
	ImageView loadingView;
	ImageView pauseView;
	MediaPlayer mediaPlayer;
	String iid;
	String title;
	/**
	 * Read only by surfaceCreated, as the data source.
	 */
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(res("surfaceplayer_layout", "layout"));

		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");

		loadingView = (ImageView) findViewById(res("img_loading", "id"));
		pauseView = (ImageView) findViewById(res("dialog", "id"));
		// Each image comes in a 1080 and a 720 variant; DisplayInfo decides which.
		boolean large = DisplayInfo.isLargeScreen(this);
		loadingView.setImageResource(res(large ? "pt_video1080" : "pt_video720", "drawable"));
		pauseView.setImageResource(res(large ? "video_pause_1080" : "video_pause_720", "drawable"));
		animationSet = new AnimationSet(true);
		animation = new AlphaAnimation(1f, 0f); // the loading image fades out once, when prepared
		animation.setDuration(500);

		SurfaceView surfaceView = (SurfaceView) findViewById(res("surface_view", "id"));
		// No player exists until the holder reports a surface.
		surfaceView.getHolder().addCallback(this);
		surfaceView.setOnTouchListener(new PlayerTouchListener(this));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player each time, since surfaceDestroyed releases the previous one.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setDisplay(holder);
		mediaPlayer.setOnPreparedListener(new PlayerPreparedListener(this));
		try {
			mediaPlayer.setDataSource(url);
		} catch (Exception e) {
			Log.e("SurfacePlayer", "cannot play " + url, e);
			// A source that cannot be set closes the activity before any prepare thread starts.
			finish();
			return;
		}
		new Thread(new VideoPrepareTask(this)).start();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the field after release lets a later surfaceCreated start fresh and makes a
		// second destroy do nothing.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private int res(String name, String type) {
		return getResources().getIdentifier(name, type, getPackageName());
	}
}
