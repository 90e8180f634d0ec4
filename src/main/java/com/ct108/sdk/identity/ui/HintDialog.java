/*
 * Collects a message and two button labels through its setters; show then builds and shows a
 * platform AlertDialog in one go, so the setters must be called before show. The left label goes
 * on the negative button and the right label on the positive one. A cancel reaches the listener's
 * back callback. onRightButton turns a Runnable into a listener that ignores every other callback.
 */
package com.ct108.sdk.identity.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ct108.sdk.identity.listener.OnHintDialogListener;

/**
 * A question with two answers; the listener hears which button, or Back, ended it.
 */
public class HintDialog {
	private Context context;
	private OnHintDialogListener listener;
	private String content;
	private String leftButtonString;
	private String rightButtonString;

	public HintDialog(Context context, OnHintDialogListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLeftButtonString(String leftButtonString) {
		this.leftButtonString = leftButtonString;
	}

	public void setRightButtonString(String rightButtonString) {
		this.rightButtonString = rightButtonString;
	}

	public void show() {
		new AlertDialog.Builder(context).setMessage(content)
				.setNegativeButton(leftButtonString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.hintDialogLeftButtonClicked();
					}
				})
				.setPositiveButton(rightButtonString, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.hintDialogRightButtonClicked();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.hintDialogBackButtonClicked();
					}
				})
				.show();
		// Called right after the alert is shown. The alert itself is not kept, so it cannot be
		// dismissed from this class.
		listener.hintDialogToShow();
	}

	/** A listener that runs the action on the right button and does nothing else. */
	static OnHintDialogListener onRightButton(final Runnable action) {
		// LoginDialog.showHint uses this, so each of its hints acts only on the right button.
		return new OnHintDialogListener() {
			@Override
			public void hintDialogBackButtonClicked() {
			}

			@Override
			public void hintDialogLeftButtonClicked() {
			}

			@Override
			public void hintDialogRightButtonClicked() {
				action.run();
			}

			@Override
			public void hintDialogToShow() {
			}
		};
	}
}
