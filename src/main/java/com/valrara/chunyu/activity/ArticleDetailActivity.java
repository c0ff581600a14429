/*
 * Displays an article page in a WebView and also queries the server for the same article.
 * setupView reads the "url" and "article_id" extras, and initWebView runs only when both are
 * present. initWebView configures the WebView, shows a loading dialog, loads the page and then
 * posts the article query to queryListener. When a page finishes, the WebView client runs a script
 * that sends the first div's text to the SourceJsInterface bridge, which stores a cleaned-up part
 * of it in articleText, and then it dismisses the dialog. A load error swaps the WebView for the
 * empty view, and the back key walks WebView history before leaving.
 */
package com.valrara.chunyu.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.volley.callback.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

public class ArticleDetailActivity extends BaseActivity {
	protected Dialog loadingDialog;

	private EmptyView emptyView;

	private String articleUrl;
	private WebView webView;
	private String articleId;
	private String articleText;

	@Override
	protected void setupView() {
		emptyView = (EmptyView) findViewById(R.id.default_load_view);
		articleUrl = getIntent().getStringExtra("url");
		if (articleUrl != null) {
			articleId = getIntent().getStringExtra("article_id");
			if (articleId != null)
				initWebView();
		}
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_article_detail;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void clickLeftButton() {
		// The result is set before the base class handles the button so the caller receives it;
		// the value 1 equals Activity.RESULT_FIRST_USER.
		setResult(1);
		super.clickLeftButton();
	}

	@SuppressLint("JavaScriptInterface")
	private void initWebView() {

		webView = (WebView) findViewById(R.id.webView);
		webView.requestFocus();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setDomStorageEnabled(true);
		// The bridge is registered before loadUrl so the loaded page can reach it as
		// window.local_function, the name the script in onPageFinished calls.
		webView.addJavascriptInterface(new SourceJsInterface(),
				"local_function");
		webView.setWebViewClient(new PageWebViewClient());
		webView.setWebChromeClient(new AlertChromeClient(this));
		// The dialog is created before loadUrl because onPageFinished dismisses it without a null
		// check; being cancelable lets the user close it before the page finishes.
		loadingDialog = DialogUtils.createLoadingDialog(R.string.x_list_header_hint_loading, this);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
		webView.loadUrl(articleUrl);
		requestArticle();
	}

	private void requestArticle() {
		Map<String, String> extra = new HashMap<String, String>();
		// The token is sent only when non-empty, so a request without a session carries just
		// article_id.
		String token = UserSession.getToken();
		if (!TextUtils.isEmpty(token)) {
			extra.put("token", token);
		}
		extra.put("article_id", articleId);
		ApiClient.request(this,
				"https://server.example/app/api/v1/article/query_article", extra, queryListener, false);
	}

	/**
	 * Field initializers run at construction, so this listener already exists when setupView leads
	 * to requestArticle.
	 */
	private ResponseListener queryListener = new ArticleDetailCallback(this);

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	final class SourceJsInterface {

		@JavascriptInterface
		public void showSource(String value) {

			// Called from page JavaScript through the bridge; a null or empty value leaves
			// articleText unchanged. For example, "a\nbcd " becomes "abcd " after removing
			// newlines, "abcd" after trimming, and "ab" after taking the first length/2 = 2
			// characters.
			if (!TextUtils.isEmpty(value)) {
				articleText = value.replaceAll("\n", "");
				articleText = articleText.trim();
				// keeps only the first half of the page text
				articleText = articleText.substring(0,
						articleText.length() / 2);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only when the WebView exists and has history; otherwise the base class
		// handles it. A still-showing loading dialog is closed so it doesn't stay over the
		// previous page.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			if ((loadingDialog != null) && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			webView.goBack(); // goBack() 表示返回webView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PageWebViewClient extends WebViewClient {
		/**
		 * Each followed link loads in this WebView, so onPageFinished runs again and articleText
		 * is replaced by the new page's text.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// 重写此方法表明点击网页里面的链接还是在当前的webView里跳转，不跳到浏览器那边
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			super.onPageFinished(view, url);
			// The script runs after the page has finished loading, when the DOM has its div
			// elements.
			view.loadUrl("javascript:window.local_function.showSource(document.getElementsByTagName('div')[0].innerText);");
			loadingDialog.dismiss();

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// On an error the WebView is hidden and the empty view is shown with a no-data
			// message; the loading dialog is not dismissed here.
			view.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "找不到界面了，请点击返回", R.drawable.empty_view_no_return_data);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}
	}

}
