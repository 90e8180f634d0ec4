package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;

/**
 * 注册对话框 (DIALOG_USER_REGISTER_NORMAL): the registration by user name and by phone as two tabs;
 * the tabs close it, and their hints lead to the phone tab or to login.
 */
public class RegisterDialog extends LayoutDialog {
	private FrameLayout registerContainer;
	private RegisterByUsernameTabView usernameTab;
	private RegisterByPhoneTabView phoneTab;

	public RegisterDialog(Context context, String dialogString) {
		super(context, dialogString, "ct108_register");
		registerContainer = (FrameLayout) findViewByName(layoutView, "registerContainer");
		// The hint's right button moves from the user-name tab to the phone tab, passing the name
		// being registered as the mobile to fill in.
		usernameTab = new RegisterByUsernameTabView(context, this, HintDialog.onRightButton(new Runnable() {
			@Override
			public void run() {
				showPhoneRegister(usernameTab.getRegisteringUserName());
			}
		}));
		// From the phone tab, the hint's right button leaves registration and opens the account
		// switch dialog.
		phoneTab = new RegisterByPhoneTabView(context, this, HintDialog.onRightButton(new Runnable() {
			@Override
			public void run() {
				close();
				DialogHelper.showUserDialog("DIALOG_USER_SWITCHACCOUNT");
			}
		}));
		setOnClickListener(layoutView, "usernameTab", this);
		setOnClickListener(layoutView, "phoneTab", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
		setUpBackButton();
		showTab(usernameTab.getLinearLayout());
	}

	/** The phone tab; a mobile given is filled in and gets its SMS code at once. */
	public void showPhoneRegister(String mobile) {
		showTab(phoneTab.getLinearLayout());
		// A null mobile, as when the tab itself is clicked, only switches tabs and leaves the
		// phone field untouched.
		if (mobile != null) {
			phoneTab.setPhoneNumberAndSendSmsCode(mobile);
		}
	}

	private void showTab(View tab) {
		// The container holds one tab at a time. Removing first means a tab shown again has no
		// parent when it is added, so addView does not throw.
		registerContainer.removeAllViews();
		registerContainer.addView(tab);
	}

	@InjectHandlerEvent(name = "usernameTab")
	private void onUsernameTab() {
		showTab(usernameTab.getLinearLayout());
	}

	@InjectHandlerEvent(name = "phoneTab")
	private void onPhoneTab() {
		showPhoneRegister(null);
	}
}
