// Stand-in for the Haxe NME engine's host activity. The real one runs the Haxe game and creates the
// extensions that the NME build lists; this one sets the engine's statics, creates the same extensions
// on the UI thread (Common first) and forwards every lifecycle call and activity result to them.
package org.haxe.nme;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.talsavia.mobile.extension.App;
import com.talsavia.mobile.extension.Common;
import com.talsavia.mobile.extension.Download;
import com.talsavia.mobile.extension.Sync;
import com.talsavia.mobile.extension.User;

import java.util.ArrayList;
import java.util.List;

import org.haxe.extension.Extension;

public class GameActivity extends Activity {
	private final List<Extension> extensions = new ArrayList<Extension>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Extension.mainActivity = this;
		Extension.mainContext = this;
		Extension.callbackHandler = new Handler();
		extensions.add(new Common());
		extensions.add(new App());
		extensions.add(new Sync());
		extensions.add(new User());
		extensions.add(new Download());
		for (Extension extension : extensions) {
			extension.onCreate(savedInstanceState);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Extension extension : extensions) {
			extension.onStart();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		for (Extension extension : extensions) {
			extension.onRestart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (Extension extension : extensions) {
			extension.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (Extension extension : extensions) {
			extension.onPause();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (Extension extension : extensions) {
			extension.onStop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (Extension extension : extensions) {
			extension.onDestroy();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (Extension extension : extensions) {
			extension.onActivityResult(requestCode, resultCode, data);
		}
	}
}
