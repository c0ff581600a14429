/*
 * Exercises WebViewActivity and ArticleDetailActivity in one test. It reads what each screen
 * loaded from the shadow WebView, then calls the clients and bridges that screen registered, in
 * the order a real page would trigger them: link tap, bridge close, load end, source callback,
 * alerts, back key, load error. The article part runs on a single activity, so each step sees the
 * state the step before it left, such as the loading dialog that onPageFinished closed.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrara.chunyu.activity.ArticleDetailActivity;
import com.valrara.chunyu.activity.WebViewActivity;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 34. The shadow WebView loads nothing, so the page's side (link taps, JS bridge calls, alerts,
 * load end and errors) is played by calling the screen's own clients and bridge objects.
 */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
    @Rule
    public Backend backend = new Backend();

    /** Calls a bridge method as the page's JavaScript would. */
    static void js(Object bridge, String name, Object... args) throws Exception {
        // Every public method with that name is invoked, overloads included, so an overload whose
        // parameters don't fit args makes invoke throw and fails the test; a name with no match
        // does nothing at all.
        for (Method m : bridge.getClass().getMethods())
            if (m.getName().equals(name)) {
                // setAccessible lets the call through when the bridge's class is not public, as a
                // nested or anonymous class often is, since getMethods still lists its public
                // methods.
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
    }

    @Test
    public void webAndArticlePages() throws Exception {
        Intent agreement = new Intent(ChunyuApp.instance, WebViewActivity.class).putExtra("name", "用户协议")
                .putExtra("url", "http://server.example/system/agreement.html");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, agreement).setup().get();
        WebView view = (WebView) web.findViewById(R.id.webview);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.title_text)).getText().toString());
        // The intent names server.example, yet the loaded URL must begin with the Backend's base,
        // so the screen is expected to swap that host for the test server's.
        assertEquals(backend.base() + "/system/agreement.html", shadowOf(view).getLastLoadedUrl());
        String link = backend.base() + "/app/system/frequently.html";
        // A true return means the client handled the link itself, and it must then have loaded
        // that same link in this WebView.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        assertEquals(link, shadowOf(view).getLastLoadedUrl());
        js(shadowOf(view).getJavascriptInterface("android"), "closeActivity");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());

        String url = backend.base() + "/article/1.html";
        Intent open = new Intent(ChunyuApp.instance, ArticleDetailActivity.class).putExtra("url", url).putExtra("article_id", "1");
        ArticleDetailActivity article = Robolectric.buildActivity(ArticleDetailActivity.class, open).setup().get();
        WebView page = (WebView) article.findViewById(R.id.webView);
        View empty = article.findViewById(R.id.default_load_view);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, empty.getVisibility());
        // While the article loads the screen is expected to show a dialog, which the next step has
        // to close.
        assertTrue(MeJobsTest.dialogMessage() != null);
        // Load end must close the dialog and push a javascript: URL that calls the local_function
        // bridge; the js call below then answers that call the way the page would.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertNull(MeJobsTest.dialogMessage());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("javascript:window.local_function.showSource("));
        js(shadowOf(page).getJavascriptInterface("local_function"), "showSource", "换季时皮肤容易干燥\n保湿是第一步");

        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        // An alert whose message is "0" must show no dialog, while any other message appears as a
        // dialog; the JsResult handlers are empty because nothing here waits on the result.
        chrome.onJsAlert(page, url, "0", new JsResult(r -> { }));
        assertNull(MeJobsTest.dialogMessage());
        chrome.onJsAlert(page, url, "已收藏", new JsResult(r -> { }));
        assertEquals("已收藏", MeJobsTest.dialogMessage());
        MeJobsTest.tap(AlertDialog.BUTTON_POSITIVE);

        // With history faked, back must be consumed and sent to the WebView as exactly one goBack
        // instead of closing the screen.
        shadowOf(page).setCanGoBack(true);
        assertTrue(article.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(article.isFinishing());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; on this error the page is hidden with INVISIBLE,
        // not GONE, and the default load view takes its place.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.INVISIBLE, page.getVisibility());

        // Opened without a page, back closes it.
        ArticleDetailActivity none = Robolectric.buildActivity(ArticleDetailActivity.class).setup().get();
        // Both the down and the up event are dispatched, as a real key press sends them, and
        // finishing is checked only after the pair.
        none.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        none.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(none.isFinishing());
    }
}
