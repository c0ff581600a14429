/*
 * Exercises ApiClient's static entry points against the stub backend that the Backend rule starts
 * and points the chunyu.server property at. url is checked for its scheme-and-host rewrite, and
 * isSuccess for the result-code shapes it accepts. request, post and upload are checked for what
 * their listeners receive. Listener callbacks append to the shared answers list. Each test polls
 * the list's size through Backend.await, which idles the main looper, and clears it between the
 * success case and the failure case.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.support.libs.volley.callback.ResponseListener;
import com.support.libs.volley.listener.UploadListener;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ApiClient: the chunyu.server rewrite, isSuccess, the answers of request and upload. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientRulesTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Collects listener calls in arrival order; tests read it as pairs (response then params, or
     * URL then path), so the order of the adds inside each listener matters.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();

    @Test
    public void serverSettingReplacesSchemeAndHost() {
        // Four hosts times two schemes: each of the eight URLs keeps only its path and gets the
        // backend base in front of it.
        for (String host : new String[] {"api.example", "app.example", "app.service.example", "server.example"}) {
            for (String scheme : new String[] {"http", "https"}) {
                assertEquals(backend.base() + "/mei/api/v1/a/b.json",
                        ApiClient.url(scheme + "://" + host + "/mei/api/v1/a/b.json"));
            }
        }
        // A trailing slash on the property does not double the slash: base plus "/" plus "/x.apk"
        // still comes out as base + "/x.apk".
        System.setProperty("chunyu.server", backend.base() + "/");
        assertEquals(backend.base() + "/x.apk", ApiClient.url("http://server.example/x.apk"));
        // With the property cleared, the URL is returned exactly as given.
        System.clearProperty("chunyu.server");
        assertEquals("https://app.example/x", ApiClient.url("https://app.example/x"));
    }

    @Test
    public void successIsResultCodeZero() throws Exception {
        // The code may be a string or a number; "6", a response without a result object, and a
        // null response all count as failure.
        assertTrue(ApiClient.isSuccess(new JSONObject("{result:{code:'0'}}")));
        assertTrue(ApiClient.isSuccess(new JSONObject("{result:{code:0}}")));
        assertFalse(ApiClient.isSuccess(new JSONObject("{result:{code:'6'}}")));
        assertFalse(ApiClient.isSuccess(new JSONObject("{data:{}}")));
        assertFalse(ApiClient.isSuccess(null));
    }

    @Test
    public void requestAnswersWithItsOwnParamsOrTheTransportError() throws Exception {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, Map<String, String> params) {
                answers.add(response);
                answers.add(params);
            }

            @Override
            public void onError(String message) {
                answers.add("error " + message);
            }
        };
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("size", "2");
        // url() rewrites the api.example host to the backend, so this request reaches the stub's
        // forum list.
        ApiClient.request(ChunyuApp.instance, "https://api.example/mei/api/v1/forum/list_forum.json", params, listener, false);
        assertTrue(Backend.await(() -> answers.size() == 2));
        assertTrue(ApiClient.isSuccess((JSONObject) answers.get(0)));
        // For page 1 with size 2 the stub answers two rows.
        assertEquals(2, ((JSONObject) answers.get(0)).getJSONObject("data").getJSONArray("rows").length());
        // The listener gets back the very map that was sent, not an equal copy.
        assertSame(params, answers.get(1));

        answers.clear();
        // Binding port 0 picks a free port, and closing the socket at once leaves that port with
        // nothing listening, so the post below fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("chunyu.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        // post with plain http and no .json suffix also goes through the rewrite, here to the dead
        // port.
        ApiClient.post(ChunyuApp.instance, "http://api.example/mei/api/v1/forum/list_forum", params, listener, false);
        assertTrue(Backend.await(() -> answers.size() == 1));
        // onError's message begins with a java.net class name, and only that single error entry
        // arrives.
        assertTrue(((String) answers.get(0)).startsWith("error java.net."));
    }

    @Test
    public void uploadAnswersWithTheFileUrlOrTheFailure() throws Exception {
        UploadListener listener = new UploadListener() {
            @Override
            public void onSuccess(String serverUrl, String localPath) {
                answers.add(serverUrl);
                answers.add(localPath);
            }

            @Override
            public void onFailure(String message, String localPath) {
                answers.add("failure " + message);
                answers.add(localPath);
            }
        };
        // The bytes end in 0xff, outside the ASCII range; the round-trip check below compares them
        // byte for byte.
        File file = new File(ChunyuApp.instance.getCacheDir(), "head.jpg");
        byte[] bytes = {1, 2, 3, 4, (byte) 0xff};
        Files.write(file.toPath(), bytes);
        // The upload needs a token, taken from the register reply of a freshly created user.
        String token = backend.newUser("13800000003", "secret3").getJSONObject("data").getString("token");
        String url = "http://api.example/mei/api/v1/file/upload";
        ApiClient.upload(ChunyuApp.instance, url, token, "1", file.getPath(), listener);
        assertTrue(Backend.await(() -> answers.size() == 2));
        assertEquals(file.getPath(), answers.get(1));
        // onSuccess gives a URL on the backend host; reading it back must yield exactly the bytes
        // that were written.
        assertTrue(((String) answers.get(0)).startsWith(backend.base() + "/"));
        try (InputStream in = new URL((String) answers.get(0)).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }

        answers.clear();
        // With a null token, onFailure reports the login-required message and still receives a
        // non-null local path.
        ApiClient.upload(ChunyuApp.instance, url, null, "1", file.getPath(), listener);
        assertTrue(Backend.await(() -> answers.size() == 2));
        assertEquals("failure 请先登录", answers.get(0));
        assertNotNull(answers.get(1));
    }
}
