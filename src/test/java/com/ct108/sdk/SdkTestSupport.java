package com.ct108.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.stubs.AccountServerStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in account server and the SDK as a game does, and waits for the SDK's answers.
 * Each test class runs in a JVM of its own, so the SDK starts once per class.
 */
public class SdkTestSupport {
	public static AccountServerStandIn server;
	private static final List<Intent> broadcasts = new ArrayList<Intent>();
	/** The codes that the game's listener got. */
	public static final List<Integer> gameCallbacks = new ArrayList<Integer>();
	private static boolean started;

	/** A new game activity as the top context; the first call also starts the SDK. */
	public static Activity startSdk() throws Exception {
		// Later calls return the server already running, so every test in this JVM shares one set
		// of accounts.
		server = AccountServerStandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CT108SDKManager.getInstance().setTopContext(activity);
		// Drops broadcasts left by an earlier test so answer() cannot match a stale one.
		broadcasts.clear();
		// The SDK and the receiver are set up only once per JVM; registering the receiver again
		// would record every broadcast twice.
		if (!started) {
			started = true;
			CT108SDKManager.getInstance().initializeSDK(activity.getApplication(), true);
			LocalBroadcastManager.getInstance(activity.getApplication()).registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					broadcasts.add(intent);
				}
			}, new IntentFilter(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF));
			// Waits for and takes the startup Configure/Get answer, so no test step runs before
			// the SDK has its configuration.
			answer("Configure/Get");
			TcyListenerWrapper.getInstance().setListener((code, msg, data) -> gameCallbacks.add(code));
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
			// Idling the main looper delivers posted work and local broadcasts; the sleep gives
			// the server and background threads time to answer.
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
						// Removing inside the for-each is fine only because the loop returns at
						// once; each broadcast is taken once, so a second call for the same
						// endpoint waits for a new one.
						broadcasts.remove(intent);
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Waits until the game's listener has got this many callbacks. */
	public static void awaitGameCallbacks(int count) throws Exception {
		// gameCallbacks is never cleared, so count is the total since the SDK started, not since
		// this call.
		idleUntil(() -> gameCallbacks.size() >= count);
	}

	/** Waits until a dialog with a view of this id shows, and gives the one shown last. */
	public static Dialog dialogWith(int id) throws Exception {
		final Dialog[] found = new Dialog[1];
		idleUntil(() -> {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Searches from the newest dialog so that, when the same layout is shown again, the
			// one shown last is returned.
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) {
					found[0] = shown.get(i);
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Whether a dialog with a view of this id shows now. */
	public static boolean showing(int id) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return true;
			}
		}
		return false;
	}

	public static void type(Dialog dialog, int id, String text) {
		((TextView) dialog.findViewById(id)).setText(text);
	}

	public static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	public static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Waits until the view of the dialog shows this text. */
	public static void awaitText(Dialog dialog, int id, String text) throws Exception {
		idleUntil(() -> text.equals(text(dialog, id)));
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
