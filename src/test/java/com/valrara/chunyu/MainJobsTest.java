/*
 * Exercises MainActivity: its tab pager and indicators, exiting with two back presses, the notice
 * dialog shown to a logged-in user, and system pushes handed to RongIMClient.deliver. push wraps
 * text in a SYSTEM TextMessage whose extra JSON sets message_type to 2, and it returns what
 * deliver reports. Stored pushes are counted in the MessageNotify provider through
 * StartJobsTest.count. In the last test MainActivity stays alive while a SystemMessageActivity is
 * built, so a later push has to reach the list already on screen.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.StartJobsTest.count;
import static com.valrara.chunyu.StartJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.RadioButton;

import com.valrara.chunyu.activity.JoinActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.SystemMessageActivity;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.widget.NoticeDialog;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 9–11: main tabs, event invitation, new system message. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Only the text varies here. The extra always carries message_type 2, and the second argument
     * to deliver is always 0.
     */
    static boolean push(String text) {
        return RongIMClient.deliver(new Message(ConversationType.SYSTEM, new TextMessage(text, "{\"message_type\":2}")), 0);
    }

    @Test
    public void tabsFollowTapsAndSwipesAndBackTwiceExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Indicators select pages by index: indicator_three is page 2 and indicator_one is page 0.
        main.findViewById(R.id.indicator_three).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.indicator_one).performClick();
        assertEquals(0, pager.getCurrentItem());
        // A swipe from page 0 lands on page 1, and the radio indicator has to follow the pager as
        // well as drive it.
        StartJobsTest.swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.indicator_two)).isChecked());

        // The first back press only shows the "press again to exit" toast. A second press right
        // after it finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void invitationNoticeClosesIntoJoin() throws Exception {
        backend.loggedIn("13800000011", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // For a logged-in user the notice appears some time after setup, so the test waits for it.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // Closing the notice dismisses it and also starts JoinActivity.
        notice.findViewById(R.id.dialog_notice_close).performClick();
        assertFalse(notice.isShowing());
        assertEquals(JoinActivity.class.getName(), next(main));
    }

    @Test
    public void systemMessageIsStoredDotsTheMeTabAndRefreshesTheList() throws Exception {
        backend.loggedIn("13800000012", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The push is stored synchronously, so the row count below is checked without waiting.
        assertTrue(push("活动开始报名了"));
        // is_new=1 marks a row unread, and the userId filter keeps the count to this user's rows.
        String mine = "userId=" + com.valrara.chunyu.data.UserSession.getUserId() + " and is_new=1";
        assertEquals(1, count(ChunyuContract.MessageNotify.CONTENT_URI, mine));
        // A recorded vibration pattern shows that the push also buzzed.
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern() != null);
        main.findViewById(R.id.indicator_four).performClick();
        // The dot is set on a later looper turn after the fourth tab opens, so the looper is idled
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.setting_dot_new).isShown());

        SystemMessageActivity list = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // The list loads asynchronously and starts with the single row stored by the first push.
        assertTrue(await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1));
        // A push that arrives while the list is open has to refresh it, taking it to two rows.
        push("课程时间有变");
        assertTrue(await(() -> rows.getAdapter().getItemCount() == 2));

        // An image or voice message is passed over; a text without its extra is stored.
        assertTrue(RongIMClient.deliver(new Message(ConversationType.SYSTEM, new MessageContent() { }), 0));
        assertTrue(RongIMClient.deliver(new Message(ConversationType.SYSTEM, new TextMessage("课程地点有变", null)), 0));
        // Three rows exist: the two pushed texts plus the text with no extra. The bare
        // MessageContent was not stored, even though deliver returned true for it.
        assertEquals(3, count(ChunyuContract.MessageNotify.CONTENT_URI, "userId=" + com.valrara.chunyu.data.UserSession.getUserId()));
    }
}
