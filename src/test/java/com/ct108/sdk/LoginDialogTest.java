/*
 * Drives the login dialog opened by Ct108UserSdk.ShowLoginDialog against the test server.
 * registered creates a fresh account and is also used by other tests, while loginDialogWith opens
 * the dialog and fills in both fields. One test logs in by typing and checks the game callback and
 * the real-name page shown when the server config asks for it. It then logs in again with the
 * saved account picked from the drop-down list. The other tests check what happens after repeated
 * wrong passwords, and the offer to register an unknown mobile-like name by phone.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.idleUntil;
import static com.ct108.sdk.SdkTestSupport.response;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.showing;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	static String registered(String password) throws Exception {
		// Built from player_ and up to six digits of nanoTime. For example, a nanoTime ending in
		// 123456 gives player_123456.
		String name = "player_" + System.nanoTime() % 1000000;
		IdentityManager.getInstance().signUpByUserName(name, password, null);
		answer("Register/Register");
		return name;
	}

	private static Dialog loginDialogWith(String name, String password) throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		Dialog login = dialogWith(R.id.loginButton);
		type(login, R.id.userNameEditText, name);
		type(login, R.id.passwordEditText, password);
		return login;
	}

	@Test
	public void aTypedThenASavedAccountLogInTellTheGameAndOpenTheRealNamePage() throws Exception {
		String name = registered("pass123");
		// showPageAfterLogon makes the real-name page with cardId appear after this login. It is
		// turned off before the second login, which must not show that page.
		CT108SDKManager.getInstance().getServeConfig().setShowPageAfterLogon(true);
		Dialog login = loginDialogWith(name, "pass123");
		int before = gameCallbacks.size();
		click(login, R.id.loginButton);
		awaitGameCallbacks(before + 1);
		// The first callback added by this login must carry code 1.
		assertEquals(1, (int) gameCallbacks.get(before));
		idleUntil(() -> !login.isShowing());
		dialogWith(R.id.cardId).dismiss();
		CT108SDKManager.getInstance().getServeConfig().setShowPageAfterLogon(false);

		Ct108UserSdk.ShowLoginDialog();
		Dialog saved = dialogWith(R.id.loginButton);
		assertEquals(name, text(saved, R.id.userNameEditText));
		// With a single saved account already filled in, the drop-down button is hidden. Typing a
		// different name lets the list be opened.
		assertEquals(View.GONE, saved.findViewById(R.id.downListButton).getVisibility());
		type(saved, R.id.userNameEditText, "someone");
		click(saved, R.id.downListButton);
		LinearLayout list = saved.findViewById(R.id.downList);
		// The list holds exactly the one saved account. Picking it restores the name and hides the
		// button again.
		assertEquals(1, list.getChildCount());
		list.getChildAt(0).performClick();
		assertEquals(name, text(saved, R.id.userNameEditText));
		assertEquals(View.GONE, saved.findViewById(R.id.downListButton).getVisibility());
		click(saved, R.id.loginButton);
		awaitGameCallbacks(before + 2);
		idleUntil(() -> !saved.isShowing());
		assertFalse(showing(R.id.cardId));
	}

	@Test
	public void wrongPasswordsShowTheMessageThenTheFindPasswordHintThenTheVerifyCode() throws Exception {
		String name = registered("right12");
		Dialog login = loginDialogWith(name, "wrong12");
		// Five wrong tries: each one shows the error message, only the fourth also raises the
		// find-password alert, and only the fifth reveals the verify-code field.
		for (int i = 1; i <= 5; i++) {
			click(login, R.id.loginButton);
			answer("login/authorizeandcurrentuser");
			assertEquals("用户名或密码错误", text(login, R.id.errorTextView));
			assertEquals(i == 4, ShadowAlertDialog.getLatestAlertDialog() != null
					&& "密码错误次数过多，是否找回密码？".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			assertEquals(i == 5, login.findViewById(R.id.verifyCodeLayout).getVisibility() == View.VISIBLE);
		}
		// Revealing the code field requested an image code, which is answered here.
		answer("user/VaildCode");
		type(login, R.id.passwordEditText, "right12");
		click(login, R.id.loginButton);
		answer("login/authorizeandcurrentuser");
		// The right password without a code is refused. The refusal fetches a new image, and the
		// code the server recorded for it lets the next click log in.
		assertEquals("请输入正确的验证码", text(login, R.id.errorTextView));
		String codeId = response(answer("user/VaildCode")).getJSONObject("Data").getString("CodeID");
		type(login, R.id.verifyCodeEditText, server.lastCode("image:" + codeId));
		int before = gameCallbacks.size();
		click(login, R.id.loginButton);
		awaitGameCallbacks(before + 1);
	}

	@Test
	public void anUnknownAccountShowsTheMobileRegistrationHintThatLeadsToPhoneRegistration() throws Exception {
		// A mobile-like name with no account brings up the registration alert. Accepting it opens
		// phone registration with the number filled in, sends a code and closes the login dialog.
		Dialog login = loginDialogWith("13900001111", "whatever");
		click(login, R.id.loginButton);
		answer("login/authorizeandcurrentuser");
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该账号不存在，是否用手机号注册新账号？", shadowOf(hint).getMessage());
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog register = dialogWith(R.id.phonenum);
		assertEquals("13900001111", text(register, R.id.phonenum));
		answer("Register/SendSmsCode");
		assertFalse(login.isShowing());
	}
}
