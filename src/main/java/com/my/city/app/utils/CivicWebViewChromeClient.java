package com.my.city.app.utils;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens what a page asks to show in a new window in the page's own web view.
 */
public class CivicWebViewChromeClient extends WebChromeClient {

	@Override
	public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView window = new WebView(view.getContext());
		window.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView ignored, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		((WebView.WebViewTransport) resultMsg.obj).setWebView(window);
		resultMsg.sendToTarget();
		return true;
	}
}
