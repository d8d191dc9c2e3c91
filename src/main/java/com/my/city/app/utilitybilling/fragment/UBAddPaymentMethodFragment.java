package com.my.city.app.utilitybilling.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.GetPaymentMethodWebUrlAPIController;

import java.util.Map;

/**
 * The server's page for adding a payment method ("fromCaller" names the page that opened it), or,
 * given "sourceId", for managing that method, shown in a web view. Once the page has saved the
 * method it ends on its done page: the caller's target gets RESULT_OK and this page closes.
 */
public class UBAddPaymentMethodFragment extends BaseFragment {

	/** The path the payment pages end on once a method is saved. */
	public static final String DONE_PAGE = "/billing/pay/done";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final WebView webView = new WebView(inflater.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (url != null && url.contains(DONE_PAGE) && isAdded()) {
					if (getTargetFragment() != null)
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
					getFragmentManager().popBackStack();
				}
			}
		});
		final String sourceId = getArguments() == null ? null : getArguments().getString("sourceId");
		MainActivity.actionbar_tv_title.setText(TextUtils.isEmpty(sourceId) ? R.string.add_payment_method : R.string.manage_payment_method);
		GetPaymentMethodWebUrlAPIController.newInstance(getContext()).postData(sourceId).startWebService(new Answer<Map<String, String>>() {
			@Override
			protected void onAnswer(Map<String, String> urls) {
				webView.loadUrl(urls.get(TextUtils.isEmpty(sourceId) ? GetPaymentMethodWebUrlAPIController.ADD_URL_KEY
						: GetPaymentMethodWebUrlAPIController.EDIT_URL_KEY));
			}
		});
		return webView;
	}
}
