/*
 * Receives the steps of SMS login code sending; the final call carries the answer's fields, or
 * null when there was no answer.
 */
package com.ct108.sdk.identity.listener;

import java.util.HashMap;

public interface OnSendSmsLoginListener {
	void onRequestStartSendSms();

	void onBerforSendSms();

	void onSendSmsCodeCompleted(boolean isSuccess, String errorMessage, HashMap<String, Object> data);
}
