package com.ct108.sdk.identity.View;

/**
 * A registration view as RegisterPersenter drives it.
 */
public interface IRegisterDialog {
	void hideLoading();

	void setTextError(String error);

	void close();

	void showRealNameDialog();

	void showNickNameDialog();
}
