package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ct108.sdk.CT108SDKReceiver;
import com.ct108.sdk.common.Utility;
import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;

import org.json.JSONObject;

/**
 * 修改性别 (DIALOG_USER_MODIFYSEX): 1 for male, 0 for female, as the profile keeps it.
 */
public class ModifySexDialog extends BaseDialog implements View.OnClickListener {
	private static final int MALE = 1, FEMALE = 0;

	private View layoutView;
	private RadioButton maleRadioButton;
	private Dialog dialog;

	public ModifySexDialog(Context context) {
		super(context, null);
		layoutView = findFrameLayoutByName("ct108_modify_sex");
		maleRadioButton = (RadioButton) findViewByName(layoutView, "maleRadioButton");
		int sex = ProfileManager.getInstance().getUserProfile().getGender();
		maleRadioButton.setChecked(sex == MALE);
		((RadioButton) findViewByName(layoutView, "femaleRadioButton")).setChecked(sex == FEMALE);
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layoutView);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		final int sex = maleRadioButton.isChecked() ? MALE : FEMALE;
		showLoading();
		CT108SDKReceiver.getInstance().waitFor(IdentityManager.UPDATE_SEX, new CT108SDKReceiver.OnResponseListener() {
			@Override
			public void onResponse(int statusCode, String message, JSONObject response) {
				hideLoading();
				if (statusCode != 0) {
					TextView error = (TextView) findViewByName(layoutView, "errorTextView");
					error.setText(message);
					error.setVisibility(View.VISIBLE);
					return;
				}
				ProfileManager.getInstance().getUserProfile().setGender(sex);
				Ct108Toast.makeText(context, "性别修改成功", Toast.LENGTH_LONG).show();
				close();
			}
		});
		IdentityManager.getInstance().modifySex(sex);
	}

	@InjectHandlerEvent(name = "shutdownImageButton")
	private void shutdown() {
		close();
	}

	@Override
	public void close() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
