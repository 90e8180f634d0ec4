/*
 * Gets the real-name answer: status code, message and the answer's fields.
 */
package com.ct108.sdk.identity.listener;

import java.util.HashMap;

public interface OnRealNameListener {
	void onRealNameCompleted(int statusCode, String msg, HashMap<String, Object> result);
}
