/*
 * Chooses one of six verification modes from the dialog name; for the e-mail-or-secure-password
 * name it also checks whether an e-mail is bound. It then shapes one form around that mode. The
 * mode index way selects the title, the hint and visibility of the verify field, and which code to
 * send. On commit it also selects the endpoint handed to send and the IdentityManager call that
 * carries the input. After a successful change, the Runnable marks the password as modified and
 * stores the new password for userName through UserApi.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.util.HashMap;

/**
 * 修改密码 in the five ways that Ct108UserSdk.ShowModifyPasswordDialog routes to: by an SMS code to
 * the bound mobile (DIALOG_USER_MODIFYPWDBYPHONE), by an e-mail code or the secure password
 * (DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD, as the account has an e-mail), by this device's
 * hardware (DIALOG_USER_MODIFYPWDBYHARDINFO, for the "UserID" or "UserName" param), with no check
 * (DIALOG_WITHOUT_VERIFY) and by the old password (DIALOG_USER_MODIFYPWDBYPASSWORD). The new password
 * is saved with the account on this device.
 */
public class ModifyPasswordDialog extends CodeDialog {
	/**
	 * These values double as indexes into the titles array in the constructor, so their order must
	 * match it.
	 */
	private static final int BY_PHONE = 0, BY_EMAIL = 1, BY_SECURE_PASSWORD = 2, BY_HARD_INFO = 3, WITHOUT_VERIFY = 4, BY_PASSWORD = 5;

	private int way;
	private String userName;
	private String userID;
	private EditText verifyEditText;
	private EditText newPasswordEditText;

	public ModifyPasswordDialog(Context context, String dialogName, HashMap<String, Object> params) {
		// params may be null. Then no dialog string is given, the profile's user name is used and
		// userID stays null.
		super(context, params == null ? null : (String) params.get("DialogString"), "ct108_modify_password");
		UserProfile profile = ProfileManager.getInstance().getUserProfile();
		userName = params != null && params.containsKey("UserName") ? (String) params.get("UserName") : profile.getUsername();
		// UserID is converted with toString, so either a number or a string works. Only the
		// hardware-info request uses it.
		userID = params != null && params.containsKey("UserID") ? params.get("UserID").toString() : null;
		// A name matching none of the first four falls through to BY_PASSWORD, e.g.
		// DIALOG_USER_MODIFYPWDBYPASSWORD or any unknown name.
		way = dialogName.equals("DIALOG_USER_MODIFYPWDBYPHONE") ? BY_PHONE
				: dialogName.equals("DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD")
						? (IdentityManager.getInstance().getUserIdentity().isEmailBound() ? BY_EMAIL : BY_SECURE_PASSWORD)
				: dialogName.equals("DIALOG_USER_MODIFYPWDBYHARDINFO") ? BY_HARD_INFO
				: dialogName.equals("DIALOG_WITHOUT_VERIFY") ? WITHOUT_VERIFY : BY_PASSWORD;

		verifyEditText = (EditText) findViewByName(layoutView, "verifyEditText");
		newPasswordEditText = (EditText) findViewByName(layoutView, "newPasswordEditText");
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		setUpBackButton();
		// Indexed by way: BY_HARD_INFO (3) shows 重置密码 and WITHOUT_VERIFY (4) shows 设置密码.
		String[] titles = {"通过手机修改密码", "通过邮箱修改密码", "通过安全密码修改密码", "重置密码", "设置密码", "修改密码"};
		((TextView) findViewByName(layoutView, "titleTextView")).setText(titles[way]);
		if (way == BY_PHONE || way == BY_EMAIL) {
			verifyEditText.setHint("验证码");
		} else {
			// Modes with no code to receive don't show the send-code control. The field instead
			// takes an existing secret, so its input is masked.
			hideSendCode();
			verifyEditText.setHint(way == BY_SECURE_PASSWORD ? "安全密码" : "原密码");
			verifyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// These two modes need no typed proof, so the field is hidden. onCommit's empty check
		// reads this visibility.
		if (way == BY_HARD_INFO || way == WITHOUT_VERIFY) {
			verifyEditText.setVisibility(View.GONE);
		}
	}

	@InjectHandlerEvent(name = "sendCodeTextView")
	private void onSendCode() {
		// Only BY_PHONE and BY_EMAIL leave the send-code control shown, so the else branch covers
		// e-mail.
		if (way == BY_PHONE) {
			codeSender().SendSmsCode(ProfileManager.getInstance().getUserProfile().getMobile(), 13);
		} else {
			codeSender().SendEmailCode();
		}
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		String verify = verifyEditText.getText().toString().trim();
		final String newPassword = newPasswordEditText.getText().toString();
		// The empty check applies only while the field is visible. The hint itself completes the
		// message, e.g. 请输入验证码.
		if (verifyEditText.getVisibility() == View.VISIBLE && verify.equals("")) {
			showError("请输入" + verifyEditText.getHint());
			return;
		}
		if (!StringUtil.isVaildPassword(newPassword)) {
			showError("密码不符合规范");
			return;
		}
		// BY_PHONE and BY_HARD_INFO have their own endpoints; the other four modes share
		// UPDATE_PASSWORD.
		send(way == BY_PHONE ? IdentityManager.UPDATE_PASSWORDBYPHONE : way == BY_HARD_INFO ? IdentityManager.RESET_PASSWORD
				: IdentityManager.UPDATE_PASSWORD, "密码修改成功", new Runnable() {
			@Override
			public void run() {
				IdentityManager.getInstance().getUserIdentity().setPasswordIsModified(true);
				// The account is saved under userName, which is the UserName param when one was
				// given rather than the profile's name.
				UserApi.saveUser(userName, newPassword);
			}
		});
		IdentityManager identity = IdentityManager.getInstance();
		UserProfile profile = ProfileManager.getInstance().getUserProfile();
		switch (way) {
		case BY_PHONE:
			// The user id is an int in the profile and is turned into a string by concatenation.
			identity.updatePasswordByMobile(newPassword, profile.getMobile(), profile.getUserId() + "", verify);
			break;
		case BY_EMAIL:
			identity.updatePasswordByEmail(newPassword, verify);
			break;
		case BY_SECURE_PASSWORD:
			identity.updatePasswordBySecurePwd(newPassword, verify);
			break;
		case BY_HARD_INFO:
			identity.updatePasswordByHardInfo(userName, newPassword, userID);
			break;
		case WITHOUT_VERIFY:
			identity.updatePasswordWithoutVerify(newPassword);
			break;
		default:
			identity.updatePasswordByUserInfo(newPassword, verify);
		}
	}
}
