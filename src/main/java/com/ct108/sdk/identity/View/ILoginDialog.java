package com.ct108.sdk.identity.View;

/**
 * The login dialog as LoginPresenter drives it.
 */
public interface ILoginDialog {
	void showLoginLoading();

	void hideLoginLoading();

	void showRealNameApprove();

	void close();

	void toast(String message);

	/** Shows the login dialog again where a login ran without it on screen. */
	void showLoginAlertDialog();

	/**
	 * Whether the dialog is on screen now, which decides if showLoginAlertDialog is needed.
	 */
	boolean isShowDialog();

	void showErrorText(String message);

	void goFindPassWordHintDialog();

	void showVerifyCodeLayout();

	void goMobileRegisterHintDialog();

	void goMobileLoginHintDialog();
}
