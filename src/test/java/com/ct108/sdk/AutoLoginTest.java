/*
 * Follows Ct108UserSdk.AutoLogin through several cases. When the SilentLoginDialog ext info is
 * set, the auto-login dialog shows the saved name, switching account opens the login dialog, and
 * no game callback arrives even after three seconds. When the ext info is cleared, letting two
 * seconds pass makes the dialog log in by itself and the SDK reports the user. Once logged in,
 * AutoLogin adds a game callback straight away and sends a ReCheck. A password changed on the
 * server makes that check fail, and the next AutoLogin opens the login dialog instead.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.UserIdentity;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.uc108.mobile.ctdatacenter.data.AppDataCenter;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ct108UserSdk.AutoLogin after a start that finds an account whose last login succeeded, up to the
 * reconnection of a logged-in game.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginTest {

	@Test
	public void autoLoginFromTheSavedAccountThenReconnection() throws Exception {
		SdkTestSupport.startSdk();
		String name = LoginDialogTest.registered("auto123");
		// as the next start of the game finds it after a login that succeeded
		UserApi.saveUser(name, "auto123");
		UserApi.setLastLoginSucceed(true);
		// init runs after the saved account and the flag are written, as at a real start, so it
		// finds them.
		Ct108UserUtils.init();

		AppDataCenter.getInstance().setExtInfo(new JSONObject().put("SilentLoginDialog", "true"));
		Ct108UserSdk.AutoLogin();
		Dialog auto = dialogWith(R.id.switchAccountButton);
		assertEquals("正在登录 " + name, text(auto, R.id.autoLoginTextView));
		click(auto, R.id.switchAccountButton);
		dialogWith(R.id.loginButton).dismiss();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(gameCallbacks.isEmpty());

		AppDataCenter.getInstance().setExtInfo(new JSONObject());
		Ct108UserSdk.AutoLogin();
		Dialog again = dialogWith(R.id.switchAccountButton);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		awaitGameCallbacks(1);
		assertFalse(again.isShowing());
		assertEquals(server.account(name).id + "", Ct108UserSdk.GetUserId());
		assertEquals(name, Ct108UserSdk.GetUserName());
		assertTrue(Ct108UserSdk.GetIsLogined());

		UserIdentity identity = IdentityManager.getInstance().getUserIdentity();
		Ct108UserSdk.AutoLogin();
		// The count rises before the ReCheck is answered, so the game is told before the
		// background check finishes.
		assertEquals(2, gameCallbacks.size());
		answer("Login/ReCheck");
		assertFalse(identity.isBackgroundLoginFailed());
		// Changing the password on the server account makes the next ReCheck fail, although the
		// game already has its third callback.
		server.account(name).password = "changed1";
		Ct108UserSdk.AutoLogin();
		assertEquals(3, gameCallbacks.size());
		answer("Login/ReCheck");
		assertTrue(identity.isBackgroundLoginFailed());
		assertTrue(identity.isNeedCallBack());

		Ct108UserSdk.AutoLogin();
		// After a failed background check, AutoLogin shows the login dialog and the callback count
		// stays at three.
		dialogWith(R.id.loginButton);
		assertEquals(3, gameCallbacks.size());
	}
}
