/*
 * Builds MainActivity against the Backend rule and checks its first two fragment tabs. Tab 0 lists
 * forum topics under a banner whose clicks start an article, a test and a video page in turn; tab
 * 1 lists expert questions with an ask button. rows reads text from the list rows on screen, tab
 * finds a fragment's root view by its position in the fragment manager, and tapped clicks a view
 * and returns the Intent Robolectric recorded. The banner test drives a BannerController on its
 * own and adds a handler to the stub server so it can choose the config reply.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.widgets.MyImageSwitcher;
import com.valrara.chunyu.activity.ArticleDetailActivity;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.PublicQuestionActivity;
import com.valrara.chunyu.activity.TestActivity;
import com.valrara.chunyu.activity.VideoDetailActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.widget.BannerController;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12–13: the forum tab and the expert Q&A tab. */
@RunWith(RobolectricTestRunner.class)
public class ForumJobsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Each test starts as a guest; the Q&A test depends on this to reach the login page first.
     */
    @Before
    public void cleanSession() {
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** The texts of the given view in the list's rows on screen. */
    static String rows(RecyclerView list, int id) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            // A row without the view adds an empty string and no separator; otherwise text and "|"
            // are added, so two titles give "a|b|".
            s.append(t == null ? "" : t.getText() + "|");
        }
        return s.toString();
    }

    static View tab(MainActivity main, int index) {
        // The index is the order of the manager's fragment list; the tests below use 0 for the
        // forum tab and 1 for the expert tab.
        return main.getSupportFragmentManager().getFragments().get(index).getView();
    }

    private static Intent tapped(MainActivity main, View view) {
        view.performClick();
        // getNextStartedActivity removes the Intent it returns, so each tap's Intent is read
        // exactly once; it is null if the click started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Job 12: the banner turns through its links (article, test, video); a topic opens its article. */
    @Test
    public void forumTabOpensBannersAndTopics() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tab(main, 0).findViewById(R.id.recycler_view);
        // The list is read only after all four topics from the stub server have arrived.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertTrue(rows(list, R.id.forum_topic_title).startsWith("换季护肤要点|防晒的三个误区|"));

        MyImageSwitcher banner = tab(main, 0).findViewById(R.id.forum_banner);
        assertTrue(await(() -> banner.getPosition() == 0));
        Intent article = tapped(main, banner);
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("1", article.getStringExtra("article_id"));
        // Advancing the main looper by four seconds must move the banner on by one, so the next
        // tap opens the next link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent test = tapped(main, banner);
        assertEquals(TestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(1, test.getIntExtra("group_id", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent video = tapped(main, banner);
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("1", video.getStringExtra("id"));

        // The third row on screen is tapped; its article id "2" and a url built from
        // backend.base() show that a topic opens its own article.
        Intent topic = tapped(main, list.getChildAt(2));
        assertEquals(ArticleDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("2", topic.getStringExtra("article_id"));
        assertEquals(backend.base() + "/article/2.html", topic.getStringExtra("url"));
    }

    /** Job 12's banner places: an event place asks with its own time; a reply without result keeps the banner; an emptied place hides it. */
    @Test
    public void bannerPlaceAsksWithItsOwnTimeAndHidesWhenEmptied() throws Exception {
        // A main-banner update time is stored in prefs before the place "3" controller asks for
        // its banners.
        Prefs.putString(ChunyuApp.instance, "prefs_main_banner_image_update_time", "1718000000000");
        MyImageSwitcher banner = new MyImageSwitcher(ChunyuApp.instance, null);
        // Starting GONE means VISIBLE can only come from the controller.
        banner.setVisibility(View.GONE); // as the forum layout has it
        BannerController controller = new BannerController(banner, "3", ChunyuApp.instance);
        controller.loadBanners("3", false);
        assertTrue(await(() -> banner.getVisibility() == View.VISIBLE));

        // A one-element array lets the handler read a reply the test changes later, since a lambda
        // can only capture effectively final locals.
        String[] reply = {"{}"};
        // Adds a handler for the global config path on the rule's HttpServer so the test decides
        // what that request gets back.
        backend.server.createContext("/app/api/v1/system/query_global_config", ex -> {
            byte[] body = reply[0].getBytes("UTF-8");
            // The body length is sent as the content length, and close ends the exchange.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        // A reply of "{}" has no result, so after settling the banner must stay VISIBLE.
        controller.loadBanners("3", true);
        Backend.settle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // A reply with code 0 and an empty value object empties place "3", so the banner must
        // become GONE.
        reply[0] = "{\"result\":{\"code\":0},\"data\":{\"updated_at\":2,\"value\":\"{}\"}}";
        controller.loadBanners("3", true);
        assertTrue(await(() -> banner.getVisibility() == View.GONE));
    }

    /** Job 13: questions show; ask as a guest → login; logged in: one char → toast, a question → sent, closed. */
    @Test
    public void expertTabListsQuestionsAndAsks() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tab(main, 1).findViewById(R.id.recycler_view);
        // Waits for both seeded questions before checking their order.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
        assertEquals("卸妆油和卸妆水有什么区别？|油性皮肤需要用保湿霜吗？|", rows(list, R.id.ask_content));
        ArrayList<View> ask = new ArrayList<>();
        // Collects the toolbar's views whose text contains the ask label; the first one is the ask
        // button.
        tab(main, 1).findViewById(R.id.toolbar).findViewsWithText(ask, "提问", View.FIND_VIEWS_WITH_TEXT);
        // As a guest, the ask tap starts LoginActivity instead of the question page.
        assertEquals(LoginActivity.class.getName(), tapped(main, ask.get(0)).getComponent().getClassName());

        backend.loggedIn("13800000003", "secret1");
        Intent next = tapped(main, ask.get(0));
        // The page is built from the Intent of the logged-in tap, so it receives the same extras.
        PublicQuestionActivity page = Robolectric.buildActivity(PublicQuestionActivity.class, next).setup().get();
        EditText text = page.findViewById(R.id.et_main);
        // "痘 " trims to one character, under the minimum of two, so a toast appears and nothing is
        // sent.
        text.setText("痘 ");
        page.findViewById(R.id.title_right_text).performClick();
        assertEquals("请输入文字，至少2个字！", ShadowToast.getTextOfLatestToast());
        text.setText("油皮怎么选粉底？");
        page.findViewById(R.id.title_right_text).performClick();
        assertTrue(await(page::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The server's type "1" feedback list must hold the new question as its first row.
        assertEquals("油皮怎么选粉底？", backend.call("feedback/list_feedback", "type", "1")
                .getJSONObject("data").getJSONArray("rows").getJSONObject(0).getString("text"));
    }
}
