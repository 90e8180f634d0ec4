/*
 * Gets a registration's outcome; Register saves the account before onRegisterSucceed.
 */
package com.ct108.sdk.identity.listener;

public interface RegisterCompleted {
	void onRegisterSucceed(String username, String password);

	void onRegisterFailed(int error, String errorMessage);

	void onDestroy();
}
