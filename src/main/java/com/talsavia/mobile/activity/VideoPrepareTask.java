package com.talsavia.mobile.activity;

import java.io.IOException;

class VideoPrepareTask implements Runnable{	
     
	final SurfacePlayer player;
	VideoPrepareTask(SurfacePlayer surfaceP){
		player = surfaceP;
	}
	@Override
	public void run() {
		try {
		    if (player.mediaPlayer != null) {
		        // prepare() is synchronous, so playback starts only after the player is ready. Any
		        // error is printed and not reported.
		        player.mediaPlayer.prepare();
				player.mediaPlayer.start();
		    }
		    player.mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
		} catch (IOException e) {
		    e.printStackTrace();
		} catch (Exception ee){
		    ee.printStackTrace();
		}
	}

}
