package com.ct108.sdk.identity.logic;

import android.content.Context;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.listener.RegisterCompleted;
import com.ct108.sdk.util.JsonUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.json.JSONObject;

/**
 * Registers an account through IdentityManager; a registered account is saved on this device, so
 * the login that follows finds it, with the password the server made where none was given.
 */
public class Register {
	private String userNameOrMobile;
	private String password;
	private RegisterCompleted registerCompleted;

	/** One-key registration: the server makes the name and the password. */
	public Register(Context context) {
		this(context, null, null);
	}

	public Register(Context context, String userNameOrMobile, String password) {
		this.userNameOrMobile = userNameOrMobile;
		this.password = password;
	}

	public void setRegisterCompleted(RegisterCompleted registerCompleted) {
		this.registerCompleted = registerCompleted;
	}

	/** One-key registration without a name, else registration by the user name. */
	public void chooseRegister() {
		// setRegisterCompleted must come first. The listener set at this call is the one that gets
		// the answer.
		waitForAnswer(registerCompleted);
		if (userNameOrMobile == null) {
			IdentityManager.getInstance().signUpByOneKey(null);
		} else {
			IdentityManager.getInstance().signUpByUserName(userNameOrMobile, password, null);
		}
	}

	/** Registration by the mobile with its SMS code. */
	public void handlerMobileReg(String verifyCode, RegisterCompleted completed) {
		waitForAnswer(completed);
		IdentityManager.getInstance().signUpByPhone(userNameOrMobile, password, null, verifyCode);
	}

	private void waitForAnswer(final RegisterCompleted completed) {
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.ENDPOINT_SIGNUP, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				if (statusCode != 0) {
					completed.onRegisterFailed(statusCode, message);
					return;
				}
				JSONObject data = response.optJSONObject("Data");
				// The name comes from the answer, so one-key registration saves the name the
				// server made.
				String name = JsonUtil.optString(data, "UserName");
				// Without a Password in Data, the entered password is kept. For one-key
				// registration both come from the answer.
				String registeredPassword = JsonUtil.optString(data, "Password", password);
				// The account is saved before the callback, so a login started from
				// onRegisterSucceed finds it.
				UserApi.saveUser(name, registeredPassword);
				completed.onRegisterSucceed(name, registeredPassword);
			}
		});
	}
}
