/*
 * Checks two behaviours of the registration activity opened with type 1, the recovery mode. The
 * first checks Back navigation between its two pages, and the second checks that page 1 survives
 * when the activity is recreated. The first test creates a user on the stub backend through the
 * shared Backend rule and fills page 1 with the helpers imported from AccountJobsTest. It reads
 * the sent code back from StubServer, submits, and then presses Back twice. The second test
 * recreates the activity before inspecting its fragments.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.AccountJobsTest.PHONE;
import static com.valrara.chunyu.AccountJobsTest.requestCode;
import static com.valrara.chunyu.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valrara.chunyu.activity.RegisterActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Rule
    public Backend backend = new Backend();

    /** Back on the second page of the recovery flow pops back to page 1 with its title; Back again closes. */
    @Test
    public void backFromSecondPageReturnsToFirst() throws Exception {
        // Starts from no stored session, so the screen opens the same way whatever an earlier test
        // left behind.
        UserSession.clearSession(ChunyuApp.instance);
        // Registers the phone first, so the recovery flow runs against an account that already
        // exists on the backend.
        backend.newUser(PHONE, "oldpass1");
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        requestCode(a, PHONE);
        // The code typed is the last one the stub server issued for this phone, read straight from
        // StubServer.
        type(a, R.id.et_code, StubServer.lastCode(PHONE));
        type(a, R.id.et_password, "newpass1");
        a.findViewById(R.id.login_btn).performClick();
        // The second page is detected by its go-to-login button appearing; await keeps idling the
        // main looper while the backend answers.
        assertTrue(Backend.await(() -> a.findViewById(R.id.btn_go_login) != null));

        a.onBackPressed();
        // Waits for both conditions together: page 2's button must be gone and page 1's phone
        // field shown again.
        assertTrue(Backend.await(() -> a.findViewById(R.id.btn_go_login) == null && a.findViewById(R.id.et_phone).isShown()));
        assertEquals("忘记密码", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        // The first Back only pops the page, so the activity must still be running until the
        // second Back on page 1.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    /** Recreated (rotation, process death), the recovery screen's page 1 is restored in recovery mode. */
    @Test
    public void recreatedRecoveryPageKeepsItsMode() {
        // recreate() tears the activity down and rebuilds it from its saved state, as on rotation,
        // with the same intent and its type extra.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().recreate().get();
        // The non-empty check matters because the loop below would pass with no iterations on an
        // empty list.
        assertFalse(a.getSupportFragmentManager().getFragments().isEmpty());
        for (Fragment page : a.getSupportFragmentManager().getFragments()) {
            // Each restored page must keep its login/register area hidden, which is how recovery
            // mode shows on page 1.
            assertEquals(View.GONE, page.getView().findViewById(R.id.login_register_layout).getVisibility());
        }
    }
}
