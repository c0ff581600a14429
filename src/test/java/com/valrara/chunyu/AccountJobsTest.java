/*
 * Robolectric tests that drive the real activities through their views against the stub server
 * behind the Backend rule. Each test types into fields and clicks. It then polls with
 * Backend.await until a toast, a page or a session state appears. Local checks, such as phone
 * format, password length and equal passwords, are asserted straight after the click with no
 * waiting, while server answers are awaited. Tests that need an existing account create it through
 * backend first.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.utils.StringUtils;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.RegisterActivity;
import com.valrara.chunyu.activity.ResetPasswordActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.fragment.RegisterPageFragment2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 6, 7 and 24: register, recover the password, change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Eleven digits. The seven-digit 1380000 below is the malformed case.
     */
    static final String PHONE = "13800001111";

    @Rule
    public Backend backend = new Backend();

    @Before
    public void loggedOut() {
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Types into an EditText or into the field of a ViewableTextView. */
    static void type(Activity a, int id, String text) {
        // A ViewableTextView id points at its wrapper, so its EditText is found through the inner
        // id et_input.
        View v = a.findViewById(id);
        ((EditText) (v instanceof EditText ? v : v.findViewById(R.id.et_input))).setText(text);
    }

    /** Asks for the SMS code on page 1 and waits for the countdown to start. */
    static Button requestCode(Activity a, String phone) {
        Button getCode = a.findViewById(R.id.btn_getcode);
        type(a, R.id.et_phone, phone);
        getCode.performClick();
        // The button turning disabled shows that the server accepted the request and the countdown
        // began.
        assertTrue(Backend.await(() -> !getCode.isEnabled()));
        return getCode;
    }

    /** Job 6: bad phone and wrong code refused; the code countdown runs out; register → page 2. */
    @Test
    public void registerReachesProfilePage() {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, R.id.et_phone, "1380000");
        a.findViewById(R.id.btn_getcode).performClick();
        // Read with no await, because the bad number is refused before any request is made.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        Button getCode = requestCode(a, PHONE);
        assertEquals("60秒后重发", getCode.getText().toString());
        // Idling 61 s of main-looper time runs the whole 60-second countdown without waiting in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        assertEquals("重新获取", getCode.getText().toString());

        type(a, R.id.et_code, "0000000");
        type(a, R.id.et_password, "secret1");
        a.findViewById(R.id.login_btn).performClick();
        assertTrue(Backend.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code must leave the user logged out.
        assertFalse(UserSession.isLoggedIn());

        // StubServer.lastCode reads the code issued for PHONE by the earlier request.
        type(a, R.id.et_code, StubServer.lastCode(PHONE));
        a.findViewById(R.id.login_btn).performClick();
        // Success shows as the fragment container switching to page 2.
        assertTrue(Backend.await(() -> a.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof RegisterPageFragment2));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("填写个人信息", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
    }

    /** Job 7: an unknown phone is refused; code + new password → done page → log in with it. */
    @Test
    public void recoverPasswordThenLogIn() throws Exception {
        backend.newUser(PHONE, "oldpass1");
        // The type extra 1 opens the same activity in its password-recovery mode, where an
        // unregistered number is refused.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        type(a, R.id.et_phone, "13900009999");
        a.findViewById(R.id.btn_getcode).performClick();
        assertTrue(Backend.await(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast())));

        // The helper types PHONE over the unknown number before asking again.
        requestCode(a, PHONE);
        type(a, R.id.et_code, StubServer.lastCode(PHONE));
        type(a, R.id.et_password, "newpass1");
        a.findViewById(R.id.login_btn).performClick();
        // findViewById may return null before the done page appears, so null is checked before
        // isShown.
        assertTrue(Backend.await(() -> a.findViewById(R.id.btn_go_login) != null
                && a.findViewById(R.id.btn_go_login).isShown()));
        a.findViewById(R.id.btn_go_login).performClick();
        assertTrue(a.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, PHONE);
        type(login, R.id.login_password, "newpass1");
        login.findViewById(R.id.login_btn).performClick();
        // Logging in with the new password must set the session and start MainActivity.
        assertTrue(Backend.await(UserSession::isLoggedIn));
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 24: short or equal passwords and a wrong old one are refused; then changed and logged out. */
    @Test
    public void changePasswordLogsOut() throws Exception {
        backend.loggedIn(PHONE, "pass123");
        ResetPasswordActivity r = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        View next = r.findViewById(R.id.btn_next);
        type(r, R.id.et_old_password, "pass123");
        type(r, R.id.et_password, "pass1");
        // A five-character password keeps next disabled; seven characters enable it, as the next
        // click shows.
        assertFalse(next.isEnabled());
        type(r, R.id.et_password, "pass123");
        next.performClick();
        // The same old and new password is refused locally, before any request.
        assertEquals("新密码不能与旧密码相同", ShadowToast.getTextOfLatestToast());

        type(r, R.id.et_old_password, "wrong12");
        type(r, R.id.et_password, "newpass9");
        next.performClick();
        assertTrue(Backend.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong old password leaves the session in place.
        assertTrue(UserSession.isLoggedIn());

        type(r, R.id.et_old_password, "pass123");
        next.performClick();
        assertTrue(Backend.await(() -> !UserSession.isLoggedIn()));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Checks the server side directly: a login call with the new password, encrypted with
        // StringUtils.encrypt, must return result code "0".
        assertEquals("0", backend.call("user/login", "phone", PHONE, "password", StringUtils.encrypt("newpass9"))
                .getJSONObject("result").getString("code"));
    }
}
