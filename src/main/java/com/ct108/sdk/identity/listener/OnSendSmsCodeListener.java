/*
 * Receives the steps of a code request that SmsCodeSender sends, then its success, message and
 * status.
 */
package com.ct108.sdk.identity.listener;

public interface OnSendSmsCodeListener {
	void onSendSmsCodeCompleted(boolean isSuccessed, String errorMsg, int errorcode);

	void onRequestStartSendSms();

	void onBerforSendSms();
}
