/*
 * Drives the mobile-phone dialogs of the user SDK against the account server: opening mobile
 * login, the bind/unbind router, unbinding, and changing the bound mobile after verifying the old
 * one. Each test starts from an account that the @Before method registers and logs in. Its server
 * record is kept in account, so tests can read or change it directly. The helpers repeat one
 * sequence: send the code, answer the send request, type the server's last code, commit, and
 * answer the commit. Every click that contacts the server is followed by an answer for the
 * endpoint it should reach.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.response;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.UserIdentity;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileBindingTest {
	private String name;
	private Account account;
	/**
	 * Read once per test instance, before any login, so the assertions on it rely on
	 * IdentityManager keeping this object current after later logins.
	 */
	private final UserIdentity identity = IdentityManager.getInstance().getUserIdentity();

	@Before
	public void loggedIn() throws Exception {
		SdkTestSupport.startSdk();
		name = LoginDialogTest.registered("mobile1");
		PasswordDialogsTest.loggedIn(name, "mobile1");
		account = server.account(name);
	}

	private static String newMobile() {
		// Builds an 11-digit number from the clock, zero-padded to eight digits after the prefix:
		// a remainder of 56789012 gives "15856789012" and a remainder of 42 gives "15800000042",
		// so runs rarely reuse a mobile the server already holds.
		return "158" + String.format("%08d", System.nanoTime() % 100000000);
	}

	/** Sends the dialog's code and commits it; a mobile given is typed in first. */
	private static void codeSentAndCommitted(Dialog dialog, String mobile, String endpoint) throws Exception {
		if (mobile != null) {
			type(dialog, R.id.mobileEditText, mobile);
		}
		click(dialog, R.id.sendCodeTextView);
		answer("User/SendSmsCode");
		// The code is looked up by whatever the mobile field holds, which covers both a typed
		// mobile and one the dialog filled in itself when mobile is null.
		type(dialog, R.id.verifyCodeEditText, server.lastCode(text(dialog, R.id.mobileEditText)));
		click(dialog, R.id.commitButton);
		answer(endpoint);
	}

	private void openedMobileLogin(String mobile) throws Exception {
		Ct108UserSdk.ShowOpenMobileLoginDialog();
		Dialog open = dialogWith(R.id.mobileEditText);
		assertEquals("开通手机登录", text(open, R.id.titleTextView));
		codeSentAndCommitted(open, mobile, "User/OpenMobileLogon");
	}

	private static void signsInByCode(String mobile) throws Exception {
		IdentityManager.getInstance().sendLoginOrRegisterSmsCode(mobile);
		answer("User/SendLoginOrRegisterSmsCode");
		IdentityManager.getInstance().signIn(0, mobile, null, server.lastCode(mobile), null);
		assertEquals(0, response(answer("login/authorizeandcurrentuser")).getInt("StatusCode"));
	}

	@Test
	public void openMobileLoginLetsTheMobileSignInByCode() throws Exception {
		String mobile = newMobile();
		openedMobileLogin(mobile);
		assertTrue(identity.isMobilePhoneBound());
		assertTrue(identity.isMobilePhoneSignInEnabled());
		signsInByCode(mobile);
	}

	@Test
	public void bindUnbindRoutesByTheAccountsStateAndEachActionOpensItsDialog() throws Exception {
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
		// With no mobile bound, the router opens the open-mobile-login dialog; dismissing it keeps
		// the later lookups from finding it again.
		assertEquals("开通手机登录", text(dialogWith(R.id.mobileEditText), R.id.titleTextView));
		dialogWith(R.id.mobileEditText).dismiss();

		String mobile = newMobile();
		openedMobileLogin(mobile);
		// Paired by index with titles: the modify button must open the verify-bound-mobile dialog
		// and the unbind button the unbind dialog, each with the bound mobile already filled in.
		int[] actions = {R.id.modifyMobileButton, R.id.unbindButton};
		String[] titles = {"验证已绑定手机", "解绑手机"};
		for (int i = 0; i < actions.length; i++) {
			Ct108UserSdk.ShowBindUnbindPhoneDialog();
			Dialog bound = dialogWith(R.id.boundMobileTextView);
			assertEquals(mobile, text(bound, R.id.boundMobileTextView));
			// With mobile login already open, the router hides its open button.
			assertEquals(View.GONE, bound.findViewById(R.id.openMobileLoginButton).getVisibility());
			click(bound, actions[i]);
			Dialog opened = dialogWith(R.id.mobileEditText);
			assertEquals(titles[i], text(opened, R.id.titleTextView));
			assertEquals(mobile, text(opened, R.id.mobileEditText));
			opened.dismiss();
		}

		// Turning mobile login off only on the server, then logging in again, refreshes the local
		// identity, so the router shows the bound mobile with a usable open button that opens the
		// dialog prefilled.
		account.mobileLogin = false;
		PasswordDialogsTest.loggedIn(name, "mobile1");
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
		Dialog unopened = dialogWith(R.id.boundMobileTextView);
		click(unopened, R.id.openMobileLoginButton);
		Dialog open = dialogWith(R.id.mobileEditText);
		assertEquals("开通手机登录", text(open, R.id.titleTextView));
		assertEquals(mobile, text(open, R.id.mobileEditText));
	}

	@Test
	public void unbindLeavesNoMobile() throws Exception {
		openedMobileLogin(newMobile());
		Ct108UserSdk.ShowUnbindPhoneDialog();
		// A null mobile works here because the unbind dialog supplies the bound mobile itself.
		codeSentAndCommitted(dialogWith(R.id.mobileEditText), null, "User/UnBindMobile");
		// Unbinding leaves an empty string, not null, in the server record and clears both local
		// flags.
		assertEquals("", account.mobile);
		assertFalse(identity.isMobilePhoneBound());
		assertFalse(identity.isMobilePhoneSignInEnabled());
	}

	@Test
	public void verifyTheBoundMobileThenModifyMobileLogin() throws Exception {
		String old = newMobile();
		openedMobileLogin(old);
		Ct108UserSdk.ShowVerifyHadBindDialog();
		// Committing the verification is what opens the change-mobile dialog checked next.
		codeSentAndCommitted(dialogWith(R.id.mobileEditText), null, "User/VerifyHadBindMobile");

		Dialog modify = dialogWith(R.id.mobileEditText);
		assertEquals("更换手机", text(modify, R.id.titleTextView));
		String mobile = newMobile();
		type(modify, R.id.mobileEditText, mobile);
		click(modify, R.id.sendCodeTextView);
		answer("User/SendSmsCode");
		// Always types a code that differs from the real one: if the server's code is "000000" it
		// types "111111", otherwise "000000", so the first commit must fail with the wrong-code
		// error and leave the dialog open.
		type(modify, R.id.verifyCodeEditText, "000000".equals(server.lastCode(mobile)) ? "111111" : "000000");
		click(modify, R.id.commitButton);
		answer("User/UpdateMobileLogon");
		assertEquals("验证码错误", text(modify, R.id.errorTextView));
		type(modify, R.id.verifyCodeEditText, server.lastCode(mobile));
		click(modify, R.id.commitButton);
		answer("User/UpdateMobileLogon");
		// The retry with the real code closes the dialog and moves the server record to the new
		// mobile, which can then sign in by SMS code.
		assertFalse(modify.isShowing());
		assertEquals(mobile, account.mobile);
		signsInByCode(mobile);
	}
}
