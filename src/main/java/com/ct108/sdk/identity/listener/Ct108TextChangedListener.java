package com.ct108.sdk.identity.listener;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher whose users override only what they need.
 */
public class Ct108TextChangedListener implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Editing s here fires the watchers again, so an override must not loop.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}
}
