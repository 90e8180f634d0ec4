package com.ct108.sdk.core;

import android.util.Log;

/**
 * The SDK's log, under the tag of CT108SDKManager's start messages.
 */
public class SDKLogger {
	/**
	 * Kept the same as CT108SDKManager's start-message tag, so one log filter shows both.
	 */
	private static final String TAG = "CT108SDK";

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
