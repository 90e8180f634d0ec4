/*
 * Hooks for setting up a saved-user drop-down list and picking one of its entries.
 */
package com.ct108.sdk.identity.listener;

public interface OnUserDownListListener {
	void OnInitDownList();

	void OnSelectedItem(String username, String password);
}
