/*
 * Exercises the password dialog, which picks its verification from the logged-in account's state
 * and shows a different title for each. The routes are old password, SMS code to the bound mobile,
 * email code, secure password, device hardware for a one-key account, and no check for a
 * third-party account without a password. Each test sets that state on the server and logs in
 * again so the client sees it. It then finishes through changedTo, which proves the change by
 * signing in on the server with the new password. Other test classes also use loggedIn to log in
 * and wait for the game callback.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.response;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Ct108UserSdk.ShowModifyPasswordDialog in each of its five routes.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	/**
	 * Counting the callbacks first makes the wait end on the callback from this login, not on one
	 * left by an earlier step.
	 */
	static void loggedIn(String name, String password) throws Exception {
		int before = gameCallbacks.size();
		Ct108UserSdk.LoginByUserinfo(name, password);
		awaitGameCallbacks(before + 1);
	}

	/** The route's dialog, with its title checked. */
	private static Dialog passwordDialog(String title) throws Exception {
		Ct108UserSdk.ShowModifyPasswordDialog();
		Dialog dialog = dialogWith(R.id.newPasswordEditText);
		assertEquals(title, text(dialog, R.id.titleTextView));
		return dialog;
	}

	/** Commits the new password and checks that the account signs in with it. */
	private static void changedTo(Dialog dialog, String endpoint, String name, String newPassword) throws Exception {
		type(dialog, R.id.newPasswordEditText, newPassword);
		click(dialog, R.id.commitButton);
		answer(endpoint);
		// Success shows a toast, closes the dialog, marks the identity's password as modified and
		// stores the new password as the last user info.
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertTrue(IdentityManager.getInstance().getUserIdentity().isPasswordIsModified());
		assertEquals(newPassword, Ct108UserUtils.getLastUserInfo().getPassword());
		// This sign-in is answered with StatusCode 0 only if the server took the new password.
		IdentityManager.getInstance().signIn(0, name, newPassword, null, null);
		assertEquals(0, response(answer("login/authorizeandcurrentuser")).getInt("StatusCode"));
	}

	@Test
	public void byTheOldPassword() throws Exception {
		String name = LoginDialogTest.registered("old1234");
		loggedIn(name, "old1234");
		Dialog dialog = passwordDialog("修改密码");
		type(dialog, R.id.newPasswordEditText, "new1234");
		click(dialog, R.id.commitButton);
		// An empty old password is caught locally, so no request goes out.
		assertEquals("请输入原密码", text(dialog, R.id.errorTextView));
		type(dialog, R.id.verifyEditText, "wrong12");
		click(dialog, R.id.commitButton);
		answer("User/UpdatePassword");
		// A wrong old password is caught only by the server, after the request is answered.
		assertEquals("验证信息错误", text(dialog, R.id.errorTextView));
		type(dialog, R.id.verifyEditText, "old1234");
		type(dialog, R.id.newPasswordEditText, "12");
		click(dialog, R.id.commitButton);
		// A two-character new password fails the local rule and the server still holds the old
		// one; the correct old password typed above stays in place for the final change.
		assertEquals("密码不符合规范", text(dialog, R.id.errorTextView));
		assertEquals("old1234", server.account(name).password);
		changedTo(dialog, "User/UpdatePassword", name, "new1234");
	}

	@Test
	public void byAnSmsCodeToTheBoundMobile() throws Exception {
		String name = LoginDialogTest.registered("phone12");
		loggedIn(name, "phone12");
		String mobile = "136" + String.format("%08d", System.nanoTime() % 100000000);
		// Binds a mobile and opens mobile login through IdentityManager, then logs in again so the
		// dialog takes the bound-mobile route.
		IdentityManager.getInstance().sendSmsCode("", 16, mobile, true);
		answer("User/SendSmsCode");
		IdentityManager.getInstance().openMobileLogin(mobile, server.lastCode(mobile));
		answer("User/OpenMobileLogon");
		loggedIn(name, "phone12");

		Dialog dialog = passwordDialog("通过手机修改密码");
		click(dialog, R.id.sendCodeTextView);
		answer("User/SendSmsCode");
		// Answering the send request starts the 60-second countdown on the send button.
		assertEquals("60秒后重新获取", text(dialog, R.id.sendCodeTextView));
		type(dialog, R.id.verifyEditText, server.lastCode(mobile));
		changedTo(dialog, "User/UpdatePasswordByBindMobile", name, "byphone1");
	}

	@Test
	public void byAnEmailCodeOrTheSecurePassword() throws Exception {
		String name = LoginDialogTest.registered("mail123");
		Account account = server.account(name);
		// The email is set before login so the client sees it and picks the email route.
		account.email = name + "@mail.example";
		loggedIn(name, "mail123");
		Dialog email = passwordDialog("通过邮箱修改密码");
		click(email, R.id.sendCodeTextView);
		answer("User/SendEmailCode");
		type(email, R.id.verifyEditText, server.lastCode(account.email));
		changedTo(email, "User/UpdatePassword", name, "bymail12");

		// Removing the email, adding a secure password and logging in with the password just set
		// switches the same account to the secure-password route.
		account.email = "";
		account.securePwd = "safe123";
		loggedIn(name, "bymail12");
		Dialog secure = passwordDialog("通过安全密码修改密码");
		type(secure, R.id.verifyEditText, "safe123");
		changedTo(secure, "User/UpdatePassword", name, "bysafe12");
	}

	@Test
	public void byThisDevicesHardwareForAOneKeyAccount() throws Exception {
		IdentityManager.getInstance().signUpByOneKey(null);
		// The one-key registration reply carries the generated name and password in Data.
		JSONObject data = response(answer("Register/Register")).getJSONObject("Data");
		String name = data.getString("UserName");
		loggedIn(name, data.getString("Password"));
		changedTo(passwordDialog("重置密码"), "User/UpdatePasswordByMobileClient", name, "byhard12");
	}

	@Test
	public void withoutVerifyForAThirdPartyAccountWithNoPassword() throws Exception {
		int before = gameCallbacks.size();
		// Uses a fresh token each run; the route depends on the profile this login yields, whose
		// user type the next line checks.
		new UserLoginHelper(RuntimeEnvironment.getApplication()).login(0, "token" + System.nanoTime(), 3);
		awaitGameCallbacks(before + 1);
		assertEquals(64, ProfileManager.getInstance().getUserProfile().getUserType());
		changedTo(passwordDialog("设置密码"), "User/UpdatePassword", ProfileManager.getInstance().getUserProfile().getUsername(), "first123");
	}
}
