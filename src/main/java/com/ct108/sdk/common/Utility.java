package com.ct108.sdk.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class Utility {

	/** A dialog that shows the view alone and stays open on a touch outside it. */
	public static Dialog createAlertDialog(Context context, View view) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setView(view);
		// Only outside touches are turned off. Back can still cancel the dialog.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
