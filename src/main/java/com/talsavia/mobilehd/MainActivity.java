/*
 * Launcher activity built on GameActivity. It starts asynchronous initialization before the
 * superclass setup and reports app start to PushAgent. On every resume it shows a long toast
 * warning about downloads when the active network is mobile data.
 */
package com.talsavia.mobilehd;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.talsavia.mobile.PtApplication;
import com.talsavia.mobile.extension.Initializer;
import com.umeng.message.PushAgent;

import org.haxe.nme.GameActivity;

public class MainActivity extends GameActivity {
	
	/**
	 * Returns false when there is no ConnectivityManager or no active network, so no warning
	 * appears while offline.
	 */
	private static boolean isOnMobileNetwork() {
		ConnectivityManager cm = (ConnectivityManager) PtApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) {
			return false;
		}
		
		NetworkInfo ni = cm.getActiveNetworkInfo();  
		return ni == null ? false : (ni.getType() == ConnectivityManager.TYPE_MOBILE);  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate so initialization is already under way when GameActivity
        // sets itself up.
        Initializer.initAsynchronized(getApplicationContext());
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isOnMobileNetwork()) {
			Toast.makeText(this, "当前网络环境为移动网络，请谨慎下载", Toast.LENGTH_LONG).show();
		}
	}
}
