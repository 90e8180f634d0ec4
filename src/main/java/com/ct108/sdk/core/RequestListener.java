/*
 * Receives the outcome of one request: success, failure with the server's response, or no response
 * at all. Each call also gets the endpoint, the request sent and the user's plain request.
 */
package com.ct108.sdk.core;

import java.util.Map;

import org.json.JSONObject;

/**
 * Gets the outcome of a request sent through RequestManager.
 */
public interface RequestListener {
	void onSuccess(String endpoint, Map<String, Object> request, JSONObject response, Map<String, Object> plainUserRequest);

	void onFailure(String endpoint, Map<String, Object> request, JSONObject response, Map<String, Object> plainUserRequest);

	void onNetworkFailure(String endpoint, Map<String, Object> request, Map<String, Object> plainUserRequest);
}
