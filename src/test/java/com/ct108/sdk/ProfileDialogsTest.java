/*
 * Checks the profile dialogs for a logged-in account: sex, nickname, the hardware-binding web page
 * and the user center's entries. Each change is asserted both in the server record held in account
 * and in the local profile, so a step that updates only one side fails.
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
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.RadioButton;

import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;
import com.ct108.stubs.AccountServerStandIn.Account;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogsTest {
	private String name;
	private Account account;

	@Before
	public void loggedIn() throws Exception {
		SdkTestSupport.startSdk();
		name = LoginDialogTest.registered("profile1");
		PasswordDialogsTest.loggedIn(name, "profile1");
		account = server.account(name);
	}

	@Test
	public void modifySexAsksForAChoiceThenSendsIt() throws Exception {
		Ct108UserSdk.ShowModifySexDialog();
		Dialog sex = dialogWith(R.id.maleRadioButton);
		click(sex, R.id.commitButton);
		// Committing with no radio button checked is refused locally.
		assertEquals("请选择性别", text(sex, R.id.errorTextView));
		((RadioButton) sex.findViewById(R.id.femaleRadioButton)).setChecked(true);
		click(sex, R.id.commitButton);
		answer("User/UpdateSex");
		// Choosing female here sends and stores 0, both on the server and in the profile.
		assertEquals(0, account.sex);
		assertEquals(0, ProfileManager.getInstance().getUserProfile().getGender());
		assertEquals("性别修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modifyNicknameOnceThenTheServerRefuses() throws Exception {
		Ct108UserSdk.ShowModifyNickNameDialog();
		Dialog nickname = dialogWith(R.id.titleTextView);
		// The dialog asks the server whether a change is allowed as it opens, so that request is
		// answered before the title is read.
		answer("NickName/IsCanUpdate");
		assertEquals("修改昵称", text(nickname, R.id.titleTextView));
		type(nickname, R.id.nameEditText, "新名字");
		click(nickname, R.id.commitButton);
		answer("NickName/Update");
		assertEquals("新名字", account.nickName);
		assertEquals("新名字", ProfileManager.getInstance().getUserProfile().getNickName());

		Ct108UserSdk.ShowModifyNickNameDialog();
		Dialog refused = dialogWith(R.id.titleTextView);
		answer("NickName/IsCanUpdate");
		// After one change the server says no: the error shows and commit is disabled.
		assertEquals("昵称只能修改一次", text(refused, R.id.errorTextView));
		assertFalse(refused.findViewById(R.id.commitButton).isEnabled());
	}

	@Test
	public void bindHardwareInfoOpensTheConfiguredPage() throws Exception {
		Ct108UserSdk.ShowBindMobileInfoDialog();
		WebView page = (WebView) dialogWith(R.id.bindHardInfoWebView).findViewById(R.id.bindHardInfoWebView);
		// The page loaded must be exactly the URL RequestManager holds.
		assertEquals(RequestManager.getInstance().getBindHardInfoUrl(), shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void userCenterShowsTheAccountAndOpensEachEntry() throws Exception {
		// Each pair is an entry button and a view that only the dialog it opens contains, used to
		// find that dialog.
		int[][] entries = {{R.id.modifyPasswordButton, R.id.newPasswordEditText}, {R.id.modifySexButton, R.id.maleRadioButton},
				{R.id.modifyNickNameButton, R.id.nameEditText}, {R.id.bindPhoneButton, R.id.mobileEditText},
				{R.id.realNameButton, R.id.cardId}, {R.id.switchAccountButton, R.id.loginButton}};
		for (int[] entry : entries) {
			Ct108UserSdk.ShowUserCenter();
			Dialog center = dialogWith(R.id.userNameTextView);
			assertEquals(name, text(center, R.id.userNameTextView));
			click(center, entry[0]);
			// The user center closes when an entry opens, so it is shown again at the top of each
			// pass.
			assertFalse(center.isShowing());
			Dialog opened = dialogWith(entry[1]);
			assertTrue(opened.isShowing());
			// The nickname dialog's opening request is answered before dismissing it, so it does
			// not stay pending into the next pass.
			if (entry[0] == R.id.modifyNickNameButton) {
				answer("NickName/IsCanUpdate");
			}
			opened.dismiss();
		}
	}
}
