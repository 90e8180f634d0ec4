package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;
import com.ct108.sdk.usercenter.Ct108UserSdk;

/**
 * 已绑定手机 (DIALOG_USER_MOBILEBINDED, mobile login open, and DIALOG_USER_MOBILEBINDED_AND_UNOPEN):
 * the bound mobile, and from there opening mobile login where it is not open, changing the mobile
 * and unbinding it.
 */
public class MobileBindedDialog extends LayoutDialog {

	public MobileBindedDialog(Context context, boolean mobileLoginOpen) {
		super(context, null, "ct108_mobile_binded");
		((TextView) findViewByName(layoutView, "boundMobileTextView")).setText(ProfileManager.getInstance().getUserProfile().getMobile());
		// The open-mobile-login entry is shown only while mobile login is not yet open. The other
		// entries are always shown.
		setOnClickListener(layoutView, "openMobileLoginButton", this).setVisibility(mobileLoginOpen ? View.GONE : View.VISIBLE);
		setOnClickListener(layoutView, "modifyMobileButton", this);
		setOnClickListener(layoutView, "unbindButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
	}

	/** Every action, the close button among them, leaves this dialog. */
	@Override
	public void onClick(View v) {
		// The dialog closes before the handler runs, so any dialog the handler opens comes up
		// after this one is gone.
		close();
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "openMobileLoginButton")
	private void onOpenMobileLogin() {
		Ct108UserSdk.ShowOpenMobileLoginDialog();
	}

	@InjectHandlerEvent(name = "modifyMobileButton")
	private void onModifyMobile() {
		Ct108UserSdk.ShowVerifyHadBindDialog();
	}

	@InjectHandlerEvent(name = "unbindButton")
	private void onUnbind() {
		Ct108UserSdk.ShowUnbindPhoneDialog();
	}
}
