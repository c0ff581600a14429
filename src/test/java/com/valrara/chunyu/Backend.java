package com.valrara.chunyu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.support.libs.utils.StringUtils;
import com.sun.net.httpserver.HttpServer;
import com.valrara.chunyu.data.UserSession;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import stubserver.StubServer;

/**
 * Test support: the backend stand-in for each test, with the app pointed at it, and bounded waits
 * for the app's answers.
 */
public class Backend extends ExternalResource {
    public HttpServer server;

    @Override
    protected void before() throws Throwable {
        server = StubServer.start();
        System.setProperty("chunyu.server", base());
    }

    @Override
    protected void after() {
        try {
            settle(); // a request still in flight answers in its own test, not in the next one
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server.stop(0);
        System.clearProperty("chunyu.server");
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Waits (bounded) until the app has no request in flight, then runs the answers. */
    public static void settle() throws Exception {
        java.lang.reflect.Field field = ApiClient.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        await(() -> executor.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts form params (key, value, …) straight to the backend, as test setup. */
    public JSONObject call(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/mei/api/v1/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    /** Registers a user with a complete profile on the backend; returns the register reply. */
    public JSONObject newUser(String phone, String password) throws Exception {
        call("verification_code/send", "phone", phone, "type", "1", "userType", "1");
        JSONObject reply = call("user/register", "phone", phone, "code", StubServer.lastCode(phone),
                "password", StringUtils.encrypt(password), "device", "test", "platform", "2");
        call("user/set_user_info", "token", reply.getJSONObject("data").getString("token"),
                "nick_name", "小美", "card_id", "310101199001011234", "sex", "2");
        return reply;
    }

    /** Registers a user and logs in through the app's own session. */
    public void loggedIn(String phone, String password) throws Exception {
        newUser(phone, password);
        UserSession.login(ChunyuApp.instance, phone, password);
        await(UserSession::isLoggedIn);
    }
}
