/*
 * Checks two login rules on LoginActivity. Wrong passwords for a registered phone are counted, and
 * the third brings up a recovery dialog, while an unknown phone only gets a toast. After a good
 * login, the next screen depends on whether the profile is complete and on how the screen was
 * opened. Toasts, dialogs and started intents are awaited because login replies arrive
 * asynchronously.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.LoginJobsTest.login;
import static com.valrara.chunyu.LoginJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.RegisterActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login's failure count and its routing by profile and caller. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void thirdWrongPasswordOffersPasswordRecovery() throws Exception {
        backend.newUser("13800000003", "secret1");
        // Only the phone ending in 03 is registered, so this first attempt uses a number the
        // backend does not know.
        LoginActivity a = login("13800000009", "wrong12");
        // The expected toast reads "this phone number is not registered".
        tap(a); // an unknown phone is told so and does not count
        assertTrue(await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) a.findViewById(R.id.login_phone)).setText("13800000003");
        // Two wrong passwords each toast a password error. ShadowToast.reset clears the last
        // toast, so each await sees the new one and not the previous match.
        for (int i = 1; i <= 2; i++) {
            ShadowToast.reset();
            tap(a);
            assertTrue(await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        }
        // This third wrong password, with the unknown-phone attempt not counted, shows a
        // CustomDialog instead of a toast.
        tap(a);
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof com.support.libs.widgets.CustomDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("找回密码？"));
        // The positive button's handling runs on the next main-looper turn, so the looper is idled
        // before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent recover = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), recover.getComponent().getClassName());
        // Recovery means RegisterActivity started with the extra type set to 1.
        assertEquals(1, recover.getIntExtra("type", 0));
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void loginRoutesByProfileAndCaller() throws Exception {
        // The account is made through the API directly, so it has no profile. The code comes from
        // the stub server's record of the last code sent to this phone, and the password goes
        // through StringUtils.encrypt first.
        backend.call("verification_code/send", "phone", "13800000004", "type", "1", "userType", "1");
        backend.call("user/register", "phone", "13800000004", "code", stubserver.StubServer.lastCode("13800000004"),
                "password", com.support.libs.utils.StringUtils.encrypt("secret1"));
        LoginActivity a = login("13800000004", "secret1");
        tap(a);
        assertTrue(await(UserSession::isLoggedIn));
        Intent step2 = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), step2.getComponent().getClassName());
        // An account without a profile is routed to step 2 of registration and not to main.
        assertEquals(2, step2.getIntExtra("step", 0));

        backend.newUser("13800000005", "secret1");
        // With is_from_inside set, a successful login finishes the screen and reports result code
        // 10086 to its caller.
        LoginActivity inside = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("is_from_inside", true)).setup().get();
        ((EditText) inside.findViewById(R.id.login_phone)).setText("13800000005");
        ((EditText) inside.findViewById(R.id.login_password)).setText("secret1");
        tap(inside);
        assertTrue(await(inside::isFinishing));
        assertEquals(10086, shadowOf(inside).getResultCode());
    }
}
