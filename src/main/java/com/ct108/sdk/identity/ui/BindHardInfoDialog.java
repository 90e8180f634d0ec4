/*
 * Loads the hardware-binding URL from RequestManager into the layout's WebView with JavaScript on;
 * the shutdown button closes the dialog through LayoutDialog.
 */
package com.ct108.sdk.identity.ui;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ct108.sdk.core.RequestManager;

/**
 * 绑定设备 (DIALOG_BIND_HARDINFO): the account server's hardware-binding page.
 */
public class BindHardInfoDialog extends LayoutDialog {

	public BindHardInfoDialog(Context context) {
		super(context, null, "ct108_bind_hardinfo");
		setOnClickListener(layoutView, "shutdownImageButton", this);
		WebView webView = (WebView) findViewByName(layoutView, "bindHardInfoWebView");
		webView.getSettings().setJavaScriptEnabled(true);
		// With a WebViewClient set, links load inside this WebView rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(RequestManager.getInstance().getBindHardInfoUrl());
	}
}
