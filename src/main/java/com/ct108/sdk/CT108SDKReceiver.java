package com.ct108.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one receiver of the SDK's request broadcasts. A caller waits for the answer of an endpoint
 * with waitFor; each answer goes to the oldest caller still waiting on that endpoint.
 */
public class CT108SDKReceiver extends BroadcastReceiver {

	/**
	 * Gets one answer. response is null when nothing answered (network failure).
	 */
	public interface OnResponseListener {
		void onResponse(boolean success, JSONObject response);
	}

	private static CT108SDKReceiver only = new CT108SDKReceiver();
	private Map<String, List<OnResponseListener>> waiting = new HashMap<String, List<OnResponseListener>>();

	public static CT108SDKReceiver getInstance() {
		return only;
	}

	public void initializeReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(this,
				new IntentFilter(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF));
	}

	public synchronized void waitFor(String endpoint, OnResponseListener listener) {
		if (!waiting.containsKey(endpoint)) {
			waiting.put(endpoint, new ArrayList<OnResponseListener>());
		}
		waiting.get(endpoint).add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		OnResponseListener listener;
		synchronized (this) {
			List<OnResponseListener> list = waiting.get(intent.getStringExtra(CT108SDKManager.SDK_ENDPOINT_NOTIFICATION_KEY));
			if (list == null || list.isEmpty()) {
				return;
			}
			listener = list.remove(0);
		}
		JSONObject response = null;
		String text = intent.getStringExtra(CT108SDKManager.SDK_RESPONSE_NOTIFICATION_KEY);
		if (text != null) {
			try {
				response = new JSONObject(text);
			} catch (JSONException e) {
				response = new JSONObject();
			}
		}
		listener.onResponse(intent.getBooleanExtra(CT108SDKManager.SDK_SUCCESS_NOTIFICATION_KEY, false), response);
	}
}
