/*
 * Keeps link navigation inside the WebView: each clicked URL loads in the same view, and returning
 * true stops any other handling.
 */
package com.valrara.chunyu.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView监听器
 */
class WebViewUrlClient extends WebViewClient {

	final WebViewActivity activity;

	WebViewUrlClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
