package com.ct108.sdk.identity.listener;

import java.util.HashMap;

/**
 * The end of a login: error 0 on success, else the server's status code or -1 when nothing
 * answered; data holds the server's answer (its StatusCode among it), or null.
 */
public interface OnLoginCompletedListener {
	void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data);
}
