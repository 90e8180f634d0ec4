/*
 * One layout serves four mobile actions, chosen from the dialog name in the constructor. The
 * action then indexes the titles, code types, endpoints and success messages, so every array must
 * stay in OPEN, UNBIND, VERIFY, MODIFY order. Sending a code goes through CodeDialog's sender.
 * Committing checks the mobile and the code, registers a response listener, then calls the
 * matching IdentityManager request. On success, VERIFY stores the SMS token and opens the
 * change-mobile dialog; the other actions update the identity flags and the profile mobile, then
 * toast.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.UserIdentity;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.profile.UserProfile;
import com.ct108.sdk.util.StringUtil;

import org.json.JSONObject;

/**
 * The mobile dialogs that take an SMS code: 开通手机登录 (OPEN_MOBILE_LOGIN), 解绑手机
 * (DIALOG_USER_MOBILEUNBIND), 验证已绑定手机 (VERIFY_HADBIND_MOBILE, which leads on to the new
 * mobile) and 更换手机 (MODIFY_MOBILE_LOGIN). The profile and the identity follow what the server
 * took.
 */
public class MobileBindDialog extends CodeDialog {
	/**
	 * These values are array indices, so they must start at 0 and stay consecutive.
	 */
	private static final int OPEN = 0, UNBIND = 1, VERIFY = 2, MODIFY = 3;
	/** The code types that the requests send back: 16 to open or change mobile login, 4 for the bound mobile. */
	private static final int[] CODE_TYPES = {16, 4, 4, 16};

	private int action;
	private EditText mobileEditText;
	private EditText verifyCodeEditText;

	public MobileBindDialog(Context context, String dialogName) {
		super(context, null, "ct108_mobile_bind");
		// For example, "VERIFY_HADBIND_MOBILE" gives 2, and any name matching none of the first
		// three, "MODIFY_MOBILE_LOGIN" included, gives 3.
		action = dialogName.equals("OPEN_MOBILE_LOGIN") ? OPEN : dialogName.equals("DIALOG_USER_MOBILEUNBIND") ? UNBIND
				: dialogName.equals("VERIFY_HADBIND_MOBILE") ? VERIFY : MODIFY;
		mobileEditText = (EditText) findViewByName(layoutView, "mobileEditText");
		verifyCodeEditText = (EditText) findViewByName(layoutView, "verifyCodeEditText");
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		String[] titles = {"开通手机登录", "解绑手机", "验证已绑定手机", "更换手机"};
		((TextView) findViewByName(layoutView, "titleTextView")).setText(titles[action]);
		// Only MODIFY starts empty, because a new mobile is typed there; the other actions start
		// from the profile's current mobile.
		if (action != MODIFY) {
			mobileEditText.setText(ProfileManager.getInstance().getUserProfile().getMobile());
		}
		// UNBIND and VERIFY act on the mobile already bound, so their field cannot be edited.
		mobileEditText.setEnabled(action == OPEN || action == MODIFY);
	}

	@InjectHandlerEvent(name = "sendCodeTextView")
	private void onSendCode() {
		String mobile = mobileEditText.getText().toString().trim();
		// Checked first, so no code request goes out for a malformed number.
		if (!StringUtil.isPhoneNumber(mobile)) {
			showError("手机号不符合规范");
			return;
		}
		// For example, VERIFY asks for a code of type 4, and OPEN and MODIFY ask for type 16.
		codeSender().SendSmsCode(mobile, CODE_TYPES[action]);
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		final String mobile = mobileEditText.getText().toString().trim();
		String code = verifyCodeEditText.getText().toString().trim();
		if (!StringUtil.isPhoneNumber(mobile)) {
			showError("手机号不符合规范");
			return;
		}
		// Only an empty code is refused here; any other text is sent as typed.
		if (code.equals("")) {
			showError("验证码不符合规范");
			return;
		}
		String[] endpoints = {IdentityManager.OPEN_MOBILE_LOGON, IdentityManager.UNBIND_MOBILE, IdentityManager.VERIFY_HAD_BIND_MOBILE,
				IdentityManager.UPDATE_MOBILE_LOGON};
		// Loading is shown and the listener registered before the request is made below;
		// hideLoading runs on every answer, error or not.
		showLoading();
		CT108SDKReceiver.getInstance().waitFor(endpoints[action], new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				hideLoading();
				if (statusCode != 0) {
					showError(message);
					return;
				}
				// Closing comes first on success, so the next dialog or the toast appears after
				// this one is gone.
				close();
				UserProfile profile = ProfileManager.getInstance().getUserProfile();
				if (action == VERIFY) {
					// The token from checking the bound mobile is saved on the profile before
					// MODIFY_MOBILE_LOGIN opens.
					profile.setSmsToken(response.optJSONObject("Data").optString("SmsToken"));
					DialogHelper.showUserDialog("MODIFY_MOBILE_LOGIN");
					return;
				}
				UserIdentity identity = IdentityManager.getInstance().getUserIdentity();
				// Unbinding clears both flags, while opening or changing a mobile sets both.
				identity.setMobilePhoneBound(action != UNBIND);
				identity.setMobilePhoneSignInEnabled(action != UNBIND);
				// UNBIND empties the profile mobile; otherwise the checked mobile is stored.
				profile.setMobile(action == UNBIND ? "" : mobile);
				String[] succeeded = {"手机登录已开通", "手机已解绑", "", "手机已更换"};
				Ct108Toast.makeText(context, succeeded[action], Toast.LENGTH_LONG).show();
			}
		});
		IdentityManager identity = IdentityManager.getInstance();
		switch (action) {
		case OPEN:
			identity.openMobileLogin(mobile, code);
			break;
		case UNBIND:
			// Only the code is sent here; for UNBIND and VERIFY the mobile field is locked to the
			// profile's number.
			identity.unBindMobile(code);
			break;
		case VERIFY:
			identity.VerifyHadBindMobile(code);
			break;
		// The default case covers MODIFY, the only other value that action can hold.
		default:
			identity.modifyMobileLogin(mobile, code);
		}
	}
}
