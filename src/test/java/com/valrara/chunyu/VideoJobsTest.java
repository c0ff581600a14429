/*
 * Exercises the video tab and the video page on a fixed 360×640 dp screen. `open` starts
 * VideoDetailActivity with an id extra, and `icon` compares an ImageView's drawable with a
 * resource id. `tapOk` confirms a dialog after checking its message, and `video` reads one video
 * back from the server with the current token. The tests page the grid on MainActivity's tab at
 * index 2, play a video after two network prompts, like and unlike it, and post a reply built from
 * an emoji and text. Each test starts logged out and creates a user through the backend when it
 * needs one.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.ForumJobsTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.VideoDetailActivity;
import com.valrara.chunyu.data.UserSession;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 14–17: the video list, the video page, likes and replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoJobsTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        UserSession.clearSession(ChunyuApp.instance);
    }

    static VideoDetailActivity open(String id) {
        return Robolectric.buildActivity(VideoDetailActivity.class,
                new Intent(ChunyuApp.instance, VideoDetailActivity.class).putExtra("id", id)).setup().get();
    }

    static boolean icon(ImageView view, int drawable) {
        // `getCreatedFromResId` gives the resource a drawable was inflated from, so `icon` checks
        // which icon is shown without comparing pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
    }

    /** Job 14: the grid shows the videos; the end of the list asks for page 2 and keeps the rows; a tap opens one. */
    @Test
    public void videoTabListsPagesAndOpensVideos() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = ForumJobsTest.tab(main, 2);
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        // Page 1 holds three videos; `rows` joins each row's title, each followed by "|".
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("三分钟学会正确洁面|防晒霜怎么涂才够|日常淡妆五步走|", rows(list, R.id.tv_title));
        // Scrolling far past the end asks for page 2, which must neither show the empty view nor
        // drop the three rows already listed.
        list.scrollBy(0, 5000);
        // The await has to time out without the empty view ever becoming visible.
        assertFalse(await(() -> tab.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE));
        assertEquals(3, list.getAdapter().getItemCount());
        // Tapping the second row starts the page for video id 2.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));
    }

    /** Job 15: title, views and the replies show; the start button plays the video's URL. */
    @Test
    public void videoPageShowsRepliesAndPlays() throws Exception {
        String token = backend.newUser("13800000009", "secret1").getJSONObject("data").getString("token");
        // Two replies are posted before the page opens; with them the adapter holds four items,
        // and the replies are listed newest first.
        backend.call("video/comment_video", "token", token, "video_id", "1", "content", "{\"text\":\"第一条\"}");
        backend.call("video/comment_video", "token", token, "video_id", "1", "content", "{\"text\":\"第二条\"}");
        VideoDetailActivity page = open("1");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 4));
        assertEquals("三分钟学会正确洁面", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1521", ((TextView) page.findViewById(R.id.tv_view_num)).getText().toString());
        assertEquals("第二条|第一条|", rows(list, R.id.tv_content));
        assertEquals("小美|小美|", rows(list, R.id.tv_name));

        // ShadowMediaPlayer is given media info for the video's URL: 180000 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.base() + "/video/1.mp4"),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        ImageView start = page.findViewById(R.id.jc_start);
        start.performClick();
        // Two prompts must be confirmed in turn before playback starts.
        tapOk("您当前正在使用移动网络，继续播放将消耗流量");
        tapOk("您可以在个人中心-设置-使用3G／4G网络，点击关闭按钮");
        // The start button's icon turns into the pause icon once the video plays.
        assertTrue(await(() -> icon(start, android.R.drawable.ic_media_pause)));
    }

    /** Taps the positive button of the dialog showing the message. */
    private static void tapOk(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's follow-up, so the next prompt becomes the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 16: a logged-in user likes and unlikes; the icon and the server follow. */
    @Test
    public void likeAndUnlike() throws Exception {
        backend.loggedIn("13800000008", "secret1");
        VideoDetailActivity page = open("1");
        ImageView like = page.findViewById(R.id.toolbar_right_text);
        // Waiting for the title means the page's data has loaded before like is tapped.
        assertTrue(await(() -> ((TextView) page.findViewById(R.id.tv_title)).length() > 0));
        like.performClick();
        assertTrue(await(() -> icon(like, R.drawable.icon_video_like)));
        // After the first tap the server reports `like_size` 37, and after the second `is_like` is
        // 0.
        assertEquals(37, video("1").getInt("like_size"));
        like.performClick();
        assertTrue(await(() -> icon(like, R.drawable.icon_video_unlike)));
        assertEquals(0, video("1").getInt("is_like"));
    }

    JSONObject video(String id) throws Exception {
        // `String.valueOf` turns a null token into the text "null" rather than throwing.
        return backend.call("video/query_video", "video_id", id, "token", String.valueOf(UserSession.getToken()))
                .getJSONObject("data").getJSONObject("video");
    }

    /** Job 17: an empty reply → toast; an emoji from the panel and text → the reply shows in the list. */
    @Test
    public void replyWithEmoji() throws Exception {
        backend.loggedIn("13800000007", "secret1");
        VideoDetailActivity page = open("3");
        RecyclerView list = page.findViewById(R.id.recycler_view);
        assertTrue(await(() -> ((TextView) page.findViewById(R.id.tv_title)).length() > 0));
        // Sending with empty input shows the empty-reply toast and posts nothing.
        page.findViewById(R.id.input_commit).performClick();
        assertEquals("请输入点什么吧", ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.emo_input).performClick();
        // The emoji grid is read as the panel's first child once it has been added.
        await(() -> ((ViewGroup) page.findViewById(R.id.input_panel)).getChildCount() > 0);
        GridView emos = (GridView) ((ViewGroup) page.findViewById(R.id.input_panel)).getChildAt(0);
        // Item 0 inserts its code into the edit text, and the text appended afterwards follows it.
        emos.performItemClick(emos, 0, 0);
        EditText text = page.findViewById(R.id.text_edit);
        text.append("很有用");
        assertEquals("[微笑]很有用", text.getText().toString());
        page.findViewById(R.id.input_commit).performClick();
        // The sent reply appears, bringing the adapter to three items.
        assertTrue(await(() -> list.getAdapter().getItemCount() == 3));
        assertEquals("[微笑]很有用|", rows(list, R.id.tv_content));
        // Sending also hides the input panel.
        assertEquals(View.GONE, page.findViewById(R.id.input_panel).getVisibility());
    }
}
