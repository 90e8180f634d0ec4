/*
 * Registers a one-time waiter on the real-name endpoint, then sends the request. The profile is
 * updated only when the answer succeeds.
 */
package com.ct108.sdk.identity.logic;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.OnRealNameListener;
import com.ct108.sdk.profile.ProfileManager;

import org.json.JSONObject;

/**
 * Sends the signed-in user's real-name data; once the server takes it, the profile has the name.
 */
public class UserInfoHelper {

	public void cardIDTrueName(final String realName, String cardID, final OnRealNameListener listener) {
		// The waiter is registered before the request is sent, so an early answer still finds it;
		// each answer goes to the oldest waiter on the endpoint.
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.ADD_IDCARD_TRUE_NAME, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				if (statusCode == 0) {
					// Only status 0 stores the name; on any failure the profile keeps its old
					// value.
					ProfileManager.getInstance().getUserProfile().setRealName(realName);
				}
				// The listener is called on every answer, with a null map when nothing answered
				// (status -1).
				listener.onRealNameCompleted(statusCode, message, CT108SDKReceiver.answerMap(response));
			}
		});
		IdentityManager.getInstance().addIDCardTrueName(realName, cardID);
	}
}
