package com.ct108.sdk.identity.listener;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A dialog's key listener that hands the Back key to onBackKeyClicked; what that returns is whether
 * the key is consumed.
 */
public abstract class OnAndroidBackKeyClickedListener implements DialogInterface.OnKeyListener {

	@Override
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Only the key-down of Back is passed on, so one press calls onBackKeyClicked once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			return onBackKeyClicked();
		}
		// Every other key is left to the dialog.
		return false;
	}

	public abstract boolean onBackKeyClicked();
}
