/*
 * Drives LoginActivity under Robolectric against the Backend rule. login builds the screen and can
 * fill the phone and password fields, and tap presses the login button. Each test then waits with
 * await, checks which activity is started next and reads UserSession. The first test also needs
 * state that survives clearSession, so that a fresh login screen comes up already filled in.
 * LoginRulesTest reuses login and tap.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.StartJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.data.UserSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 and 5: log in, browse as guest. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * setup() runs create, start and resume. With a null phone, neither field is touched, which
     * lets a test see what the screen prefilled. The password is written only when phone is
     * non-null.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (phone != null) {
            ((EditText) a.findViewById(R.id.login_phone)).setText(phone);
            ((EditText) a.findViewById(R.id.login_password)).setText(password);
        }
        return a;
    }

    static void tap(LoginActivity a) {
        a.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void loginOpensMainAndPrefillsTheNextLogin() throws Exception {
        backend.newUser("13800000002", "secret1");
        // With the five-character "short" the button stays disabled. Replacing it with the
        // seven-character "secret1" lets the tap go through.
        LoginActivity a = login("13800000002", "short");
        assertFalse(a.findViewById(R.id.login_btn).isEnabled());
        ((EditText) a.findViewById(R.id.login_password)).setText("secret1");
        tap(a);
        // Login answers asynchronously, so the test waits for the screen to finish before it reads
        // the started activity.
        assertTrue(await(a::isFinishing));
        assertEquals(MainActivity.class.getName(), next(a));
        assertEquals("小美", UserSession.getUserInfo().nickName);

        // The session is cleared, yet the next screen, built with nothing typed, must still show
        // the same phone.
        UserSession.clearSession(a);
        LoginActivity again = login(null, null);
        assertEquals("13800000002", ((EditText) again.findViewById(R.id.login_phone)).getText().toString());
        // This tap logs in with nothing typed, so the screen restores more than the phone alone.
        tap(again);
        assertTrue(await(UserSession::isLoggedIn));
        assertEquals(MainActivity.class.getName(), next(again));
    }

    @Test
    public void guestSkipsLoginToMain() throws Exception {
        // Starting logged in lets the assertion below show that browsing as a guest ends the
        // session.
        backend.loggedIn("13800000006", "secret1");
        LoginActivity a = login(null, null);
        // The guest link acts at once, so no await is needed before the checks.
        a.findViewById(R.id.title_right_text).performClick();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(MainActivity.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }
}
