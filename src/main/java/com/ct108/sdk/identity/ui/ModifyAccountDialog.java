package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.center.DialogHelper;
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
public class ModifyAccountDialog extends BaseDialog implements View.OnClickListener {
	private String dialogName;
	private boolean nickName;
	private boolean withPassword;
	private View layoutView;
	private EditText nameEditText;
	private EditText passwordEditText;
	private TextView errorTextView;
	private Dialog dialog;

	public ModifyAccountDialog(Context context, String dialogName, String dialogString) {
		super(context, dialogString);
		this.dialogName = dialogName;
		layoutView = findFrameLayoutByName("ct108_modify_account");
		nameEditText = (EditText) findViewByName(layoutView, "nameEditText");
		passwordEditText = (EditText) findViewByName(layoutView, "passwordEditText");
		errorTextView = (TextView) findViewByName(layoutView, "errorTextView");
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "backImageButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		if (!needBackButton()) {
			findViewByName(layoutView, "backImageButton").setVisibility(View.INVISIBLE);
		}
		nickName = dialogName.contains("NICKNAME");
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
		dialog = Utility.createAlertDialog(context, layoutView);
		dialog.show();
		if (dialogName.equals("DIALOG_USER_MODIFY_NICKNAME")) {
			CT108SDKReceiver.getInstance().waitFor(IdentityManager.NICKNAME_CAN_UPDATE, new CT108SDKReceiver.OnResponseListener() {
				@Override
				public void onResponse(int statusCode, String message, JSONObject response) {
					if (statusCode != 0) {
						showError(message);
					} else if (!response.optJSONObject("Data").optBoolean("IsCanUpdate")) {
						showError("昵称只能修改一次");
						findViewByName(layoutView, "commitButton").setEnabled(false);
					}
				}
			});
			IdentityManager.getInstance().nickNameCanUpdate();
		}
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		final String name = nameEditText.getText().toString().trim();
		final String password = passwordEditText.getText().toString();
		final UserProfile profile = ProfileManager.getInstance().getUserProfile();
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
					UserApi.removeUser(oldName);
					UserApi.saveUser(name, password);
				}
			});
			IdentityManager.getInstance().updateUsernameAndPassword(name, password);
		}
	}

	/** Waits for the answer: on success applies the change, toasts and closes; else shows the message. */
	private void send(String endpoint, final String succeeded, final Runnable apply) {
		showLoading();
		CT108SDKReceiver.getInstance().waitFor(endpoint, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				hideLoading();
				if (statusCode != 0) {
					showError(message);
					return;
				}
				apply.run();
				Ct108Toast.makeText(context, succeeded, Toast.LENGTH_LONG).show();
				close();
			}
		});
	}

	private void showError(String message) {
		errorTextView.setText(message);
		errorTextView.setVisibility(View.VISIBLE);
	}

	@InjectHandlerEvent(name = "backImageButton")
	private void onBack() {
		close();
		DialogHelper.showUserDialog(dialogString);
	}

	@InjectHandlerEvent(name = "shutdownImageButton")
	private void shutdown() {
		close();
	}

	@Override
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
