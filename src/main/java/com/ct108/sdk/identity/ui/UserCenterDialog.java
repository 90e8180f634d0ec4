/*
 * Fills three text views from the shared UserProfile once, in the constructor, and wires seven
 * buttons to this dialog. A click closes the dialog first, then hands the view id to
 * onExcuteClick. The handler methods carry InjectHandlerEvent names equal to these view names, and
 * each opens the next dialog through Ct108UserSdk.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.usercenter.Ct108UserSdk;

/**
 * 用户中心 (DIALOG_USER_CENTER): the signed-in account's name, nickname and mobile, and its account
 * dialogs, each opened through Ct108UserSdk as the game would.
 */
public class UserCenterDialog extends LayoutDialog {

	public UserCenterDialog(Context context) {
		super(context, null, "ct108_user_center");
		// The texts are read only here, so a change made in a later dialog shows only when the
		// user center is built again.
		UserProfile profile = ProfileManager.getInstance().getUserProfile();
		((TextView) findViewByName(layoutView, "userNameTextView")).setText(profile.getUsername());
		((TextView) findViewByName(layoutView, "nickNameTextView")).setText(profile.getNickName());
		((TextView) findViewByName(layoutView, "mobileTextView")).setText(profile.getMobile());
		// shutdownImageButton has no tagged method in this class, so its click only closes the
		// dialog.
		String[] entries = {"modifyPasswordButton", "modifySexButton", "modifyNickNameButton", "bindPhoneButton",
				"realNameButton", "switchAccountButton", "shutdownImageButton"};
		for (String entry : entries) {
			setOnClickListener(layoutView, entry, this);
		}
	}

	/** Every entry, the close button among them, leaves the user center. */
	@Override
	public void onClick(View v) {
		// Closing first means the user center is already dismissed when a handler opens the next
		// dialog.
		close();
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "modifyPasswordButton")
	private void onModifyPassword() {
		Ct108UserSdk.ShowModifyPasswordDialog();
	}

	@InjectHandlerEvent(name = "modifySexButton")
	private void onModifySex() {
		Ct108UserSdk.ShowModifySexDialog();
	}

	@InjectHandlerEvent(name = "modifyNickNameButton")
	private void onModifyNickName() {
		Ct108UserSdk.ShowModifyNickNameDialog();
	}

	@InjectHandlerEvent(name = "bindPhoneButton")
	private void onBindPhone() {
		Ct108UserSdk.ShowBindUnbindPhoneDialog();
	}

	@InjectHandlerEvent(name = "realNameButton")
	private void onRealName() {
		Ct108UserSdk.ShowRealNameDialog();
	}

	@InjectHandlerEvent(name = "switchAccountButton")
	private void onSwitchAccount() {
		// Switching account opens the login dialog; nothing in the profile is cleared here.
		Ct108UserSdk.ShowLoginDialog();
	}
}
