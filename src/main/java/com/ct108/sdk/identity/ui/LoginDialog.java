/*
 * Builds the login form and passes checked input to LoginPresenter, which answers through the
 * ILoginDialog methods: loading, errors, the verify-code row, hint dialogs, or showing this
 * dialog. The name field drives a UserDownList of saved accounts. Picking an account, or the last
 * saved account at construction, fills both fields, and each edit of the name hides that name from
 * the list. The other buttons close this dialog and open registration, one-key registration or SMS
 * login.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.View.ILoginDialog;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.Ct108TextChangedListener;
import com.ct108.sdk.identity.listener.OnUserDownListListener;
import com.ct108.sdk.identity.presenter.LoginPresenter;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.identity.tools.UserDownList;
import com.ct108.sdk.util.JsonUtil;
import com.ct108.sdk.util.StringUtil;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 账号登录对话框 (DIALOG_USER_SWITCHACCOUNT): the saved accounts, name and password, the image
 * verify code when the server asks for it, and the ways on to registration and SMS login.
 */
public class LoginDialog extends LayoutDialog implements ILoginDialog, OnUserDownListListener {
	private EditText userNameEditText;
	private EditText passwordEditText;
	private View verifyCodeLayout;
	private EditText verifyCodeEditText;
	private ImageView verifyCodeImageView;
	private LoginPresenter loginPresenter;
	/**
	 * Id of the image verify code last fetched; it is sent with the typed code so that the two can
	 * be matched. It stays unset until the first image response.
	 */
	private String codeId;

	public LoginDialog(Context context) {
		super(context, null, "ct108_login");
		userNameEditText = (EditText) findViewByName(layoutView, "userNameEditText");
		passwordEditText = (EditText) findViewByName(layoutView, "passwordEditText");
		verifyCodeLayout = findViewByName(layoutView, "verifyCodeLayout");
		verifyCodeEditText = (EditText) findViewByName(layoutView, "verifyCodeEditText");
		// Clicking the image asks for a new one through onRefreshVerifyCode.
		verifyCodeImageView = (ImageView) setOnClickListener(layoutView, "verifyCodeImageView", this);
		setOnClickListener(layoutView, "loginButton", this);
		setOnClickListener(layoutView, "registerButton", this);
		setOnClickListener(layoutView, "oneKeyRegisterButton", this);
		setOnClickListener(layoutView, "mobileLoginButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		loginPresenter = new LoginPresenter(context, this);

		// Type 0 lists saved accounts with their passwords. A null starting name matches no entry,
		// so nothing is hidden until the field changes.
		final UserDownList userDownList = new UserDownList(context, layoutView, null, 0);
		userDownList.setUserDownListCallback(this);
		userNameEditText.addTextChangedListener(new Ct108TextChangedListener() {
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed the same way as in onLogin, so the list hides the account whose name
				// would be submitted.
				userDownList.setEditTextName(s.toString().trim());
				userDownList.refreshUpButton();
			}
		});
		// Runs after the callback and text listener are set. OnInitDownList fills the fields from
		// the last saved account, which fires the text listener and hides that account;
		// refreshUpButton then sets the button from the entries that remain.
		userDownList.onInit();
	}

	/** Logs in with the account without showing the dialog; a failure shows it. */
	public void login(String userName, String password) {
		// The fields are filled first, so that if the presenter shows this dialog after a failure,
		// the account is already in it.
		userNameEditText.setText(userName);
		passwordEditText.setText(password);
		loginPresenter.login(userName, password);
	}

	@InjectHandlerEvent(name = "loginButton")
	private void onLogin() {
		// The name is trimmed but the password is not, so any spaces in a password are kept.
		String userName = userNameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();
		if (userName.equals("")) {
			showErrorText("请输入登录名");
		} else if (password.equals("")) {
			showErrorText("请输入密码");
		} else if (verifyCodeLayout.getVisibility() == View.VISIBLE) {
			loginPresenter.login(userName, password, verifyCodeEditText.getText().toString().trim(), codeId);
		} else {
			loginPresenter.login(userName, password);
		}
	}

	@InjectHandlerEvent(name = "registerButton")
	private void onRegister() {
		close();
		DialogHelper.showUserDialog("DIALOG_USER_REGISTER_NORMAL");
	}

	@InjectHandlerEvent(name = "oneKeyRegisterButton")
	private void onOneKeyRegister() {
		close();
		new RegisterOnekeyDialog(context).showOneKeyRegister();
	}

	@InjectHandlerEvent(name = "mobileLoginButton")
	private void onMobileLogin() {
		close();
		String userName = userNameEditText.getText().toString().trim();
		// The typed name is passed on only when it is shaped like a phone number; an account name
		// passes null instead.
		new MobileLoginDialog(context, "DIALOG_USER_SWITCHACCOUNT", StringUtil.isPhoneNumber(userName) ? userName : null).show();
	}

	/** A new image code. */
	@InjectHandlerEvent(name = "verifyCodeImageView")
	private void onRefreshVerifyCode() {
		// The listener is registered before getVerifyImage is called below, so one is waiting when
		// the response comes back.
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.LOGIN_VERIFY_IMAGE, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				JSONObject data = response == null ? null : response.optJSONObject("Data");
				codeId = JsonUtil.optString(data, "CodeID");
				// Image holds base64 text, which is decoded to bytes and then to a bitmap by
				// BitmapFactory.
				byte[] image = Base64.decode(JsonUtil.optString(data, "Image"), Base64.DEFAULT);
				verifyCodeImageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
			}
		});
		IdentityManager.getInstance().getVerifyImage();
	}

	@Override
	public void showLoginLoading() {
		showLoading();
	}

	@Override
	public void hideLoginLoading() {
		hideLoading();
	}

	@Override
	public void showRealNameApprove() {
		DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
	}

	@Override
	public void toast(String message) {
		Ct108Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void showLoginAlertDialog() {
		// Lets the presenter bring this dialog up, for example after a failed login that was
		// started by login() without the dialog on screen.
		show();
	}

	@Override
	public boolean isShowDialog() {
		return isShowing();
	}

	@Override
	public void showErrorText(String message) {
		showError(message);
	}

	@Override
	public void goFindPassWordHintDialog() {
		// The name is read when the hint opens, so later edits don't change which account the
		// recovery is for.
		final String userName = userNameEditText.getText().toString().trim();
		showHint("密码错误次数过多，是否找回密码？", "重新输入", "找回密码", new Runnable() {
			@Override
			public void run() {
				close();
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("UserName", userName);
				params.put("DialogString", "DIALOG_USER_SWITCHACCOUNT");
				// DialogString names the dialog to return to, which here is this login dialog,
				// matching how BaseDialog uses dialogString for its back button.
				DialogHelper.showUserDialog("DIALOG_USER_MODIFYPWDBYHARDINFO", params);
			}
		});
	}

	@Override
	public void showVerifyCodeLayout() {
		verifyCodeLayout.setVisibility(View.VISIBLE);
		// Each time the row is shown a new image is fetched, so the code the user types matches
		// the codeId sent next.
		onRefreshVerifyCode();
	}

	@Override
	public void goMobileRegisterHintDialog() {
		final String userName = userNameEditText.getText().toString().trim();
		showHint("该账号不存在，是否用手机号注册新账号？", "返回修改", "手机注册", new Runnable() {
			@Override
			public void run() {
				close();
				RegisterDialog registerDialog = new RegisterDialog(context, "DIALOG_USER_SWITCHACCOUNT");
				registerDialog.show();
				// Called after show, so the register dialog is already up when it switches to
				// phone registration; a name not shaped like a phone number becomes null.
				registerDialog.showPhoneRegister(StringUtil.isPhoneNumber(userName) ? userName : null);
			}
		});
	}

	@Override
	public void goMobileLoginHintDialog() {
		final String mobile = userNameEditText.getText().toString().trim();
		showHint("密码错误，是否使用短信验证码登录？", "重新输入", "短信登录", new Runnable() {
			@Override
			public void run() {
				close();
				new MobileLoginDialog(context, "DIALOG_USER_SWITCHACCOUNT", mobile).show();
			}
		});
	}

	/**
	 * The left button and Back only dismiss the hint; only the right button runs onRight.
	 */
	private void showHint(String content, String left, String right, Runnable onRight) {
		HintDialog hintDialog = new HintDialog(context, HintDialog.onRightButton(onRight));
		hintDialog.setContent(content);
		hintDialog.setLeftButtonString(left);
		hintDialog.setRightButtonString(right);
		hintDialog.show();
	}

	@Override
	public void OnInitDownList() {
		// With no saved account, the fields stay empty.
		UserInfo last = Ct108UserUtils.getLastUserInfo();
		if (last != null) {
			OnSelectedItem(last.getName(), last.getPassword());
		}
	}

	@Override
	public void OnSelectedItem(String username, String password) {
		// setText fires the name field's text listener, so the chosen account drops out of the
		// list and the list closes.
		userNameEditText.setText(username);
		passwordEditText.setText(password);
	}
}
