package com.ct108.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ct108.sdk.util.JsonUtil;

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
	 * Gets one answer: the server's StatusCode (0 on success) and Message, or -1 and a network
	 * message with a null response when nothing answered.
	 */
	public interface OnResponseListener {
		void onResponse(int statusCode, String message, JSONObject response);
	}

	private static final String NETWORK_FAILURE = "网络连接失败，请检查网络后重试";

	private static CT108SDKReceiver only = new CT108SDKReceiver();
	/**
	 * For each endpoint, the listeners are held in waitFor order, and the first in the list gets
	 * the next answer.
	 */
	private Map<String, List<OnResponseListener>> waiting = new HashMap<String, List<OnResponseListener>>();

	public static CT108SDKReceiver getInstance() {
		return only;
	}

	public void initializeReceiver(Context context) {
		LocalBroadcastManager.getInstance(context).registerReceiver(this,
				new IntentFilter(CT108SDKManager.SDK_NOTIFICATION_INTENT_FILTER_DEF));
	}

	/**
	 * Call this before sending the request, so that even a quick answer finds its listener.
	 */
	public synchronized void waitFor(String endpoint, OnResponseListener listener) {
		if (!waiting.containsKey(endpoint)) {
			waiting.put(endpoint, new ArrayList<OnResponseListener>());
		}
		waiting.get(endpoint).add(listener);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		OnResponseListener listener;
		// Only taking the listener off the list is locked. The listener itself runs after the lock
		// is released.
		synchronized (this) {
			List<OnResponseListener> list = waiting.get(intent.getStringExtra(CT108SDKManager.SDK_ENDPOINT_NOTIFICATION_KEY));
			// An answer that nobody waits for is dropped.
			if (list == null || list.isEmpty()) {
				return;
			}
			listener = list.remove(0);
		}
		String text = intent.getStringExtra(CT108SDKManager.SDK_RESPONSE_NOTIFICATION_KEY);
		// A missing response, and one that is not JSON, both reach the listener as a network
		// failure with a null response.
		if (text == null) {
			listener.onResponse(-1, NETWORK_FAILURE, null);
			return;
		}
		try {
			JSONObject response = new JSONObject(text);
			// An answer without StatusCode reads as -1, so it counts as a failure.
			listener.onResponse(response.optInt("StatusCode", -1), response.optString("Message"), response);
		} catch (JSONException e) {
			listener.onResponse(-1, NETWORK_FAILURE, null);
		}
	}

	/**
	 * The answer's fields with those of its Data on top, as the listeners of the logic helpers get
	 * them; null for no answer.
	 */
	public static HashMap<String, Object> answerMap(JSONObject response) {
		if (response == null) {
			return null;
		}
		// Data's fields overwrite top-level fields of the same name:
		// {"Message":"a","Data":{"Message":"b"}} gives Message "b".
		HashMap<String, Object> map = JsonUtil.converToMap(response);
		if (response.optJSONObject("Data") != null) {
			map.putAll(JsonUtil.converToMap(response.optJSONObject("Data")));
		}
		return map;
	}
}
