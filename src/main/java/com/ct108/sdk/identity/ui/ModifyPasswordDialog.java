package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.OnCountdownListener;
import com.ct108.sdk.identity.listener.OnSendSmsCodeListener;
import com.ct108.sdk.identity.logic.SmsCodeSender;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.tcy.userlibrary.UserApi;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改密码 in the five ways that Ct108UserSdk.ShowModifyPasswordDialog routes to: by an SMS code to
 * the bound mobile (DIALOG_USER_MODIFYPWDBYPHONE), by an e-mail code or the secure password
 * (DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD, as the account has an e-mail), by this device's
 * hardware (DIALOG_USER_MODIFYPWDBYHARDINFO, for the "UserID" or "UserName" param), with no check
 * (DIALOG_WITHOUT_VERIFY) and by the old password (DIALOG_USER_MODIFYPWDBYPASSWORD). The new password
 * is saved with the account on this device.
 */
public class ModifyPasswordDialog extends BaseDialog implements View.OnClickListener, OnSendSmsCodeListener, OnCountdownListener {
	private static final int BY_PHONE = 0, BY_EMAIL = 1, BY_SECURE_PASSWORD = 2, BY_HARD_INFO = 3, WITHOUT_VERIFY = 4, BY_PASSWORD = 5;

	private int way;
	private String userName;
	private String userID;
	private View layoutView;
	private EditText verifyEditText;
	private TextView sendCodeTextView;
	private EditText newPasswordEditText;
	private TextView errorTextView;
	private Dialog dialog;

	public ModifyPasswordDialog(Context context, String dialogName, HashMap<String, Object> params) {
		super(context, params == null ? null : (String) params.get("DialogString"));
		UserProfile profile = ProfileManager.getInstance().getUserProfile();
		userName = params != null && params.containsKey("UserName") ? (String) params.get("UserName") : profile.getUsername();
		userID = params != null && params.containsKey("UserID") ? params.get("UserID").toString() : null;
		way = dialogName.equals("DIALOG_USER_MODIFYPWDBYPHONE") ? BY_PHONE
				: dialogName.equals("DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD")
						? (IdentityManager.getInstance().getUserIdentity().isEmailBound() ? BY_EMAIL : BY_SECURE_PASSWORD)
				: dialogName.equals("DIALOG_USER_MODIFYPWDBYHARDINFO") ? BY_HARD_INFO
				: dialogName.equals("DIALOG_WITHOUT_VERIFY") ? WITHOUT_VERIFY : BY_PASSWORD;

		layoutView = findFrameLayoutByName("ct108_modify_password");
		verifyEditText = (EditText) findViewByName(layoutView, "verifyEditText");
		sendCodeTextView = (TextView) setOnClickListener(layoutView, "sendCodeTextView", this);
		newPasswordEditText = (EditText) findViewByName(layoutView, "newPasswordEditText");
		errorTextView = (TextView) findViewByName(layoutView, "errorTextView");
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "backImageButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		if (!needBackButton()) {
			findViewByName(layoutView, "backImageButton").setVisibility(View.INVISIBLE);
		}
		String[] titles = {"通过手机修改密码", "通过邮箱修改密码", "通过安全密码修改密码", "重置密码", "设置密码", "修改密码"};
		((TextView) findViewByName(layoutView, "titleTextView")).setText(titles[way]);
		if (way == BY_PHONE || way == BY_EMAIL) {
			verifyEditText.setHint("验证码");
		} else {
			sendCodeTextView.setVisibility(View.GONE);
			verifyEditText.setHint(way == BY_SECURE_PASSWORD ? "安全密码" : "原密码");
			verifyEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if (way == BY_HARD_INFO || way == WITHOUT_VERIFY) {
			verifyEditText.setVisibility(View.GONE);
		}
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layoutView);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "sendCodeTextView")
	private void onSendCode() {
		SmsCodeSender sender = new SmsCodeSender(this);
		sender.setOnSendSmsCodeListener(this);
		if (way == BY_PHONE) {
			sender.SendSmsCode(ProfileManager.getInstance().getUserProfile().getMobile(), 13);
		} else {
			sender.SendEmailCode();
		}
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		String verify = verifyEditText.getText().toString().trim();
		final String newPassword = newPasswordEditText.getText().toString();
		if (verifyEditText.getVisibility() == View.VISIBLE && verify.equals("")) {
			showError("请输入" + verifyEditText.getHint());
			return;
		}
		if (!StringUtil.isVaildPassword(newPassword)) {
			showError("密码不符合规范");
			return;
		}
		showLoading();
		CT108SDKReceiver.getInstance().waitFor(way == BY_PHONE ? IdentityManager.UPDATE_PASSWORDBYPHONE
				: way == BY_HARD_INFO ? IdentityManager.RESET_PASSWORD : IdentityManager.UPDATE_PASSWORD, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				hideLoading();
				if (statusCode != 0) {
					showError(message);
					return;
				}
				IdentityManager.getInstance().getUserIdentity().setPasswordIsModified(true);
				UserApi.saveUser(userName, newPassword);
				Ct108Toast.makeText(context, "密码修改成功", Toast.LENGTH_LONG).show();
				close();
			}
		});
		IdentityManager identity = IdentityManager.getInstance();
		UserProfile profile = ProfileManager.getInstance().getUserProfile();
		switch (way) {
		case BY_PHONE:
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

	private void showError(String message) {
		errorTextView.setText(message);
		errorTextView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		hideLoading();
	}

	@Override
	public void onSendSmsCodeCompleted(boolean isSuccessed, String errorMsg, int errorcode) {
		if (!isSuccessed) {
			showError(errorMsg);
		}
	}

	@Override
	public void onCount(int time, String message) {
		sendCodeTextView.setText(message);
		sendCodeTextView.setClickable(false);
	}

	@Override
	public void onCountDownFinished() {
		sendCodeTextView.setClickable(true);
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
