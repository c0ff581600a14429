/*
 * Drives the video detail and main screens under Robolectric against the server of the Backend
 * rule, and checks what the user sees: a toast on a finishing page, a liked icon, a started login
 * screen, an empty view. Each test begins with the stored user session cleared. The helpers from
 * VideoJobsTest and ForumJobsTest open a detail page for a video id or pick a tab of the main
 * screen.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.VideoJobsTest.icon;
import static com.valrara.chunyu.VideoJobsTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.widgets.EmptyView;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.VideoDetailActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The branches of jobs 14–17: a deleted video, a guest liking and replying, the empty video tab. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        // Clearing before each test keeps a login left by an earlier test out of these tests,
        // which rely on the user being a guest.
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Code 9 from the server: toast and close. */
    @Test
    public void deletedVideoCloses() {
        VideoDetailActivity page = open("4");
        assertTrue(await(page::isFinishing));
        assertEquals("视频已删除", ShadowToast.getTextOfLatestToast());
    }

    /** A guest likes once per device (a second tap sends nothing; the like shows again later); replying needs login. */
    @Test
    public void guestLikesOnceAndMustLogInToReply() throws Exception {
        VideoDetailActivity page = open("2");
        // Waiting for the title makes the first tap land after the video has loaded.
        assertTrue(await(() -> ((TextView) page.findViewById(R.id.tv_title)).length() > 0));
        ImageView like = page.findViewById(R.id.toolbar_right_text);
        like.performClick();
        assertTrue(await(() -> icon(like, R.drawable.icon_video_like)));
        like.performClick();
        // A second page for the same id is a new activity, so its liked icon has to come from what
        // was kept after the first tap, not from this page's own state.
        ImageView again = open("2").findViewById(R.id.toolbar_right_text);
        assertTrue(await(() -> icon(again, R.drawable.icon_video_like)));
        // The count is read from the server rather than the screen, so a second like request that
        // did get sent would show up here as a different number.
        assertEquals(211, backend.call("video/query_video", "video_id", "2")
                .getJSONObject("data").getJSONObject("video").getInt("like_size"));

        ((EditText) page.findViewById(R.id.text_edit)).setText("好");
        // The intent recorded by the shadow activity shows that sending a reply as a guest led to
        // the login screen.
        page.findViewById(R.id.input_commit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** No answer from the server: the video tab shows its empty view. */
    @Test
    public void videoTabShowsEmptyViewWithoutServer() {
        // Stopping the server with no delay before the screen is built means the tab's first load
        // gets no answer.
        backend.server.stop(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        EmptyView empty = ForumJobsTest.tab(main, 2).findViewById(R.id.empty_view);
        assertTrue(await(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("暂无数据", ((TextView) empty.getChildAt(1)).getText().toString());
    }
}
