/*
 * Handles the media player's prepared event for SurfacePlayer by hiding the loading and pause
 * views, on the first preparation only, using the player's shared firstPrepare flag.
 */
package com.talsavia.mobile.activity;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener{
	
	final SurfacePlayer player;
	PlayerPreparedListener(SurfacePlayer surfacePlayer){
		player = surfacePlayer;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("SurfacePlayer", "onPrepared.............."+mp);
	    	// The flag is cleared before the views change, so any later prepare of the same player
	    	// leaves the views alone.
	    	if(player.firstPrepare){
				player.firstPrepare = false;
				player.animationSet.addAnimation(player.animation);
				player.loadingView.startAnimation(player.animationSet);
				player.loadingView.setVisibility(View.GONE);
                player.pauseView.setVisibility(View.GONE);
			}
	}


}
