/*
 * Touch handler for SurfacePlayer's surface that flips playback between paused and playing,
 * showing the pause image only while paused.
 */
package com.talsavia.mobile.activity;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class PlayerTouchListener implements View.OnTouchListener{

	final SurfacePlayer player;
	PlayerTouchListener(SurfacePlayer surfacePlayer){
		player = surfacePlayer;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// toggles between pause and play
		if (player.mediaPlayer != null ) {
			if( player.mediaPlayer.isPlaying()){
				player.mediaPlayer.pause();
				player.pauseView.setVisibility(View.VISIBLE);
				Log.i("SurfacePlayer", "View.VISIBLE...............");
			}else{
				player.mediaPlayer.start();
				player.pauseView.setVisibility(View.GONE);
				Log.i("SurfacePlayer", "View.GONE...............");
			}
		}
		Log.i("SurfacePlayer", "KeyEvent.KEYCODE_ENTER");
		return false;
	}

}
