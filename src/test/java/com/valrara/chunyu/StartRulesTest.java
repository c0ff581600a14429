/*
 * Checks where the splash sends a user once the first run is over, and how a kicked-offline flag
 * reaches the login screen. `route` builds the splash and waits for it to finish if a session
 * exists. It then runs three seconds of the splash's timers, asserts a single start of
 * LoginActivity, lets the second session check settle and returns that intent. The first test
 * walks four sessions that must each end at login: none, an unknown token, a freshly registered
 * account and an unreachable server. The second checks that the alert shows once.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.support.libs.utils.StringUtils;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.SplashActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.prefs.Prefs;

import io.rong.imlib.RongIMClient;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The splash's session routing after the first run, and the kicked-offline alert. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void notFirstRun() {
        // Without this flag the first-run timer would open the guide instead of the session
        // routing checked here.
        Prefs.putBoolean(ChunyuApp.instance, "pref_key_pref_first_run", false);
    }

    /** Runs the splash: its session answer first (clock held), then its timers; the screen it opens. */
    static Intent route() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a session, the splash first asks the server, so the wait lets that reply finish the
        // splash before the timers run.
        if (UserSession.isLoggedIn()) {
            await(splash::isFinishing);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A second queued start would mean that both the session reply and a timer opened a
        // screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Backend.settle(); // the splash's second session check answers too
        return next;
    }

    @Test
    public void splashSendsToLoginWithoutAUsableSession() throws Exception {
        route(); // no token

        // An unknown stored token is restored into memory; the check then shows the expired-login
        // toast and leaves the user logged out.
        Prefs.putString(ChunyuApp.instance, "prefs_token", "unknown");
        UserSession.restore(ChunyuApp.instance);
        route();
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(UserSession.isLoggedIn());

        backend.call("verification_code/send", "phone", "13800000021", "type", "1");
        // The reply from registering a new account is saved as the session; the splash still
        // routes to login and ends logged out.
        JSONObject noProfile = backend.call("user/register", "phone", "13800000021",
                "code", StubServer.lastCode("13800000021"), "password", StringUtils.encrypt("secret1"));
        UserSession.saveSession(ChunyuApp.instance, noProfile);
        route();
        assertFalse(UserSession.isLoggedIn());

        backend.loggedIn("13800000022", "secret1");
        // Nothing listens on port 1 of localhost, so the session check fails and route still
        // expects login.
        System.setProperty("chunyu.server", "http://127.0.0.1:1");
        route(); // server unreachable
    }

    @Test
    public void kickedOfflineUserSeesTheAlertOnTheNextForcedLogout() throws Exception {
        backend.loggedIn("13800000023", "secret1");
        backend.call("user/login", "phone", "13800000023", "password", StringUtils.encrypt("secret1"));
        // After a second login from outside, `kickOff` leaves the kicked-offline pref set, as the
        // next line checks.
        RongIMClient.kickOff();
        assertTrue(Prefs.isKickedOffline(ChunyuApp.instance));

        Intent login = route();
        // The login intent carries `show_dialog`, and routing has cleared the pref, so the alert
        // is shown on this login only.
        assertTrue(login.getBooleanExtra("show_dialog", false));
        assertFalse(Prefs.isKickedOffline(ChunyuApp.instance));
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的账号已在其他设备登录", shadowOf(alert).getMessage().toString());
    }
}
