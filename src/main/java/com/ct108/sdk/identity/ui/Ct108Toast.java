/*
 * Passes straight through to Toast.makeText, so the account dialogs build their toasts in one
 * place.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.widget.Toast;

public class Ct108Toast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
