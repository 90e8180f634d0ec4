package com.ct108.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ct108.stubs.AccountServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Starts the stand-in account server and the SDK as a game does, and waits for the SDK's answers.
 * Each test class runs in a JVM of its own, so the SDK starts once per class.
 */
public class SdkTestSupport {
	public static AccountServerStandIn server;
	private static final List<Intent> broadcasts = new ArrayList<Intent>();
	private static boolean started;

	/** A new game activity as the top context; the first call also starts the SDK. */
	public static Activity startSdk() throws Exception {
		server = AccountServerStandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CT108SDKManager.getInstance().setTopContext(activity);
		if (!started) {
			started = true;
			CT108SDKManager.getInstance().initializeSDK(activity.getApplication(), true);
			LocalBroadcastManager.getInstance(activity.getApplication()).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					broadcasts.add(intent);
				}
			}, new IntentFilter(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF));
			answer("Configure/Get");
		}
		return activity;
	}

	/** Runs the main looper until the condition holds, for 15 seconds at most. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the SDK's broadcast of the endpoint's answer and takes it. */
	public static Intent answer(final String endpoint) throws Exception {
		final Intent[] found = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				for (Intent intent : broadcasts) {
					if (endpoint.equals(intent.getStringExtra(CT108SDKManager.SDK_ENDPOINT_NOTIFICATION_KEY))) {
						found[0] = intent;
						broadcasts.remove(intent);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** The server's answer that a broadcast carries. */
	public static JSONObject response(Intent intent) throws Exception {
		return new JSONObject(intent.getStringExtra(CT108SDKManager.SDK_RESPONSE_NOTIFICATION_KEY));
	}

	/** The request the SDK sent, as the broadcast carries it. */
	public static JSONObject request(Intent intent) throws Exception {
		return new JSONObject(intent.getStringExtra(CT108SDKManager.SDK_USER_REQUEST_NOTIFICATION_KEY));
	}
}
