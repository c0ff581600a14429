/*
 * Runs the feedback, system-message, settings and diagnosis screens with a user logged in before
 * each test. Screens opened by a tap are built from the intent Robolectric recorded, so each test
 * follows the route a user takes. The helpers find a screen's RecyclerView, read the latest
 * AlertDialog's message while it shows, and press a dialog button. They also idle the main looper
 * so a button's handler runs, and deliver system pushes with a chosen message_type. Backend list
 * loads are awaited.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrara.chunyu.activity.DiagnosisActivity;
import com.valrara.chunyu.activity.FeedbackActivity;
import com.valrara.chunyu.activity.HistoryRecordActivity;
import com.valrara.chunyu.activity.ResetPasswordActivity;
import com.valrara.chunyu.activity.SettingActivity;
import com.valrara.chunyu.activity.SystemMessageActivity;
import com.valrara.chunyu.activity.VersionDownloadActivity;
import com.valrara.chunyu.activity.WebViewActivity;
import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 21, 22, 23 and 25: feedback, system messages, settings and diagnosis, from their screens. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * A new Backend for each test, applied as a JUnit rule.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void logIn() throws Exception {
        // The session is cleared first so that nothing left by an earlier test is present before
        // loggedIn sets up a fresh one.
        UserSession.clearSession(ChunyuApp.instance);
        backend.loggedIn("13800000001", "secret1");
    }

    static RecyclerView list(Activity a) {
        return (RecyclerView) a.findViewById(R.id.recycler_view);
    }

    static String dialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog was shown or the latest one is dismissed, which lets a test
        // assert that a tap opened nothing.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    /** Taps a button of the latest dialog; the dialog reports it on the next looper turn. */
    static void tap(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void deliver(String text, int type) {
        // type is spliced unquoted into the extra JSON as message_type. The tests here pass 1 and
        // 2.
        RongIMClient.deliver(new Message(ConversationType.SYSTEM, new TextMessage(text, "{\"message_type\":" + type + "}")), 0);
    }

    @Test
    public void feedbackHistoryWriteAndFaq() throws Exception {
        // Two feedback entries are seeded through the API with the session token, so the history
        // starts with two rows.
        for (String text : new String[] {"第一条反馈内容", "第二条反馈内容"})
            backend.call("feedback/create_feedback", "token", UserSession.getToken(), "type", "0",
                    "content", new JSONObject().put("text", text).toString());
        HistoryRecordActivity history = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        assertTrue(Backend.await(() -> list(history).getAdapter().getItemCount() == 2));
        history.findViewById(R.id.title_right_text).performClick();
        // The feedback screen is built from the intent that the history's title button started.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        // Submitting an empty field is refused with a toast asking for at least five characters.
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        assertEquals("请输入您的意见！至少五个字！", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望增加夜间模式");
        feedback.findViewById(R.id.feedback_submit_button).performClick();
        assertTrue(Backend.await(feedback::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // A new history screen loads from the backend again and now shows three entries.
        HistoryRecordActivity again = Robolectric.buildActivity(HistoryRecordActivity.class).setup().get();
        assertTrue(Backend.await(() -> list(again).getAdapter().getItemCount() == 3));

        // The FAQ link is the title button on the feedback screen. It is tapped even though that
        // screen is finishing.
        feedback.findViewById(R.id.title_right_text).performClick();
        WebViewActivity faq = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(feedback).getNextStartedActivity()).setup().get();
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.title_text)).getText().toString());
        // The FAQ address is the backend base followed by a fixed path, and the page title is the
        // FAQ heading.
        assertEquals(backend.base() + "/app/system/frequently.html",
                shadowOf((android.webkit.WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void systemMessagesListedReadAndDeleted() {
        // Messages of type 2 and type 1 are both listed.
        deliver("活动报名已开始", 2);
        deliver("您的反馈已回复", 1);
        SystemMessageActivity page = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        assertTrue(Backend.await(() -> list(page).getAdapter().getItemCount() == 2));
        // Opening the list marks the stored rows read, so a query for is_new=1 finds none.
        Cursor unread = page.getContentResolver().query(ChunyuContract.MessageNotify.CONTENT_URI, null, "is_new=1", null, null);
        assertEquals(0, unread.getCount());
        unread.close();
        list(page).getChildAt(0).performLongClick();
        assertEquals("是否删除这条消息？", dialogMessage());
        // The negative answer keeps the row, and the count stays at two with no wait.
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list(page).getAdapter().getItemCount());
        list(page).getChildAt(0).performLongClick();
        tap(AlertDialog.BUTTON_POSITIVE);
        // The positive answer deletes the row, and the list updates asynchronously.
        assertTrue(Backend.await(() -> list(page).getAdapter().getItemCount() == 1));
        // Position 0 held the first message delivered, so the row left behind is the second.
        assertEquals("您的反馈已回复", ((TextView) list(page).getChildAt(0).findViewById(R.id.setting_left_name)).getText().toString());
    }

    @Test
    public void settingsOpenTheirPagesAndLogOut() {
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.ll_change_password).performClick();
        assertEquals(ResetPasswordActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.ll_update).performClick();
        Intent update = shadowOf(page).getNextStartedActivity();
        assertEquals(VersionDownloadActivity.class.getName(), update.getComponent().getClassName());
        // The update row opens VersionDownloadActivity with the action extra set to 1.
        assertEquals(1, update.getIntExtra("action", 0));
        page.findViewById(R.id.ll_protocol).performClick();
        // The protocol page gets its title through the name extra.
        assertEquals("用户协议", shadowOf(page).getNextStartedActivity().getStringExtra("name"));

        // Four taps on the version number open nothing. The fifth opens a dialog whose message
        // starts with the channel number.
        for (int i = 0; i < 4; i++)
            page.findViewById(R.id.version_number_text).performClick();
        assertNull(dialogMessage());
        page.findViewById(R.id.version_number_text).performClick();
        assertTrue(dialogMessage().startsWith("渠道号：5"));
        // The negative button of that dialog leads to DiagnosisActivity.
        tap(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(DiagnosisActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // Exiting logs out at once, without waiting for the backend.
        page.findViewById(R.id.setting_exit_button).performClick();
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void diagnosisTogglesTracingAndDumpsTheDatabase() throws Exception {
        deliver("活动报名已开始", 2);
        DiagnosisActivity page = Robolectric.buildActivity(DiagnosisActivity.class).setup().get();
        ListView prefs = page.getListView();
        // The flag's starting value is read first because it may be either, and the click must
        // invert it.
        boolean tracing = AppConfig.tracingEnabled;
        prefs.performItemClick(null, 0, 0);
        assertEquals(!tracing, AppConfig.tracingEnabled);

        prefs.performItemClick(null, 4, 0);
        // The dump runs asynchronously and then asks whether to open the file.
        assertTrue(Backend.await(() -> "是否打开文件？".equals(dialogMessage())));
        tap(AlertDialog.BUTTON_POSITIVE);
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The file handed to a text/plain viewer is named database-… and holds the row stored by
        // the push made at the start.
        File dump = new File(open.getData().getPath());
        assertTrue(dump.getName().startsWith("database-"));
        assertTrue(new String(Files.readAllBytes(dump.toPath()), "UTF-8").contains("content=活动报名已开始"));

        // Position 5 shows the same channel-number dialog as the five version taps in settings.
        prefs.performItemClick(null, 5, 0);
        assertTrue(dialogMessage().startsWith("渠道号：5"));

        // A row's own click listener outlasts the binding of the list.
        boolean[] clicked = {false};
        // The listener is replaced after the list is already bound.
        page.findPreference("key_pref_version_info").setOnPreferenceClickListener(p -> clicked[0] = true);
        // Rebuilding row 5's view through the adapter must not drop the listener set above, so the
        // next click still reaches it.
        prefs.getAdapter().getView(5, null, prefs);
        prefs.performItemClick(null, 5, 0);
        assertTrue(clicked[0]);
    }
}
