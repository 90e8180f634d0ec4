package com.ct108.sdk.identity.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ct108.sdk.common.Utility;
import com.ct108.sdk.core.RequestManager;
import com.ct108.sdk.identity.tools.InjectHandlerEvent;

/**
 * 绑定设备 (DIALOG_BIND_HARDINFO): the account server's hardware-binding page.
 */
public class BindHardInfoDialog extends BaseDialog implements View.OnClickListener {
	private View layoutView;
	private Dialog dialog;

	public BindHardInfoDialog(Context context) {
		super(context, null);
		layoutView = findFrameLayoutByName("ct108_bind_hardinfo");
		setOnClickListener(layoutView, "shutdownImageButton", this);
		WebView webView = (WebView) findViewByName(layoutView, "bindHardInfoWebView");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(RequestManager.getInstance().getBindHardInfoUrl());
	}

	public void show() {
		dialog = Utility.createAlertDialog(context, layoutView);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		onExcuteClick(this, v.getId());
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
