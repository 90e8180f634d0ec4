package com.ct108.sdk.identity.logic;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.OnCountdownListener;
import com.ct108.sdk.identity.listener.OnSendSmsCodeListener;
import com.ct108.sdk.identity.listener.OnSendSmsLoginListener;
import com.ct108.sdk.identity.tools.Countdown;
import com.ct108.sdk.profile.ProfileManager;

import org.json.JSONObject;

/**
 * Asks the server to send an SMS code and, once it has, counts down until another may be asked for.
 */
public class SmsCodeSender {
	/** The countdown of SMS login codes, which MobileLoginDialog looks up by this id. */
	public static final int MOBILE_LOGIN_COUNTDOWN = 7;
	/**
	 * Each kind of code has its own countdown id, so the countdowns of different kinds do not
	 * share a count.
	 */
	private static final int REGISTER_COUNTDOWN = 8;
	private static final int ACCOUNT_COUNTDOWN = 9;

	private OnCountdownListener countdownListener;
	private OnSendSmsLoginListener sendSmsLoginListener;
	private OnSendSmsCodeListener sendSmsCodeListener;

	public SmsCodeSender(OnCountdownListener countdownListener) {
		this.countdownListener = countdownListener;
	}

	public void setOnSendSmsLoginCodeListener(OnSendSmsLoginListener listener) {
		this.sendSmsLoginListener = listener;
	}

	public void setOnSendSmsCodeListener(OnSendSmsCodeListener listener) {
		this.sendSmsCodeListener = listener;
	}

	/** A code for SMS login, or for registering the mobile where it has no account. */
	public void SendMobileSmsCode(final String mobile) {
		// setOnSendSmsLoginCodeListener must come first. This runs before the request is sent.
		sendSmsLoginListener.onRequestStartSendSms();
		// The listener waits in the queue before the request goes out, so a quick answer finds it.
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.SEND_LOGIN_OR_REGISTER_SMSCODE, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				sendSmsLoginListener.onBerforSendSms();
				if (statusCode == 0) {
					// The countdown starts only once the server has sent the code. A failed send
					// starts none.
					Countdown.start(MOBILE_LOGIN_COUNTDOWN, mobile, countdownListener);
				}
				// data is null when nothing answered.
				sendSmsLoginListener.onSendSmsCodeCompleted(statusCode == 0, message, CT108SDKReceiver.answerMap(response));
			}
		});
		IdentityManager.getInstance().sendLoginOrRegisterSmsCode(mobile);
	}

	public void SendRegisterSmsCode(String mobile) {
		waitForCode(IdentityManager.REG_SEND_SMSCODE, mobile, REGISTER_COUNTDOWN);
		IdentityManager.getInstance().registerSendSmsCode(mobile);
	}

	/** A code of the type (the VerifyCodeType of the request it is for) for the signed-in account. */
	public void SendSmsCode(String mobile, int type) {
		waitForCode(IdentityManager.SEND_SMS_CODE, mobile, ACCOUNT_COUNTDOWN);
		IdentityManager.getInstance().sendSmsCode(ProfileManager.getInstance().getUserProfile().getUserId() + "", type, mobile, true);
	}

	/** A code to the signed-in account's e-mail address for resetting its password. */
	public void SendEmailCode() {
		String email = ProfileManager.getInstance().getUserProfile().getEmail();
		// The countdown is keyed by the e-mail address, not by a mobile.
		waitForCode(IdentityManager.USER_SENDEMAILCODE, email, ACCOUNT_COUNTDOWN);
		IdentityManager.getInstance().sendEmailVerifyCode();
	}

	private void waitForCode(String endpoint, final String to, final int countdown) {
		// All three code kinds report to this one listener, and it must be set before sending.
		sendSmsCodeListener.onRequestStartSendSms();
		CT108SDKReceiver.getInstance().waitFor(endpoint, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				sendSmsCodeListener.onBerforSendSms();
				if (statusCode == 0) {
					Countdown.start(countdown, to, countdownListener);
				}
				// The status code is passed on: 0 on success, -1 when nothing answered.
				sendSmsCodeListener.onSendSmsCodeCompleted(statusCode == 0, message, statusCode);
			}
		});
	}
}
