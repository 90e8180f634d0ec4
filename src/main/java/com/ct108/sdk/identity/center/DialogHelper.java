package com.ct108.sdk.identity.center;

import android.content.Context;

import com.ct108.sdk.CT108SDKManager;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.ui.AutoLoginDialog;
import com.ct108.sdk.identity.ui.LoginDialog;
import com.ct108.sdk.identity.ui.ModifyAccountDialog;
import com.ct108.sdk.identity.ui.RealNameAuthenticationDialog;
import com.ct108.sdk.identity.ui.RegisterDialog;
import com.ct108.sdk.identity.ui.RegisterOnekeyDialog;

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
		String back = params == null ? null : (String) params.get("DialogString");
		switch (dialogName) {
		case "DIALOG_USER_SWITCHACCOUNT":
			new LoginDialog(context).show();
			break;
		case "DIALOG_USER_REGISTER_NORMAL":
			new RegisterDialog(context, "DIALOG_USER_SWITCHACCOUNT").show();
			break;
		case "DIALOG_USER_REGISTER_ONEKEY":
			new RegisterOnekeyDialog(context).showOneKeyRegister();
			break;
		case "DIALOG_USER_AUTOLOGIN":
			new AutoLoginDialog(context).show();
			break;
		case "DIALOG_USER_REAL_NAME":
			new RealNameAuthenticationDialog(context, back).show();
			break;
		case "DIALOG_USER_SET_NICKNAME":
		case "DIALOG_USER_MODIFYNAME":
		case "DIALOG_MODIFY_USERNAME_AND_PASSWORD":
			new ModifyAccountDialog(context, dialogName, back).show();
			break;
		default:
			SDKLogger.error("no dialog named " + dialogName);
		}
	}

	/** Logs in with the account; the login dialog shows only if the login fails. */
	public static void LoginByUserinfo(String userName, String password) {
		new LoginDialog(CT108SDKManager.getInstance().getTopContext()).login(userName, password);
	}
}
