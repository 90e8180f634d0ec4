package com.ct108.example;

import android.app.Activity;
import android.os.Bundle;

import com.ct108.sdk.CT108SDKManager;

/**
 * The game's part: its activity is the SDK's top context, and it starts the SDK.
 */
public class GameActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CT108SDKManager.getInstance().setTopContext(this);
		CT108SDKManager.getInstance().initializeSDK(this, true);
	}
}
