// Stand-in for the Haxe NME engine's extension base class (org.haxe.extension.Extension), which the
// engine's generated Android project supplies. It holds the engine's statics and the lifecycle hooks
// that GameActivity forwards to every extension.
package org.haxe.extension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Extension {
	public static Activity mainActivity;
	public static Context mainContext;
	public static Handler callbackHandler;

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
