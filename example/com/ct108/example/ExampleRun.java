/*
 * Plays a scripted player against the SDK's real dialogs. Each dialog is found by a view it
 * contains, then filled with type and click. Where the server answers later, the test idles until
 * the screen changes. The steps must keep this order, because each dialog is opened by the click
 * before it.
 */
package com.ct108.example;

import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.idleUntil;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;

import android.app.Dialog;

import com.ct108.sdk.R;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example game under Robolectric against the stand-in account server (README: the example
 * command): a new player registers in the dialogs, then logs in again from the login dialog; the
 * game's listener prints what it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		// The account server starts before the activity, because GameActivity's onCreate already
		// starts the SDK and calls AutoLogin.
		AccountServerStandIn.start();
		Robolectric.buildActivity(GameActivity.class).setup();

		Dialog login = dialogWith(R.id.loginButton);
		System.out.println("player: no account yet, taps 注册");
		click(login, R.id.registerButton);
		Dialog register = dialogWith(R.id.usernameTab);
		// The remainder keeps the suffix between 0 and 99999, so repeated runs rarely reuse a
		// name; a clock of 1700000012345 gives example12345.
		String name = "example" + System.currentTimeMillis() % 100000;
		type(register, R.id.user, name);
		type(register, R.id.password, "pass1234");
		System.out.println("player: registers " + name);
		click(register, R.id.register);
		Dialog nickname = dialogWith(R.id.titleTextView);
		System.out.println("SDK shows: " + text(nickname, R.id.titleTextView) + "; player closes it");
		click(nickname, R.id.shutdownImageButton);

		Ct108UserSdk.ShowLoginDialog();
		Dialog again = dialogWith(R.id.loginButton);
		// Only the password is typed; the user name stays as the dialog shows it, after
		// registration saved the account on the device.
		type(again, R.id.passwordEditText, "wrong");
		System.out.println("player: logs in as " + text(again, R.id.userNameEditText) + " with a wrong password");
		click(again, R.id.loginButton);
		// The login answer arrives later through the broadcast receiver, so the test waits for the
		// error text to be non-empty before reading it.
		idleUntil(() -> !text(again, R.id.errorTextView).isEmpty());
		System.out.println("SDK shows: " + text(again, R.id.errorTextView));
		type(again, R.id.passwordEditText, "pass1234");
		System.out.println("player: logs in with the right password");
		click(again, R.id.loginButton);
		// Waiting for the dialog to close lets the login finish before the login state and user id
		// are read.
		idleUntil(() -> !again.isShowing());
		System.out.println("logged in: " + Ct108UserSdk.GetIsLogined() + ", user id " + Ct108UserSdk.GetUserId());
	}
}
