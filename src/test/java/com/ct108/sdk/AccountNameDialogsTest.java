/*
 * Drives the nickname dialog and the modify-login-name dialog for a signed-in account against the
 * test server. The first nickname is accepted, a toast confirms it, the server account stores it
 * and the dialog closes. A second nickname is refused with an error, and the dialog stays open. A
 * login name made only of digits is rejected in the dialog with no server answer needed. A fresh
 * name must then reach the server account, the SDK's user name and the last saved user, whose
 * password stays the one used at login.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.awaitGameCallbacks;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountNameDialogsTest {

	@Test
	public void setNicknameOnceAndModifyTheName() throws Exception {
		SdkTestSupport.startSdk();
		String name = LoginDialogTest.registered("nick123");
		Ct108UserSdk.LoginByUserinfo(name, "nick123");
		// Waiting for the first game callback makes sure the login has finished and the profile is
		// filled before the dialogs use it.
		awaitGameCallbacks(1);
		Account account = server.account(name);

		DialogHelper.showUserDialog("DIALOG_USER_SET_NICKNAME");
		Dialog nickname = dialogWith(R.id.titleTextView);
		type(nickname, R.id.nameEditText, "小明");
		click(nickname, R.id.commitButton);
		answer("NickName/Update");
		assertEquals("昵称设置成功", ShadowToast.getTextOfLatestToast());
		assertFalse(nickname.isShowing());
		assertEquals("小明", account.nickName);

		DialogHelper.showUserDialog("DIALOG_USER_SET_NICKNAME");
		Dialog again = dialogWith(R.id.titleTextView);
		type(again, R.id.nameEditText, "小红");
		click(again, R.id.commitButton);
		answer("NickName/Update");
		assertEquals("昵称只能修改一次", text(again, R.id.errorTextView));
		assertTrue(again.isShowing());
		// Dismissed here because a refused update leaves the dialog open.
		again.dismiss();

		Ct108UserSdk.ShowModifyNameDialog();
		Dialog modify = dialogWith(R.id.titleTextView);
		assertEquals("修改登录名", text(modify, R.id.titleTextView));
		type(modify, R.id.nameEditText, "12345");
		click(modify, R.id.commitButton);
		assertEquals("登录名不符合规范", text(modify, R.id.errorTextView));
		String newName = "renamed" + System.nanoTime() % 100000;
		type(modify, R.id.nameEditText, newName);
		click(modify, R.id.commitButton);
		answer("User/UpdateUserName");
		assertEquals(newName, account.name);
		assertEquals(newName, Ct108UserSdk.GetUserName());
		assertEquals(newName, Ct108UserUtils.getLastUserInfo().getName());
		assertEquals("nick123", Ct108UserUtils.getLastUserInfo().getPassword());
	}
}
