/*
 * Drives the questionnaire end to end under Robolectric, against the server the Backend rule
 * answers `backend.call` requests on. `openQuestionnaire` starts the splash and waits until it has
 * stored six questions in the provider. It then routes a banner link of the test type and builds
 * TestActivity from the intent that routing started. `text` and `answer` read a TextView and tap
 * an option followed by the next button. The single test answers both questions logged out, logs
 * in through the screen that submitting opens, returns the login's result to the questionnaire and
 * checks the user's task list on the server.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.SplashActivity;
import com.valrara.chunyu.activity.TestActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.model.LinkRouter;
import com.valrara.chunyu.provider.ChunyuContract;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 33: the questionnaire, opened from a banner link. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        // Clearing the session keeps a login left by another test from skipping the login step
        // that the submit path here relies on.
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Splash loads the questionnaires; a banner link of type 3 opens group 1 from the given screen. */
    static TestActivity openQuestionnaire() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(await(() -> {
            // No projection or filter is given, so the count covers every stored question row; six
            // must be present before the banner can open group 1.
            try (Cursor c = splash.getContentResolver().query(ChunyuContract.Question.CONTENT_URI, null, null, null, null)) {
                return c.getCount() == 6;
            }
        }));
        LinkRouter banner = new LinkRouter();
        banner.type = LinkRouter.TYPE_TEST;
        banner.itemId = "1";
        // `LinkRouter.open` starts an activity from the splash rather than returning one, so the
        // started intent is taken from the splash's shadow and replayed into a new TestActivity.
        LinkRouter.open(splash, banner);
        return Robolectric.buildActivity(TestActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An option is selected before next is pressed; QuestionnaireRulesTest shows next disabled
     * while the current question has no answer.
     */
    static void answer(TestActivity test, int option) {
        test.findViewById(option).performClick();
        test.findViewById(R.id.btn_next).performClick();
    }

    /** Logged out: back asks before abandoning; the answers go out after logging in (result 10086). */
    @Test
    public void answerLogInAndSubmit() throws Exception {
        String token = backend.newUser("13800000021", "secret1").getJSONObject("data").getString("token");
        TestActivity test = openQuestionnaire();
        assertEquals("您的年龄段是？", text(test, R.id.tv_desc));
        assertEquals("1/2", text(test, R.id.tv_pager));
        // Back on the first question asks before abandoning; the positive button keeps the user in
        // the questionnaire, so the activity must not be finishing afterwards.
        test.onBackPressed();
        AlertDialog abandon = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否放弃已回答的问题", shadowOf(abandon).getMessage());
        abandon.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 继续完善
        // Idling the main looper runs what the click posted; without it `isFinishing` could be
        // read before the click took effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(test.isFinishing());

        answer(test, R.id.rl_answer2);
        assertEquals("您平时的护肤步骤有几步？", text(test, R.id.tv_desc));
        // On the last question, shown as 2/2, the next button carries the submit label.
        assertEquals("提交", text(test, R.id.btn_next));
        answer(test, R.id.rl_answer3);
        // Submitting while logged out starts the login screen instead of posting the answers.
        Intent loginIntent = shadowOf(test).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        ((TextView) login.findViewById(R.id.login_phone)).setText("13800000021");
        ((TextView) login.findViewById(R.id.login_password)).setText("secret1");
        login.findViewById(R.id.login_btn).performClick();
        assertTrue(await(login::isFinishing));
        // Robolectric does not deliver activity results between built activities, so the login's
        // result code is passed to the questionnaire by hand.
        shadowOf(test).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);

        assertTrue(await(test::isFinishing));
        assertEquals("感谢参与！您的测试结果已保存。", ShadowToast.getTextOfLatestToast());
        JSONArray tasks = backend.call("task/list_user_task", "token", UserSession.getToken()).getJSONArray("data");
        // The fifth entry of the user's task list must report status "2" once the answers are
        // saved.
        assertEquals("2", tasks.getJSONObject(4).getString("status"));
    }
}
