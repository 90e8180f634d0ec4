package com.ct108.sdk.identity.listener;

/**
 * Hooks for a hint dialog's back, left and right buttons, and for its showing.
 */
public interface OnHintDialogListener {
	void hintDialogBackButtonClicked();

	void hintDialogLeftButtonClicked();

	void hintDialogRightButtonClicked();

	void hintDialogToShow();
}
