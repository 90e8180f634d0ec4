/*
 * Covers the register dialog reached from the login dialog, both by login name and by phone, plus
 * one-key registration. Each successful registration logs in automatically, which shows as one
 * more game callback. For name and phone registration, a nickname dialog also follows. A failed
 * login afterwards must show the network error and no nickname dialog. The one-key flow also saves
 * a picture of the credentials, and can move back and forth between the shown account and the
 * dialog for changing its name and password.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.gameCallbacks;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.showing;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	/**
	 * Registration is reached only through the login dialog's register button; the returned dialog
	 * holds the name and phone tabs.
	 */
	private static Dialog registerDialog() throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		click(dialogWith(R.id.loginButton), R.id.registerButton);
		return dialogWith(R.id.usernameTab);
	}

	private static void awaitNicknameDialogAfterLogin(int callbacks) throws Exception {
		awaitGameCallbacks(callbacks);
		assertEquals("设置昵称", text(dialogWith(R.id.titleTextView), R.id.titleTextView));
	}

	@Test
	public void registrationByUserNameChecksInOrderThenRegistersAndLogsIn() throws Exception {
		Dialog register = registerDialog();
		((CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(false);
		// The terms checkbox is checked before any field rule, so an unchecked box gives its error
		// even with empty fields.
		click(register, R.id.register);
		assertEquals("请阅读并接受《示例游戏服务条款》", text(register, R.id.errorRegisterText));
		((CheckBox) register.findViewById(R.id.register_checkbox)).setChecked(true);
		// Each row holds a login name, a password and the expected error; the name doubles as the
		// assertion message, so a failure points at its row.
		String[][] cases = {{"", "pass123", "登录名不符合规范"}, {"abc", "", "密码不符合规范"}, {"a b", "pass123", "登录名不符合规范"},
				{"123456", "pass123", "登录名不符合规范"}, {"abc", "12 3", "密码不符合规范"}, {"13912345678", "pass123", "登录名不能为纯数字"}};
		for (String[] c : cases) {
			type(register, R.id.user, c[0]);
			type(register, R.id.password, c[1]);
			click(register, R.id.register);
			assertEquals(c[0], c[2], text(register, R.id.errorRegisterText));
		}
		// The all-digit name, last in the table, also raises an alert pointing to phone
		// registration.
		assertEquals("登录名不能为纯数字，如果您想用手机号注册，请点击去手机注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the automatic login after it fails: the failure shows and no nickname dialog follows
		type(register, R.id.user, "reg" + System.nanoTime() % 100000 + "x");
		type(register, R.id.password, "pass123");
		click(register, R.id.register);
		// Both requests are answered while configure(false) is in effect; finally restores
		// configure(true) even if an answer throws, so later steps and tests are not left with it.
		RequestManager.getInstance().configure(false);
		try {
			answer("Register/Register");
			answer("login/authorizeandcurrentuser");
		} finally {
			RequestManager.getInstance().configure(true);
		}
		assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
		// No dialog with a title view is showing, so no nickname dialog opened after the failure.
		assertFalse(showing(R.id.titleTextView));

		register = registerDialog();
		// This name lacks the trailing "x" of the failed attempt, so the two never collide: a
		// clock remainder of 4321 gives "reg4321x" there and "reg4321" here.
		String name = "reg" + System.nanoTime() % 100000;
		type(register, R.id.user, name);
		type(register, R.id.password, "pass123");
		int before = gameCallbacks.size();
		click(register, R.id.register);
		answer("Register/Register");
		assertEquals("恭喜你，注册成功", ShadowToast.getTextOfLatestToast());
		assertFalse(register.isShowing());
		assertEquals("pass123", server.account(name).password);
		// The toast, closed dialog and stored password come first; the nickname dialog follows the
		// login callback.
		awaitNicknameDialogAfterLogin(before + 1);
	}

	@Test
	public void registrationByPhoneSendsTheCodeCountsDownRegistersAndLogsIn() throws Exception {
		Dialog register = registerDialog();
		click(register, R.id.phoneTab);
		String mobile = "137" + String.format("%08d", System.nanoTime() % 100000000);
		type(register, R.id.phonenum, mobile);
		click(register, R.id.acuqire_verify_again);
		answer("Register/SendSmsCode");
		assertEquals("60秒后重新获取", text(register, R.id.acuqire_verify_again));
		// Idling the main looper for one second steps the countdown from 60 to 59.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", text(register, R.id.acuqire_verify_again));

		type(register, R.id.verifycode, server.lastCode(mobile));
		type(register, R.id.password, "phone123");
		int before = gameCallbacks.size();
		click(register, R.id.register);
		answer("Register/Register");
		awaitNicknameDialogAfterLogin(before + 1);

		Dialog again = registerDialog();
		click(again, R.id.phoneTab);
		type(again, R.id.phonenum, mobile);
		click(again, R.id.acuqire_verify_again);
		answer("Register/SendSmsCode");
		// Asking for a code for an already registered mobile fails with an error and a confirm
		// alert; the alert's positive button opens the login dialog and closes the register
		// dialog.
		assertEquals("该手机号已被注册", text(again, R.id.errorRegisterText));
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您输入的手机号已被注册，去登录？", shadowOf(hint).getMessage());
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		dialogWith(R.id.loginButton);
		assertFalse(again.isShowing());
	}

	@Test
	public void oneKeyRegistrationShowsAndSavesTheAccountLogsInAndGoesBackAndAltersNameAndPassword() throws Exception {
		Ct108UserSdk.ShowLoginDialog();
		click(dialogWith(R.id.loginButton), R.id.oneKeyRegisterButton);
		// One-key registration needs no input; the reply fills the shown name and password, which
		// must match the server record.
		answer("Register/Register");
		Dialog oneKey = dialogWith(R.id.one_key_name);
		String name = text(oneKey, R.id.one_key_name);
		Account account = server.account(name);
		assertEquals(account.password, text(oneKey, R.id.one_key_password));
		assertEquals("登录名密码已截图保存到相册", ShadowToast.getTextOfLatestToast());
		// The credentials picture lands in the app's external pictures directory as "ct108_", then
		// the name, then ".png", and must not be empty.
		File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "ct108_" + name + ".png");
		assertTrue(picture.length() > 0);

		int before = gameCallbacks.size();
		// The alter button logs in first, hence the callback wait, then replaces the one-key
		// dialog with the change-name-and-password dialog.
		click(oneKey, R.id.alter_now);
		awaitGameCallbacks(before + 1);
		Dialog alter = dialogWith(R.id.titleTextView);
		assertEquals("修改登录名和密码", text(alter, R.id.titleTextView));
		assertFalse(oneKey.isShowing());
		// Back returns to the one-key dialog with the same credentials; pressing alter again logs
		// in a second time, so the count is now before + 2.
		click(alter, R.id.backImageButton);
		Dialog back = dialogWith(R.id.one_key_name);
		assertEquals(name, text(back, R.id.one_key_name));
		assertEquals(account.password, text(back, R.id.one_key_password));
		click(back, R.id.alter_now);
		awaitGameCallbacks(before + 2);
		alter = dialogWith(R.id.titleTextView);
		type(alter, R.id.nameEditText, "x");
		click(alter, R.id.commitButton);
		// A one-letter name fails the local rule before any request.
		assertEquals("登录名不符合规范", text(alter, R.id.errorTextView));
		String newName = "mine" + System.nanoTime() % 100000;
		type(alter, R.id.nameEditText, newName);
		type(alter, R.id.passwordEditText, "mypass1");
		click(alter, R.id.commitButton);
		answer("User/UpdateUserNameAndPassword");
		assertEquals(newName, account.name);
		assertEquals("mypass1", account.password);
		assertEquals("登录名和密码修改成功", ShadowToast.getTextOfLatestToast());
	}
}
