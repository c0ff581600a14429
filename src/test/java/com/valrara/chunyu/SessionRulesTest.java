/*
 * Checks how `UserSession.checkSession` maps server replies onto its Callback, and how `restore`
 * rebuilds a session from stored prefs. The recorder appends one short tag per callback to a
 * shared list. `check` clears that list, installs the recorder, starts a session check and returns
 * the first tag that arrives. The tests compare those tags, together with `isLoggedIn` and the
 * getters, against the expected outcome.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.support.libs.utils.StringUtils;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.model.UserInfo;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UserSession: check_session codes to Callback methods, and the stored session across a restart. */
@RunWith(RobolectricTestRunner.class)
public class SessionRulesTest {
    @Rule
    public Backend backend = new Backend();

    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Each callback reduces its input to a tag: the result code for a handled reply, the hasCache
     * flag for an error, and a fixed word for a forced logout.
     */
    private final UserSession.Callback recorder = new UserSession.Callback() {
        @Override
        public void handleSessionResponse(JSONObject response) {
            calls.add("handle " + response.optJSONObject("result").optString("code"));
        }

        @Override
        public void onSessionError(String error, boolean hasCache) {
            calls.add("error " + hasCache);
        }

        @Override
        public void onForcedLogout() {
            calls.add("forced");
        }
    };

    private String check() {
        calls.clear();
        UserSession.setCallback(recorder);
        UserSession.checkSession(ChunyuApp.instance);
        // If no callback arrives in time, `calls.get(0)` throws IndexOutOfBoundsException and the
        // test fails there.
        Backend.await(() -> !calls.isEmpty());
        return calls.get(0);
    }

    @Test
    public void checkSessionRoutesEachCodeToItsCallback() throws Exception {
        backend.loggedIn("13800000001", "secret1");
        assertEquals("handle 0", check());
        assertTrue(UserSession.isLoggedIn());

        // After a second login of the same account made directly against the server, the app's
        // next check comes back as a forced logout and clears the session.
        backend.call("user/login", "phone", "13800000001", "password", StringUtils.encrypt("secret1"));
        assertEquals("forced", check());
        assertFalse(UserSession.isLoggedIn());
        // With the session cleared, the following check is handled as a normal reply carrying code
        // 6.
        assertEquals("handle 6", check());

        // Binding port 0 picks a free port, and closing it leaves nothing listening there, so the
        // check fails to connect and reports an error without cached data.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("chunyu.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        assertEquals("error false", check());
    }

    @Test
    public void storedSessionSurvivesARestart() throws Exception {
        backend.loggedIn("13800000002", "secret2");
        String token = UserSession.getToken();
        String userId = UserSession.getUserId();
        // A new process starts with nothing in memory but the stored prefs.
        for (String name : new String[] {"token", "imToken", "userInfo"}) {
            Field f = UserSession.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, name.equals("userInfo") ? new UserInfo() : null);
        }
        UserSession.restore(ChunyuApp.instance);
        assertEquals(token, UserSession.getToken());
        assertFalse(UserSession.getImToken().isEmpty());
        assertEquals(userId, UserSession.getUserId());
        assertEquals("小美", UserSession.getUserInfo().nickName);
        assertEquals(2, UserSession.getUserInfo().sex);
        // The restored token is still accepted when the server is asked.
        assertEquals("handle 0", check());
    }
}
