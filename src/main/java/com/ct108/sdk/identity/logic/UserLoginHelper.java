package com.ct108.sdk.identity.logic;

import android.content.Context;

import com.ct108.plugin.TcyListenerWrapper;
import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.UserIdentity;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.util.JsonUtil;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Runs a login through IdentityManager and ends it: a login that succeeded saves the account on this
 * device and tells the game (code 1) unless the identity says no callback is needed; then the
 * listener gets the result.
 */
public class UserLoginHelper {
	private OnLoginCompletedListener loginCompleted;

	public UserLoginHelper(Context context) {
	}

	public void setLoginCompleted(OnLoginCompletedListener loginCompleted) {
		this.loginCompleted = loginCompleted;
	}

	/**
	 * Logs in with a channel's login token: the OAuth host turns it into the third-party account
	 * info that the sign-in takes.
	 */
	public void login(int gameId, String channelToken, int type) {
		// Two steps. The sign-in is queued and sent only after LOGIN_PLUGIN answers with 0. A
		// failure ends the login with that status.
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.LOGIN_PLUGIN, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				if (statusCode != 0) {
					completed(IdentityManager.LOGIN_PLUGIN, statusCode, message, response, null, null);
					return;
				}
				// Queued before loginThirdUser sends the request. A null name and password mean
				// nothing is saved on the device and no verify flag is set.
				waitForSignIn(IdentityManager.ENDPOINT_SIGNIN, null, null);
				IdentityManager.getInstance().loginThirdUser(JsonUtil.converToMap(response.optJSONObject("Data")));
			}
		});
		// A null token is sent as the text "null". For example, gameId 5, token "abc" and type 2
		// give "?GameID=5&Token=abc&UserType=2".
		IdentityManager.getInstance().signIn(IdentityManager.LOGIN_PLUGIN + "?GameID=" + gameId + "&Token="
				+ StringUtil.UrlEncode(String.valueOf(channelToken)) + "&UserType=" + type);
	}

	public void login(int gameId, String userName, String passWord, String verifyCode, String codeId, String extInfo) {
		waitForSignIn(IdentityManager.ENDPOINT_SIGNIN, userName, passWord);
		IdentityManager.getInstance().signIn(gameId, userName, passWord, verifyCode, codeId);
	}

	public void login(String userName, String passWord) {
		// Uses game id 0 and no verify code.
		login(0, userName, passWord, null, null, null);
	}

	/** A null passWord logs in with the SMS verifyCode. */
	public void login(String mobile, String passWord, String verifyCode, String codeId) {
		login(0, mobile, passWord, verifyCode, codeId, null);
	}

	/**
	 * Logs in with the last saved account without a dialog; with none, or when that login fails,
	 * the login dialog opens.
	 */
	public void silentLogin(int gameId) {
		UserInfo user = Ct108UserUtils.getLastUserInfo();
		if (user == null) {
			DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
			return;
		}
		// Replaces any listener set earlier on this helper.
		setLoginCompleted(new OnLoginCompletedListener() {
			@Override
			public void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data) {
				// Only a failure reopens the login dialog. The game hears of a success through
				// completed.
				if (error != 0) {
					DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
				}
			}
		});
		login(gameId, user.getName(), user.getPassword(), null, null, null);
	}

	/** Checks the account again, as a reconnection does. */
	public void loginRecheck(String userName, String passWord) {
		// Uses LOGIN_RECHECK, so passwordIsModified is kept. A success still saves the account.
		waitForSignIn(IdentityManager.LOGIN_RECHECK, userName, passWord);
		IdentityManager.getInstance().signInRecheck(userName, passWord);
	}

	private void waitForSignIn(final String endpoint, final String userName, final String passWord) {
		CT108SDKReceiver.getInstance().waitFor(endpoint, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				completed(endpoint, statusCode, message, response, userName, passWord);
			}
		});
	}

	/**
	 * Ends every login. Device state is updated before the game callback, and the game callback
	 * comes before the listener.
	 */
	private void completed(String endpoint, int statusCode, String message, JSONObject response, String userName, String passWord) {
		UserIdentity identity = IdentityManager.getInstance().getUserIdentity();
		boolean succeeded = statusCode == 0;
		HashMap<String, Object> data = CT108SDKReceiver.answerMap(response);
		// The verify flag applies only to logins by name. Channel logins pass null.
		if (userName != null) {
			// Only a Boolean true counts. A missing value or the text "true" clears the flag.
			identity.setNeedVerifyCode(userName, data != null && Boolean.TRUE.equals(data.get("NeedVerifyCode")));
		}
		// Set on failure too, so the next start knows that the last login failed.
		identity.setLastLoginSucceed(succeeded);
		UserApi.setLastLoginSucceed(succeeded);
		if (succeeded) {
			if (endpoint.equals(IdentityManager.ENDPOINT_SIGNIN)) {
				// the profile is the account's afresh, its password as the server has it
				identity.setPasswordIsModified(false);
			}
			if (StringUtil.isPhoneNumber(userName)) {
				UserApi.saveMobile(userName);
			}
			if (passWord != null) {
				// A mobile login saves the profile's user name in place of the mobile. A null
				// passWord (SMS login) saves no account.
				UserApi.saveUser(StringUtil.isPhoneNumber(userName) ? ProfileManager.getInstance().getUserProfile().getUsername() : userName, passWord);
			}
			// The game is told before loginCompleted runs.
			if (identity.isNeedCallBack()) {
				TcyListenerWrapper.getInstance().onCallback(1, "登录成功", null);
			}
		}
		if (loginCompleted != null) {
			// Gets the status code, with 0 meaning success. data is null when nothing answered.
			loginCompleted.onLoginCompleted(statusCode, message, data);
		}
	}
}
