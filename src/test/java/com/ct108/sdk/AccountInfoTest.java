/*
 * Checks Ct108UserSdk.isAccountInfoCompleted after a fresh start, after a name-and-password login,
 * and after a channel login. It then fills the dialog that gives the channel account its own name
 * and password. channelLogin waits for the game callback, so the profile is filled before the
 * account is looked up by user name. Later steps edit that server account directly and log in
 * again. An empty password makes the info incomplete, and then either a mobile or a secure
 * password makes it complete again.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * isAccountInfoCompleted in its branches and the dialog that completes a third-party account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

	private static Account channelLogin(String token) throws Exception {
		// Counting first lets the wait target exactly one new callback, since earlier logins have
		// already added some.
		int before = gameCallbacks.size();
		new UserLoginHelper(RuntimeEnvironment.getApplication()).login(0, token, 3);
		awaitGameCallbacks(before + 1);
		return server.account(ProfileManager.getInstance().getUserProfile().getUsername());
	}

	@Test
	public void accountInfoCompletedInItsBranchesAndCompleted() throws Exception {
		SdkTestSupport.startSdk();
		assertTrue(Ct108UserSdk.isAccountInfoCompleted());
		PasswordDialogsTest.loggedIn(LoginDialogTest.registered("normal1"), "normal1");
		assertTrue(Ct108UserSdk.isAccountInfoCompleted());

		// The nanoTime suffix gives a new channel account. Reusing the same token later logs into
		// that same account again.
		String token = "third" + System.nanoTime();
		Account third = channelLogin(token);
		assertFalse(Ct108UserSdk.isAccountInfoCompleted());
		Ct108UserSdk.completeAccountInfo();
		Dialog complete = dialogWith(R.id.titleTextView);
		assertEquals("完善账号信息", text(complete, R.id.titleTextView));
		String name = "own" + System.nanoTime() % 100000;
		type(complete, R.id.nameEditText, name);
		type(complete, R.id.passwordEditText, "ownpass1");
		click(complete, R.id.commitButton);
		answer("User/UpdateUserNameAndPassword");
		assertEquals(name, third.name);
		assertEquals("ownpass1", third.password);
		assertTrue(Ct108UserSdk.isAccountInfoCompleted());

		third.password = "";
		channelLogin(token);
		assertFalse(Ct108UserSdk.isAccountInfoCompleted());
		third.mobile = "13811112222";
		channelLogin(token);
		assertTrue(Ct108UserSdk.isAccountInfoCompleted());
		third.mobile = "";
		third.securePwd = "safe123";
		channelLogin(token);
		assertTrue(Ct108UserSdk.isAccountInfoCompleted());
	}
}
