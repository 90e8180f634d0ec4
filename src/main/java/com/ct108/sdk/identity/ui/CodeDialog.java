package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ct108.sdk.identity.listener.OnCountdownListener;
import com.ct108.sdk.identity.listener.OnSendSmsCodeListener;
import com.ct108.sdk.identity.logic.SmsCodeSender;

/**
 * A dialog that asks for a verify code with its "sendCodeTextView": loading while the request runs,
 * its error on the error line, and the countdown on the view until another code may be asked for.
 */
abstract class CodeDialog extends LayoutDialog implements OnSendSmsCodeListener, OnCountdownListener {
	private TextView sendCodeTextView;

	CodeDialog(Context context, String dialogString, String layoutName) {
		super(context, dialogString, layoutName);
		// One view is both the send button and the countdown display.
		sendCodeTextView = (TextView) setOnClickListener(layoutView, "sendCodeTextView", this);
	}

	/** A sender whose answers and countdown this dialog shows. */
	SmsCodeSender codeSender() {
		// Each call makes a new sender.
		SmsCodeSender sender = new SmsCodeSender(this);
		sender.setOnSendSmsCodeListener(this);
		return sender;
	}

	void hideSendCode() {
		sendCodeTextView.setVisibility(View.GONE);
	}

	@Override
	public void onRequestStartSendSms() {
		showLoading();
	}

	@Override
	public void onBerforSendSms() {
		// The loading view ends when this callback arrives, before the send result.
		hideLoading();
	}

	@Override
	public void onSendSmsCodeCompleted(boolean isSuccessed, String errorMsg, int errorcode) {
		// Success shows nothing here. The countdown on the view shows it.
		if (!isSuccessed) {
			showError(errorMsg);
		}
	}

	@Override
	public void onCount(int time, String message) {
		sendCodeTextView.setText(message);
		// The view stays unclickable during the count, so no second code can be asked for;
		// onCountDownFinished makes it clickable again.
		sendCodeTextView.setClickable(false);
	}

	@Override
	public void onCountDownFinished() {
		sendCodeTextView.setClickable(true);
	}
}
