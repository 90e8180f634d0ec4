/*
 * Shows the profile's gender as two radio buttons. On commit it sends the chosen value and, once
 * the change succeeds, writes it back to the profile.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.widget.RadioButton;

import com.ct108.sdk.identity.IdentityManager;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;
import com.ct108.sdk.profile.ProfileManager;

/**
 * 修改性别 (DIALOG_USER_MODIFYSEX): 1 for male, 0 for female, as the profile keeps it.
 */
public class ModifySexDialog extends LayoutDialog {
	private static final int MALE = 1, FEMALE = 0;

	private RadioButton maleRadioButton, femaleRadioButton;

	public ModifySexDialog(Context context) {
		super(context, null, "ct108_modify_sex");
		maleRadioButton = (RadioButton) findViewByName(layoutView, "maleRadioButton");
		int sex = ProfileManager.getInstance().getUserProfile().getGender();
		// A gender other than 1 or 0 leaves both buttons unchecked. onCommit then reports 请选择性别
		// until one is picked.
		maleRadioButton.setChecked(sex == MALE);
		femaleRadioButton = (RadioButton) findViewByName(layoutView, "femaleRadioButton");
		femaleRadioButton.setChecked(sex == FEMALE);
		setOnClickListener(layoutView, "commitButton", this);
		setOnClickListener(layoutView, "shutdownImageButton", this);
	}

	@InjectHandlerEvent(name = "commitButton")
	private void onCommit() {
		if (!maleRadioButton.isChecked() && !femaleRadioButton.isChecked()) {
			showError("请选择性别");
			return;
		}
		// The value is fixed here so the Runnable and the request carry the same number.
		final int sex = maleRadioButton.isChecked() ? MALE : FEMALE;
		send(IdentityManager.UPDATE_SEX, "性别修改成功", new Runnable() {
			@Override
			public void run() {
				ProfileManager.getInstance().getUserProfile().setGender(sex);
			}
		});
		IdentityManager.getInstance().modifySex(sex);
	}
}
