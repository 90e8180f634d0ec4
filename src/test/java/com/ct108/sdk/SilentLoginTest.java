/*
 * Runs one test against the SDK that SdkTestSupport starts, with an account registered on the
 * local server and saved as the last user. Each login path then has to reach the game's listener,
 * and the test counts those callbacks.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.awaitText;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.showing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ct108UserSdk.AutoLogin where the last login did not succeed, the silent logins and
 * LoginByUserinfo.
 */
@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {

	@Test
	public void silentLoginsAndLoginByUserinfo() throws Exception {
		SdkTestSupport.startSdk();
		String name = LoginDialogTest.registered("silent1");
		UserApi.saveUser(name, "silent1");

		// The saved user's last login did not succeed, so AutoLogin brings up the login dialog
		// instead of signing in.
		Ct108UserSdk.AutoLogin();
		dialogWith(R.id.loginButton).dismiss();

		// With SilentLoginDialog set to false in the ext info, the same AutoLogin signs in with
		// neither the loading view nor the login dialog.
		AppDataCenter.getInstance().setExtInfo(new JSONObject().put("SilentLoginDialog", false));
		Ct108UserSdk.AutoLogin();
		awaitGameCallbacks(1);
		assertFalse(IdentityManager.getInstance().getUserIdentity().isShowLoading());
		assertFalse(showing(R.id.loginButton));

		// silentLogin carries the game id and ext info into the app info, as the asserts below
		// check.
		Ct108UserSdk.silentLogin(77, new JSONObject().put("Channel", "sample"));
		awaitGameCallbacks(2);
		assertEquals(77, CT108SDKManager.getInstance().getAppInfo().getGameId());
		assertEquals("sample", CT108SDKManager.getInstance().getAppInfo().getExtInfo().get("Channel"));

		// A wrong password keeps the login dialog up and shows the server's error text.
		Ct108UserSdk.LoginByUserinfo(name, "wrong1");
		Dialog login = dialogWith(R.id.loginButton);
		awaitText(login, R.id.errorTextView, "用户名或密码错误");
		login.dismiss();
		Ct108UserSdk.LoginByUserinfo(name, "silent1");
		awaitGameCallbacks(3);
		// Three successful logins give three callbacks in all.
		assertEquals(3, gameCallbacks.size());
	}
}
