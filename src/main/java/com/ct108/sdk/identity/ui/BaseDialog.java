package com.ct108.sdk.identity.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ct108.sdk.common.PackageUtils;
import com.ct108.sdk.core.SDKLogger;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;

import java.lang.reflect.Method;

/**
 * What the account dialogs share: their context, the dialog that their back button returns to
 * (dialogString; none means no back button), the loading view, and finding views and click
 * handlers by their resource names.
 */
public abstract class BaseDialog {
	protected Context context;
	protected String dialogString;
	/**
	 * At most one loading view at a time: a second showLoading does nothing, and one hideLoading
	 * ends it.
	 */
	private ProgressDialog loading;

	public BaseDialog(Context context, String dialogString) {
		this.context = context;
		this.dialogString = dialogString;
	}

	public abstract void close();

	public void showLoading() {
		if (loading == null) {
			loading = new ProgressDialog(context);
			loading.setMessage("请稍候...");
			// Not cancelable, so the player cannot dismiss it while a request runs. Only
			// hideLoading ends it.
			loading.setCancelable(false);
			loading.show();
		}
	}

	public void hideLoading() {
		if (loading != null) {
			loading.dismiss();
			loading = null;
		}
	}

	protected boolean needBackButton() {
		// Both null and empty mean there is no dialog to go back to.
		return dialogString != null && !dialogString.equals("");
	}

	View findViewByName(View parent, String idName) {
		return parent.findViewById(PackageUtils.getIdByName(context, "id", idName));
	}

	View findFrameLayoutByName(String layoutName) {
		// Inflated with no parent, so the root's layout_ attributes are not applied here.
		return LayoutInflater.from(context).inflate(PackageUtils.getIdByName(context, "layout", layoutName), null);
	}

	View setOnClickListener(View parent, String idName, View.OnClickListener listener) {
		View view = findViewByName(parent, idName);
		view.setOnClickListener(listener);
		return view;
	}

	/** Calls the @InjectHandlerEvent method of the target's class or its superclasses that names the view of this id. */
	void onExcuteClick(Object target, int viewId) {
		// Walks up the superclasses because getDeclaredMethods skips inherited ones. That is how
		// the private back and shutdown handlers of LayoutDialog are found.
		for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				InjectHandlerEvent event = method.getAnnotation(InjectHandlerEvent.class);
				// Subclasses are searched first, and the first match ends the search, so a
				// subclass handler for the same view name wins.
				if (event != null && PackageUtils.getIdByName(context, "id", event.name()) == viewId) {
					try {
						// Handlers are private and take no arguments.
						method.setAccessible(true);
						method.invoke(target);
					} catch (Exception e) {
						SDKLogger.error("click handler " + event.name() + " failed - " + e.toString());
					}
					return;
				}
			}
		}
	}
}
