/*
 * Loads a URL from the intent in a WebView with JavaScript enabled. It exposes an object named
 * android whose closeActivity method a page can call to show a success toast and close the screen.
 * Title, share flag, image URL and share title also come from intent extras, and the share icon
 * depends on all three share values.
 */
package com.valrara.chunyu.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;

public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private String title;
    private String imageUrl;
    private boolean shareEnabled;

    @Override protected int getRightButtonResId() {
        // Example: share true with both a title and an imageUrl shows icon_share2; if any of them
        // is missing, the base class's right button is used.
        return (TextUtils.isEmpty(title) || TextUtils.isEmpty(imageUrl)|| !shareEnabled) ?
                super.getRightButtonResId() : R.drawable.icon_share2;
    }

    @Override protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }
    
    @Override 
    protected void setupView() {
        super.setupView();
        // A non-empty name extra sets the screen title; the title extra is kept separately for
        // sharing.
        String activityTitle = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(activityTitle)) {
        	setTitleText(activityTitle);
        }
        url = getIntent().getStringExtra("url");
        shareEnabled = getIntent().getBooleanExtra("share", false);
        imageUrl = getIntent().getStringExtra("imageUrl");
        title = getIntent().getStringExtra("title");
        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages reach this object as window.android; only methods marked @JavascriptInterface are
        // callable from script.
        webView.addJavascriptInterface(new JsInterface(this), "android");
        // A null url leaves the WebView empty; otherwise the url is passed through ApiClient.url
        // before loading.
        if (null != url)
        	webView.loadUrl(ApiClient.url(url));
        webView.setWebViewClient(new WebViewUrlClient(this));
    }

    @Override
    protected void clickRightButton() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_web_layout;
    }

    @Override
    public void onClick(View v) {

    }

    private class JsInterface {
        private Context context;

        public JsInterface(Context c) {
            context = c;
        }

        @JavascriptInterface
        public void closeActivity() {
            // Uses the outer activity for both the toast and finish, so the page's call closes
            // this screen.
            ToastUtils.show(WebViewActivity.this, "保存成功");
            finish();
        }
    }
}
