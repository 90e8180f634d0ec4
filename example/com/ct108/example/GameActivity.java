package com.ct108.example;

import android.app.Activity;
import android.os.Bundle;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;

import java.util.Hashtable;

/**
 * The game's part: its activity is the SDK's top context; it hands in its listener, starts the SDK
 * and logs in.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set the top context before initializeSDK and AutoLogin. DialogHelper opens every dialog
		// on it.
		CT108SDKManager.getInstance().setTopContext(this);
		// The listener goes in before the login starts. While no listener is set,
		// TcyListenerWrapper drops results.
		TcyListenerWrapper.getInstance().setListener(new TcyListenerWrapper.TcyListener() {
			@Override
			public void onCallback(int code, String msg, Hashtable<String, String> data) {
				System.out.println("game listener: code " + code + ", " + msg + ", user " + Ct108UserSdk.GetUserName());
			}
		});
		CT108SDKManager.getInstance().initializeSDK(this, true);
		Ct108UserSdk.AutoLogin();
	}
}
