/*
 * Builds one of five account-name forms from the dialog name. On commit it validates the input and
 * picks a request by that same name. The constructor derives two flags, nickName and withPassword,
 * that the layout setup and onCommit branch on. For the nickname-change dialog, show also asks the
 * server whether the nickname may still change before the user commits. Each request starts after
 * send is given its endpoint, a success text and a Runnable that updates the shared UserProfile
 * and the accounts stored through UserApi.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import org.json.JSONObject;

/**
 * The signed-in account's name dialogs: 设置昵称 (DIALOG_USER_SET_NICKNAME), 修改昵称
 * (DIALOG_USER_MODIFY_NICKNAME, which first asks whether the nickname may still change), 修改登录名
 * (DIALOG_USER_MODIFYNAME), 修改登录名和密码 (DIALOG_MODIFY_USERNAME_AND_PASSWORD) and 完善账号信息
 * (DIALOG_COMPLETE_ACCOUNT_INFO: a name and a password of one's own). Each sends its request and
 * shows the answer; a changed name or password is saved on this device.
 */
public class ModifyAccountDialog extends LayoutDialog {
	private String dialogName;
	private boolean nickName;
	private boolean withPassword;
	private EditText nameEditText;
	private EditText passwordEditText;

	public ModifyAccountDialog(Context context, String dialogName, String dialogString) {
		super(context, dialogString, "ct108_modify_account");
		this.dialogName = dialogName;
		nameEditText = (EditText) findViewByName(layoutView, "nameEditText");
		passwordEditText = (EditText) findViewByName(layoutView, "passwordEditText");
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		setUpBackButton();
		// Any name containing NICKNAME counts, so DIALOG_USER_SET_NICKNAME and
		// DIALOG_USER_MODIFY_NICKNAME both take the nickname path.
		nickName = dialogName.contains("NICKNAME");
		// This flag only decides whether the password field is shown. onCommit chooses its request
		// by dialogName, so any name other than the nickname ones and DIALOG_USER_MODIFYNAME is
		// sent as a name-and-password change.
		withPassword = dialogName.equals("DIALOG_MODIFY_USERNAME_AND_PASSWORD") || dialogName.equals("DIALOG_COMPLETE_ACCOUNT_INFO");
		TextView title = (TextView) findViewByName(layoutView, "titleTextView");
		if (nickName) {
			title.setText(dialogName.equals("DIALOG_USER_SET_NICKNAME") ? "设置昵称" : "修改昵称");
			nameEditText.setHint("昵称");
		} else {
			title.setText(dialogName.equals("DIALOG_USER_MODIFYNAME") ? "修改登录名"
					: dialogName.equals("DIALOG_COMPLETE_ACCOUNT_INFO") ? "完善账号信息" : "修改登录名和密码");
			nameEditText.setHint("新登录名");
		}
		if (!withPassword) {
			passwordEditText.setVisibility(View.GONE);
		}
	}

	public void show() {
		super.show();
		if (dialogName.equals("DIALOG_USER_MODIFY_NICKNAME")) {
			CT108SDKReceiver.getInstance().waitFor(IdentityManager.NICKNAME_CAN_UPDATE, new CT108SDKReceiver.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String message, JSONObject response) {
					// A failed check only shows the server's message and leaves commit enabled. A
					// success whose Data.IsCanUpdate is false disables commit, so a nickname that
					// may change only once can't be sent again.
					if (statusCode != 0) {
						showError(message);
					} else if (!response.optJSONObject("Data").optBoolean("IsCanUpdate")) {
						showError("昵称只能修改一次");
						findViewByName(layoutView, "commitButton").setEnabled(false);
					}
				}
			});
			// The listener above is registered first, and only then is the request started.
			IdentityManager.getInstance().nickNameCanUpdate();
		}
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		// Only the name is trimmed. The password is taken as typed, so spaces in it make
		// isVaildPassword fail rather than being dropped.
		final String name = nameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		final UserProfile profile = ProfileManager.getInstance().getUserProfile();
		// Captured before any change, so the success Runnable can find the stored account under
		// its previous name.
		final String oldName = profile.getUsername();
		if (nickName) {
			if (name.equals("")) {
				showError("昵称不能为空");
				return;
			}
			send(IdentityManager.NICKNAME__UPDATE, "昵称设置成功", new Runnable() {
				@Override
				public void run() {
					profile.setNickName(name);
				}
			});
			IdentityManager.getInstance().nickNameUpdate(name);
		} else if (!StringUtil.isVaildName(name) || StringUtil.isPureNumber(name)) {
			showError("登录名不符合规范");
		} else if (dialogName.equals("DIALOG_USER_MODIFYNAME")) {
			send(IdentityManager.ENDPOINT_MODIFYUSERNAME, "登录名修改成功", new Runnable() {
				@Override
				public void run() {
					profile.setUsername(name);
					// Each stored account with the old name is replaced by one under the new name,
					// keeping its saved password. Accounts under other names are untouched.
					for (UserInfo user : UserApi.getUsers()) {
						if (user.getName().equals(oldName)) {
							UserApi.removeUser(oldName);
							UserApi.saveUser(name, user.getPassword());
						}
					}
				}
			});
			IdentityManager.getInstance().modifyUserName(name);
		} else if (!StringUtil.isVaildPassword(password)) {
			showError("密码不符合规范");
		} else {
			send(IdentityManager.UPDATA_USERNAMEANDPASSWORD, "登录名和密码修改成功", new Runnable() {
				@Override
				public void run() {
					profile.setUsername(name);
					IdentityManager.getInstance().getUserIdentity().setPasswordIsModified(true);
					// Unlike the name-only branch, this stores the account with the newly typed
					// password.
					UserApi.removeUser(oldName);
					UserApi.saveUser(name, password);
				}
			});
			IdentityManager.getInstance().updateUsernameAndPassword(name, password);
		}
	}
}
