package com.ct108.sdk.identity.tools;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.identity.listener.OnUserDownListListener;
import com.uc108.mobile.tcy.userlibrary.UserApi;
import com.uc108.mobile.tcy.userlibrary.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The drop-down of the accounts (type 0) or mobiles (type 1) saved on this device, under a name
 * field: the layout's "downListButton" opens it in its "downList"; a picked entry goes to the
 * callback.
 */
public class UserDownList implements View.OnClickListener {
	/**
	 * Any type other than this lists the saved accounts.
	 */
	public static final int TYPE_MOBILE = 1;

	private Context context;
	private View button;
	private LinearLayout list;
	private int type;
	private String editTextName;
	private OnUserDownListListener callback;

	/**
	 * lastName is the name left out of the list until the field changes; it may be null, and then
	 * nothing is left out.
	 */
	public UserDownList(Context context, View layout, String lastName, int type) {
		this.context = context;
		this.type = type;
		this.editTextName = lastName;
		// The layout must hold views with both ids.
		button = layout.findViewById(PackageUtils.getIdByName(context, "id", "downListButton"));
		list = (LinearLayout) layout.findViewById(PackageUtils.getIdByName(context, "id", "downList"));
		button.setOnClickListener(this);
	}

	public void setUserDownListCallback(OnUserDownListListener callback) {
		this.callback = callback;
	}

	/**
	 * The callback must be set first. If it fills the name field, its text watcher can update the
	 * name before the button is recomputed.
	 */
	public void onInit() {
		callback.OnInitDownList();
		refreshUpButton();
	}

	/** The name now in the field; the list leaves it out. */
	public void setEditTextName(String name) {
		this.editTextName = name;
	}

	/** Closes the list, and shows its button while there is an entry to pick. */
	public void refreshUpButton() {
		list.setVisibility(View.GONE);
		// The saved entries are read again on every call.
		button.setVisibility(entries().isEmpty() ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		// The button toggles: a second click closes an open list.
		if (list.getVisibility() == View.VISIBLE) {
			list.setVisibility(View.GONE);
			return;
		}
		// Rebuilt on each opening, so it matches the saved entries and the current name.
		list.removeAllViews();
		for (final UserInfo entry : entries()) {
			TextView item = new TextView(context);
			item.setText(entry.getName());
			// setPadding takes pixels, not dp.
			item.setPadding(16, 16, 16, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					list.setVisibility(View.GONE);
					callback.OnSelectedItem(entry.getName(), entry.getPassword());
				}
			});
			list.addView(item);
		}
		list.setVisibility(View.VISIBLE);
	}

	private List<UserInfo> entries() {
		List<UserInfo> entries = new ArrayList<UserInfo>();
		if (type == TYPE_MOBILE) {
			for (String mobile : UserApi.getMobiles()) {
				// Mobile entries have no password, so picking one passes null as the password.
				entries.add(new UserInfo(mobile, null));
			}
		} else {
			entries.addAll(UserApi.getUsers());
		}
		// Walking backwards lets removal drop every match without skipping the next entry.
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).getName().equals(editTextName)) {
				entries.remove(i);
			}
		}
		return entries;
	}
}
