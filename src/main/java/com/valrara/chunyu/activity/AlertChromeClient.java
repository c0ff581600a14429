/*
 * Shows a page's JavaScript alerts as a native message dialog on the held activity.
 */
package com.valrara.chunyu.activity;

import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.support.libs.utils.DialogUtils;

/**
 * 持有ArticleDetailActivity引用的WebChromeClient，以对话框显示网页的alert
 * 
 */
class AlertChromeClient extends WebChromeClient {
	
	final ArticleDetailActivity activity;
	
	AlertChromeClient(ArticleDetailActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// Only the exact text "0" is suppressed; null or any other message opens the dialog.
		if (!TextUtils.equals("0", message)) {
			DialogUtils.showMessageDialog(activity, message, null, "确定", new CancelDialogListener(this));
		}
		// The alert is answered at once rather than when the dialog closes; returning true stops
		// the WebView from showing its own alert.
		result.cancel();
		return true;
	}

}
