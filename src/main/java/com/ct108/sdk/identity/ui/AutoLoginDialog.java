/*
 * Shows a "logging in" dialog for the last saved account, then posts a login through
 * UserLoginHelper on the main looper after LOGIN_DELAY, with this dialog as the completion
 * listener. With no saved account it opens the account-switch dialog without showing itself. On
 * completion it closes, and on error it toasts and reopens the switch dialog.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.listener.OnLoginCompletedListener;
import com.ct108.sdk.identity.logic.UserLoginHelper;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;

/**
 * 自动登录对话框 (DIALOG_USER_AUTOLOGIN): logs in with the last saved account after a short wait
 * in which the player may switch account; a failed login opens the login dialog.
 */
public class AutoLoginDialog extends LayoutDialog implements OnLoginCompletedListener {
	/**
	 * Milliseconds between showing the dialog and starting the login; the switch button can cancel
	 * the login only within this window.
	 */
	private static final int LOGIN_DELAY = 2000;

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Set in show and read by the login runnable; it is null only when show returned early, and
	 * then the runnable is never posted.
	 */
	private UserInfo user;

	private Runnable login = new Runnable() {
		@Override
		public void run() {
			UserLoginHelper loginHelper = new UserLoginHelper(context);
			loginHelper.setLoginCompleted(AutoLoginDialog.this);
			loginHelper.login(user.getName(), user.getPassword());
		}
	};

	public AutoLoginDialog(Context context) {
		super(context, null, "ct108_auto_login");
	}

	public void show() {
		user = Ct108UserUtils.getLastUserInfo();
		if (user == null) {
			DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
			return;
		}
		((TextView) findViewByName(layoutView, "autoLoginTextView")).setText("正在登录 " + user.getName());
		setOnClickListener(layoutView, "switchAccountButton", this);
		super.show();
		handler.postDelayed(login, LOGIN_DELAY);
	}

	@InjectHandlerEvent(name = "switchAccountButton")
	private void onSwitchAccount() {
		// Removing the pending runnable is what stops the login. If the login has already started,
		// onLoginCompleted still closes this dialog and routes as usual.
		handler.removeCallbacks(login);
		close();
		DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
	}

	@Override
	public void onLoginCompleted(int error, String errorMessage, HashMap<String, Object> data) {
		close();
		if (error != 0) {
			Ct108Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
			DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
		} else if (CT108SDKManager.getInstance().getServeConfig().isShowPageAfterLogon()) {
			String realname = ProfileManager.getInstance().getUserProfile().getRealName();
			// Both null and an empty name count as no real name.
			if (realname == null || realname.equals("")) {
				DialogHelper.showUserDialog("DIALOG_USER_REAL_NAME");
			}
		}
	}
}
