/*
 * Walks FeedbackActivity through its input rules in one test. While the user types, the submit
 * button's enabled state and the counter's text and color follow the typed length. A padded short
 * text passes that check but is refused on submit with a toast. A valid text is then sent to the
 * stub server, which answers with a failure toast while the page stays open.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valrara.chunyu.activity.FeedbackActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The feedback length rule (5–200 characters, counted as typed, checked trimmed) and a refused submit. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackRulesTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void lengthRuleAndRefusedSubmit() {
        UserSession.clearSession(ChunyuApp.instance);
        FeedbackActivity page = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText edit = (EditText) page.findViewById(R.id.feedback_edit);
        Button submit = (Button) page.findViewById(R.id.feedback_submit_button);
        TextView counter = (TextView) page.findViewById(R.id.feedback_edit_number);
        // The red color the counter must switch to once the length goes past 200.
        int red = page.getResources().getColor(R.color.color_red_text);

        // Four characters, one under the minimum of five, keep submit disabled.
        edit.setText("四个字啊");
        assertFalse(submit.isEnabled());
        // A char[201] of NULs with each replaced gives 201 copies of one character: one over the
        // limit, so submit is disabled and the counter shows "201" in red.
        edit.setText(new String(new char[201]).replace('\0', '字'));
        assertFalse(submit.isEnabled());
        assertEquals("201", counter.getText().toString());
        assertEquals(red, counter.getCurrentTextColor());
        edit.setText(new String(new char[200]).replace('\0', '字'));
        assertTrue(submit.isEnabled());
        assertEquals(page.getResources().getColor(R.color.default_text_color), counter.getCurrentTextColor());

        // Counted as typed this is nine characters, so the button enables; trimmed it is four, so
        // the click is refused with a toast and nothing is sent.
        edit.setText("  四个字啊  ");
        assertTrue(submit.isEnabled());
        submit.performClick();
        assertEquals("请输入您的意见！至少五个字！", ShadowToast.getTextOfLatestToast());

        edit.setText("希望增加夜间模式");
        submit.performClick();
        // The reply arrives asynchronously, hence await; a failed submit must leave the page open.
        assertTrue(Backend.await(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(page.isFinishing());
    }
}
