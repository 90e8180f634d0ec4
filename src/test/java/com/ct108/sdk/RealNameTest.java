/*
 * Runs the real-name dialog under two ServeConfig settings. With page close and defaults off, the
 * dialog cannot be closed, checks name and ID card locally, and is rejected by the server until a
 * user signs in. With both on, its close button shows, an empty submit sends default values, and
 * the back key closes it.
 */
package com.ct108.sdk;

import static com.ct108.sdk.SdkTestSupport.answer;
import static com.ct108.sdk.SdkTestSupport.click;
import static com.ct108.sdk.SdkTestSupport.dialogWith;
import static com.ct108.sdk.SdkTestSupport.server;
import static com.ct108.sdk.SdkTestSupport.text;
import static com.ct108.sdk.SdkTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;
import com.uc108.mobile.ctdatacenter.constant.ServeConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

	@Before
	public void start() throws Exception {
		SdkTestSupport.startSdk();
	}

	private static void pressBack(Dialog dialog) {
		// Sends a down then an up event, since Dialog acts on the back key when it is released
		// after a tracked press.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void realNameChecksSubmitsAndClosesAsServeConfigAllows() throws Exception {
		ServeConfig serveConfig = CT108SDKManager.getInstance().getServeConfig();
		serveConfig.setAllowPageClose(false);
		serveConfig.setAllowDefault(false);
		Ct108UserSdk.ShowRealNameDialog();
		Dialog realName = dialogWith(R.id.cardId);
		assertEquals(View.INVISIBLE, realName.findViewById(R.id.shutdown_button).getVisibility());
		assertEquals(View.INVISIBLE, realName.findViewById(R.id.back).getVisibility());
		// Neither the back key nor the hidden close button may close the dialog while page close
		// is off.
		pressBack(realName);
		click(realName, R.id.shutdown_button);
		assertTrue(realName.isShowing());

		type(realName, R.id.user, "Tom");
		click(realName, R.id.save);
		// A name in Latin letters fails the local name rule before any request.
		assertEquals("姓名不符合规范", text(realName, R.id.errorName));
		type(realName, R.id.user, "李四");
		type(realName, R.id.cardId, "110100198906020031");
		click(realName, R.id.save);
		// This card number fails the local card rule; the one typed next passes it and reaches the
		// server.
		assertEquals("身份证不符合规范", text(realName, R.id.errorName));
		type(realName, R.id.cardId, "11010519491231002X");
		click(realName, R.id.save);
		answer("Account/AddIDCardTrueName");
		// With nobody signed in, the server refuses and the dialog shows the sign-in message.
		assertEquals("请先登录", text(realName, R.id.errorName));

		String name = LoginDialogTest.registered("pass123");
		IdentityManager.getInstance().signIn(0, name, "pass123", null, null);
		answer("login/authorizeandcurrentuser");
		// The same name and card are still typed, so saving again after signing in succeeds.
		click(realName, R.id.save);
		answer("Account/AddIDCardTrueName");
		assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
		assertFalse(realName.isShowing());
		Account account = server.account(name);
		assertEquals("李四", account.trueName);
		assertEquals("11010519491231002X", account.idCard);
		assertEquals("李四", ProfileManager.getInstance().getUserProfile().getRealName());

		serveConfig.setAllowPageClose(true);
		serveConfig.setAllowDefault(true);
		Ct108UserSdk.ShowRealNameDialog();
		Dialog defaults = dialogWith(R.id.cardId);
		assertEquals(View.VISIBLE, defaults.findViewById(R.id.shutdown_button).getVisibility());
		// With defaults allowed, saving without typing anything sends the default name and card,
		// which the server record then holds.
		click(defaults, R.id.save);
		answer("Account/AddIDCardTrueName");
		assertEquals("张三", account.trueName);
		assertEquals("110100198906020030", account.idCard);

		Ct108UserSdk.ShowRealNameDialog();
		Dialog closable = dialogWith(R.id.cardId);
		// With page close allowed, the back key now closes it.
		pressBack(closable);
		assertFalse(closable.isShowing());
	}
}
