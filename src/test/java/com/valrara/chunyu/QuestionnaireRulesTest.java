/*
 * Reuses QuestionnaireJobsTest's helpers to check two rules of the questionnaire. Going back from
 * the second question returns to the first with its answer dropped, so next is disabled again. A
 * cancelled login leaves the activity open on the last question, also without its answer. Once
 * logged in directly through the backend, answering that question again submits at once and the
 * activity finishes with the same toast as the logged-in path.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.QuestionnaireJobsTest.answer;
import static com.valrara.chunyu.QuestionnaireJobsTest.openQuestionnaire;
import static com.valrara.chunyu.QuestionnaireJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.valrara.chunyu.activity.TestActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Going back through the questionnaire and a login that doesn't come back. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireRulesTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Back drops the last answer; after a cancelled login the last question is answered again and, logged in, sent. */
    @Test
    public void backAndCancelledLoginDropTheLastAnswer() throws Exception {
        TestActivity test = openQuestionnaire();
        answer(test, R.id.rl_answer1);
        test.findViewById(R.id.btn_last).performClick();
        assertEquals("1/2", text(test, R.id.tv_pager));
        assertFalse(test.findViewById(R.id.btn_next).isEnabled());

        answer(test, R.id.rl_answer2);
        answer(test, R.id.rl_answer3);
        Intent login = shadowOf(test).getNextStartedActivity();
        // A cancelled result, as backing out of login gives, must leave the questionnaire open on
        // 2/2.
        shadowOf(test).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertFalse(test.isFinishing());
        assertEquals("2/2", text(test, R.id.tv_pager));

        // With a session in place, the next submit goes straight to the server instead of opening
        // login again.
        backend.loggedIn("13800000041", "secret1");
        answer(test, R.id.rl_answer1);
        assertTrue(await(test::isFinishing));
        assertEquals("感谢参与！您的测试结果已保存。", ShadowToast.getTextOfLatestToast());
    }
}
