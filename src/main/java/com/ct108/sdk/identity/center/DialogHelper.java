/*
 * Maps a dialog name to the dialog class that serves it, builds that dialog on the top context and
 * usually shows it. The top context must be set before any call (GameActivity sets it in
 * onCreate). Several names share one dialog class, which gets the name to choose its mode.
 */
package com.ct108.sdk.identity.center;

import android.content.Context;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.Ct108UserUtils;
import com.ct108.sdk.identity.ui.AutoLoginDialog;
import com.ct108.sdk.identity.ui.BindHardInfoDialog;
import com.ct108.sdk.identity.ui.LoginDialog;
import com.ct108.sdk.identity.ui.MobileBindDialog;
import com.ct108.sdk.identity.ui.MobileBindedDialog;
import com.ct108.sdk.identity.ui.ModifyAccountDialog;
import com.ct108.sdk.identity.ui.ModifyPasswordDialog;
import com.ct108.sdk.identity.ui.ModifySexDialog;
import com.ct108.sdk.identity.ui.RealNameAuthenticationDialog;
import com.ct108.sdk.identity.ui.RegisterDialog;
import com.ct108.sdk.identity.ui.RegisterOnekeyDialog;
import com.ct108.sdk.identity.ui.UserCenterDialog;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.HashMap;

/**
 * Opens the account dialogs by name on the game's activity (the top context). A "DialogString"
 * param names the dialog that the opened one's back button returns to.
 */
public class DialogHelper {

	public static void showUserDialog(String dialogName) {
		showUserDialog(dialogName, null);
	}

	public static void showUserDialog(String dialogName, HashMap<String, Object> params) {
		Context context = CT108SDKManager.getInstance().getTopContext();
		// The cast expects DialogString to hold a String; null params or a missing key give a null
		// back target.
		String back = params == null ? null : (String) params.get("DialogString");
		switch (dialogName) {
		case "DIALOG_USER_SWITCHACCOUNT":
			new LoginDialog(context).show();
			break;
		case "DIALOG_USER_REGISTER_NORMAL":
			// Registration always returns to the login dialog, whatever DialogString says.
			new RegisterDialog(context, "DIALOG_USER_SWITCHACCOUNT").show();
			break;
		case "DIALOG_USER_REGISTER_ONEKEY":
			// This case needs a saved account, because getLastUserInfo gives null when none
			// exists.
			UserInfo last = Ct108UserUtils.getLastUserInfo();
			// Nothing is shown here; the saved name and password go straight to the dialog's
			// registration-succeeded handling.
			new RegisterOnekeyDialog(context).onRegisterSucceed(last.getName(), last.getPassword());
			break;
		case "DIALOG_USER_AUTOLOGIN":
			new AutoLoginDialog(context).show();
			break;
		case "DIALOG_USER_REAL_NAME":
			new RealNameAuthenticationDialog(context, back).show();
			break;
		case "DIALOG_USER_SET_NICKNAME":
		// These five names open ModifyAccountDialog, which receives the name to pick its form.
		case "DIALOG_USER_MODIFY_NICKNAME":
		case "DIALOG_USER_MODIFYNAME":
		case "DIALOG_MODIFY_USERNAME_AND_PASSWORD":
		case "DIALOG_COMPLETE_ACCOUNT_INFO":
			new ModifyAccountDialog(context, dialogName, back).show();
			break;
		case "DIALOG_USER_MODIFYPWDBYPHONE":
		case "DIALOG_FIND_PASSWORD_BY_EMAILORSECUREPWD":
		case "DIALOG_USER_MODIFYPWDBYHARDINFO":
		case "DIALOG_WITHOUT_VERIFY":
		case "DIALOG_USER_MODIFYPWDBYPASSWORD":
			// All params pass through, not just the back target.
			new ModifyPasswordDialog(context, dialogName, params).show();
			break;
		case "DIALOG_USER_MODIFYSEX":
			new ModifySexDialog(context).show();
			break;
		case "DIALOG_BIND_HARDINFO":
			new BindHardInfoDialog(context).show();
			break;
		case "OPEN_MOBILE_LOGIN":
		case "DIALOG_USER_MOBILEUNBIND":
		case "VERIFY_HADBIND_MOBILE":
		case "MODIFY_MOBILE_LOGIN":
			new MobileBindDialog(context, dialogName).show();
			break;
		case "DIALOG_USER_MOBILEBINDED":
		case "DIALOG_USER_MOBILEBINDED_AND_UNOPEN":
			// The flag is true only for DIALOG_USER_MOBILEBINDED and false for the UNOPEN variant.
			new MobileBindedDialog(context, dialogName.equals("DIALOG_USER_MOBILEBINDED")).show();
			break;
		case "DIALOG_USER_CENTER":
			new UserCenterDialog(context).show();
			break;
		default:
			// An unknown name is only logged, and no dialog opens.
			SDKLogger.error("no dialog named " + dialogName);
		}
	}

	/** Logs in with the account; the login dialog shows only if the login fails. */
	public static void LoginByUserinfo(String userName, String password) {
		// The dialog is built but not shown, so a login that succeeds leaves the screen as it was.
		new LoginDialog(CT108SDKManager.getInstance().getTopContext()).login(userName, password);
	}
}
