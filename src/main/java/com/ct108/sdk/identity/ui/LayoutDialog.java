package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.identity.center.DialogHelper;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;

import org.json.JSONObject;

/**
 * What the dialogs that DialogHelper adds share: one layout shown as a dialog, its views' clicks
 * handled by name, the close and back buttons, and the error line.
 */
abstract class LayoutDialog extends BaseDialog implements View.OnClickListener {
	protected View layoutView;
	/**
	 * Null while not shown. It is made on the first show and dropped on close.
	 */
	private Dialog dialog;

	LayoutDialog(Context context, String dialogString, String layoutName) {
		super(context, dialogString);
		layoutView = findFrameLayoutByName(layoutName);
	}

	public void show() {
		// Showing while already shown does nothing.
		if (dialog == null) {
			dialog = Utility.createAlertDialog(context, layoutView);
			dialog.show();
		}
	}

	boolean isShowing() {
		return dialog != null && dialog.isShowing();
	}

	@Override
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click goes through the name-based dispatch. A view with no annotated handler does
		// nothing.
		onExcuteClick(this, v.getId());
	}

	/** Hides the back button where there is no dialog to go back to. */
	void setUpBackButton() {
		// INVISIBLE rather than GONE keeps the button's space in the layout.
		setOnClickListener(layoutView, "backImageButton", this).setVisibility(needBackButton() ? View.VISIBLE : View.INVISIBLE);
	}

	@InjectHandlerEvent(name = "backImageButton")
	private void onBack() {
		close();
		// Only reachable when the back button is visible, that is when dialogString names a
		// dialog.
		DialogHelper.showUserDialog(dialogString);
	}

	@InjectHandlerEvent(name = "shutdownImageButton")
	private void shutdown() {
		close();
	}

	void showError(String message) {
		TextView errorTextView = (TextView) findViewByName(layoutView, "errorTextView");
		errorTextView.setText(message);
		// The error line is never hidden again here, so it shows the latest message.
		errorTextView.setVisibility(View.VISIBLE);
	}

	/** Waits for the answer: on success applies the change, toasts and closes; else shows the message. */
	void send(String endpoint, final String succeeded, final Runnable apply) {
		showLoading();
		// This only waits for the answer. The caller sends the request afterwards, so the listener
		// is in place first.
		CT108SDKReceiver.getInstance().waitFor(endpoint, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				hideLoading();
				if (statusCode != 0) {
					showError(message);
					return;
				}
				// Runs only on status 0, before the toast and the close.
				apply.run();
				Ct108Toast.makeText(context, succeeded, Toast.LENGTH_LONG).show();
				close();
			}
		});
	}
}
