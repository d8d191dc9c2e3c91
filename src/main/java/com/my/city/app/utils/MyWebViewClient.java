package com.my.city.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.city.app.Fragment_WebView;

/**
 * Where the links of a content's text go: phone and mail links to their apps, web links to the
 * app's browser, or to the device's browser when openExternal.
 */
public class MyWebViewClient extends WebViewClient {

	private final boolean openExternal;

	/**
	 * parentId is the content's category, which its links belong to.
	 */
	public MyWebViewClient(String parentId, boolean openExternal) {
		this.openExternal = openExternal;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Activity activity = (Activity) view.getContext();
		if (url.startsWith("tel:")) {
			activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
		} else if (url.startsWith("mailto:")) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} else if (openExternal) {
			Functions.openWebURL(activity, url, false);
		} else {
			Intent intent = new Intent(activity, Fragment_WebView.class);
			intent.putExtra("param_URL", url);
			activity.startActivity(intent);
		}
		return true;
	}
}
