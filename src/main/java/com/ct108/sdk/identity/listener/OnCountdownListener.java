package com.ct108.sdk.identity.listener;

/**
 * Receives the reports of the countdowns that SmsCodeSender starts after a code is sent.
 */
public interface OnCountdownListener {
	void onCountDownFinished();

	void onCount(int time, String message);
}
