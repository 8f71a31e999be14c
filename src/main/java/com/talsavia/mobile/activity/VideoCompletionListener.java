/*
 * Completion listener set by VideoPrepareTask: when the video ends, it reports a video_finished
 * event with the player's iid and title, then closes the player.
 */
package com.talsavia.mobile.activity;

import android.media.MediaPlayer;
import android.util.Log;

import com.talsavia.mobile.extension.Common;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener{
    final VideoPrepareTask parent;

    VideoCompletionListener(VideoPrepareTask task)
    {
    	this.parent = task;
    }
    
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.i("SurfacePlayer", "onCompletion..............");
		// For iid 42 and title Intro, the report text is "iid:42||title:Intro".
		Common.reportData("video_finished", "iid:" + parent.player.iid + "||title:" + parent.player.title);

		parent.player.finish();
	}

}
