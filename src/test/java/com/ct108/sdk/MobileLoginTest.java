/*
 * Covers SMS login from the login dialog's mobile-login entry for three kinds of mobile: one
 * registered with mobile login, one with no account, and one bound to an account without mobile
 * login. codeSentTo brings each test to the point where the code has been requested and answered.
 * The tests then commit, confirm registration, or check the error shown.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.idleUntil;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * SMS login (MobileLoginDialog), opened from the login dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileLoginTest {

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	private static String newMobile() {
		// Same scheme as the other tests' mobiles but with its own prefix, so a clock remainder of
		// 42 gives "13500000042".
		return "135" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** The SMS login dialog with the mobile typed in and its code asked for. */
	private static Dialog codeSentTo(String mobile) throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		click(dialogWith(R.id.loginButton), R.id.mobileLoginButton);
		Dialog sms = dialogWith(R.id.phoneVerifyCodeEditText);
		type(sms, R.id.phoneNumEditText, mobile);
		click(sms, R.id.acquireVerifyBindTextView);
		answer("User/SendLoginOrRegisterSmsCode");
		return sms;
	}

	@Test
	public void aMobileWithMobileLoginLogsInByCode() throws Exception {
		String mobile = newMobile();
		// Registers the mobile through IdentityManager directly, so the account exists with mobile
		// login before the dialog is used.
		IdentityManager.getInstance().registerSendSmsCode(mobile);
		answer("Register/SendSmsCode");
		IdentityManager.getInstance().signUpByPhone(mobile, "phone123", null, server.lastCode(mobile));
		answer("Register/Register");

		Dialog sms = codeSentTo(mobile);
		// Answering the send request starts the 60-second resend countdown on the send button.
		assertEquals("60秒后重新获取", text(sms, R.id.acquireVerifyBindTextView));
		// With no code typed, a local format check refuses the commit, so no request is answered
		// here.
		click(sms, R.id.commitButton);
		assertEquals("验证码不符合规范", text(sms, R.id.errorTextView));
		type(sms, R.id.phoneVerifyCodeEditText, server.lastCode(mobile));
		// Success is proven by one more game callback than before the commit; the dialog closes
		// afterwards, hence idleUntil rather than an immediate check.
		int before = gameCallbacks.size();
		click(sms, R.id.commitButton);
		awaitGameCallbacks(before + 1);
		idleUntil(() -> !sms.isShowing());
		assertEquals(mobile, ProfileManager.getInstance().getUserProfile().getMobile());
	}

	@Test
	public void aMobileWithNoAccountIsRegisteredWithTheSameCodeThenLoggedIn() throws Exception {
		String mobile = newMobile();
		Dialog sms = codeSentTo(mobile);
		type(sms, R.id.phoneVerifyCodeEditText, server.lastCode(mobile));
		click(sms, R.id.commitButton);
		// An unknown mobile is not rejected: a confirm alert offers to create the account, and its
		// positive button registers with the code already typed.
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您输入的手机号未创建过账号，立即创建？", shadowOf(hint).getMessage());
		int before = gameCallbacks.size();
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		answer("Register/Register");
		awaitGameCallbacks(before + 1);
		assertEquals(mobile, server.account(ProfileManager.getInstance().getUserProfile().getUsername()).mobile);
		// After that login, the new account is shown a change-login-name dialog.
		assertEquals("修改登录名", text(dialogWith(R.id.titleTextView), R.id.titleTextView));
	}

	@Test
	public void aBoundMobileWithoutMobileLoginGetsThe30109Message() throws Exception {
		String name = LoginDialogTest.registered("pass123");
		String mobile = newMobile();
		server.account(name).mobile = mobile;
		Dialog sms = codeSentTo(mobile);
		// The server refuses at the send-code step, so the error shows before any code is typed
		// and the dialog stays open.
		assertEquals("账号未开启手机登录，无法短信登录", text(sms, R.id.errorTextView));
		assertTrue(sms.isShowing());
	}
}
