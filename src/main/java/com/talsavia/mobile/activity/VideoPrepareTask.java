package com.talsavia.mobile.activity;

import java.io.IOException;

class VideoPrepareTask implements Runnable{	
     
	final SurfacePlayer player;
	VideoPrepareTask(SurfacePlayer surfacePlayer){
		player = surfacePlayer;
	}
	@Override
	public void run() {
		try {
		    if (player.mediaPlayer != null) {
		        // prepare() is synchronous, so playback starts only after the player is ready. An
		        // error is printed and closes the player, as a bad source does in surfaceCreated.
		        player.mediaPlayer.prepare();
				player.mediaPlayer.start();
		    }
		    player.mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
		} catch (IOException e) {
		    e.printStackTrace();
		    player.finish();
		} catch (Exception ee){
		    ee.printStackTrace();
		    player.finish();
		}
	}

}
