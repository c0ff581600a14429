/*
 * Sends POST requests to the server on a shared pool of daemon threads and hands the parsed JSON
 * reply back on the main thread. request and upload build a form or multipart body, open()
 * prepares the connection and routes it through url(), and send() writes the body and parses the
 * reply. One static progress dialog is shared by every request that asks for it: it is shown
 * before the work is queued and dismissed when the answer is delivered. isSuccess reads the
 * result.code field that callers use to judge replies.
 */
package com.valrara.chunyu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.support.libs.volley.callback.ResponseListener;
import com.support.libs.volley.listener.UploadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * HTTP calls to the app's server. Each call runs on a background thread and answers its listener
 * on the main thread, with the request's own params as the second argument.
 */
public class ApiClient {

    /**
     * Idle threads are reused and new ones are made as needed. Daemon threads do not keep the
     * process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ApiClient");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Shared by all requests and only touched on the main thread, through runOnMain.
     */
    private static ProgressDialog loadingDialog;

    public static void post(Context context, String url, Map<String, String> params, ResponseListener listener, boolean showLoading) {
        request(context, url, params, listener, showLoading);
    }

    /**
     * Same as post: request always sends a POST with a form body, whichever method name is used.
     */
    public static void get(Context context, String url, Map<String, String> params, ResponseListener listener, boolean showLoading) {
        request(context, url, params, listener, showLoading);
    }

    /**
     * Posts params form-urlencoded; showLoading shows the loading dialog until the answer.
     */
    public static void request(final Context context, final String url, final Map<String, String> params,
                               final ResponseListener listener, final boolean showLoading) {
        // Showing is posted before the work is queued, so on the main looper it runs before the
        // dismiss posted at the end.
        if (showLoading) {
            runOnMain(() -> showLoading(context));
        }
        executor.execute(() -> {
            JSONObject json = null;
            String error = null;
            try {
                StringBuilder body = new StringBuilder();
                // Entries with null values are dropped. For example, {a:"1", b:null, c:"x y"}
                // gives "a=1&c=x+y". A null params map throws here and reaches onError.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (entry.getValue() == null) {
                        continue;
                    }
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                HttpURLConnection conn = open(url);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                json = send(conn, body.toString().getBytes("UTF-8"));
            } catch (Exception e) {
                error = e.toString();
            }
            final JSONObject reply = json;
            final String message = error;
            runOnMain(() -> {
                // One dialog serves all requests, so the first answer to arrive closes it.
                if (showLoading) {
                    dismissLoading();
                }
                // A parsed reply goes to onSuccess even when its result.code marks a failure.
                // Callers check isSuccess themselves.
                if (reply != null) {
                    listener.onSuccess(reply, params);
                } else {
                    listener.onError(message);
                }
            });
        });
    }

    /**
     * Sends the file as multipart form data with token and type; the server's reply holds the
     * file's URL in data.url.
     */
    public static void upload(Context context, final String url, final String token, final String type,
                              final String filePath, final UploadListener listener) {
        executor.execute(() -> {
            String serverUrl = null;
            String error;
            try {
                // The clock suffix varies the boundary from call to call, and the boundary must
                // not occur inside any part.
                String boundary = "----ChunyuBoundary" + System.currentTimeMillis();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                // A null token is sent as an empty part. A null type throws here and is reported
                // through onFailure.
                writePart(body, boundary, "token", null, token == null ? new byte[0] : token.getBytes("UTF-8"));
                writePart(body, boundary, "type", null, type.getBytes("UTF-8"));
                File file = new File(filePath);
                // The whole file is read into memory before anything is sent.
                try (InputStream in = new FileInputStream(file)) {
                    writePart(body, boundary, "file", file.getName(), readAll(in));
                }
                // The closing delimiter "--boundary--" ends the multipart body.
                body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                HttpURLConnection conn = open(url);
                conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                JSONObject json = send(conn, body.toByteArray());
                JSONObject data = json.optJSONObject("data");
                JSONObject result = json.optJSONObject("result");
                // A URL is taken only when code is "0" and data exists. A missing or empty
                // data.url still leads to onFailure below.
                if (isSuccess(json) && data != null) {
                    serverUrl = data.optString("url");
                }
                // Keeps the server's message for onFailure, or "" when there is no result object.
                // It is ignored when a URL was found.
                error = result == null ? "" : result.optString("message");
            } catch (Exception e) {
                error = e.toString();
            }
            final String result = serverUrl;
            final String message = error;
            runOnMain(() -> {
                if (!TextUtils.isEmpty(result)) {
                    listener.onSuccess(result, filePath);
                } else {
                    listener.onFailure(message, filePath);
                }
            });
        });
    }

    /**
     * True when result.code is "0".
     */
    public static boolean isSuccess(JSONObject json) {
        // A null reply, or one without a result object, counts as failure. optString turns a
        // numeric 0 into "0", so both forms match.
        JSONObject result = json == null ? null : json.optJSONObject("result");
        return result != null && "0".equals(result.optString("code"));
    }

    /**
     * Replaces scheme and host of the URL with the Java system property chunyu.server when it is set.
     */
    public static String url(String url) {
        String server = System.getProperty("chunyu.server");
        int hostStart = url.indexOf("://");
        if (TextUtils.isEmpty(server) || hostStart < 0) {
            return url;
        }
        int pathStart = url.indexOf('/', hostStart + 3);
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        // A URL with no path after the host maps to the server alone.
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * Shows the modal loading dialog on an activity that is not finishing.
     */
    public static void showLoading(Context context) {
        // Skipped while a dialog is already showing, for a non-Activity context, and for a
        // finishing activity, since the dialog needs a live activity window.
        if ((loadingDialog != null && loadingDialog.isShowing()) || !(context instanceof Activity)
                || ((Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage("加载中...");
        loadingDialog.show();
    }

    public static void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            // The dialog's activity is gone already.
        }
        // Cleared even when dismiss threw, so the next showLoading builds a fresh dialog.
        loadingDialog = null;
    }

    private static void runOnMain(Runnable runnable) {
        // Always posts, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static HttpURLConnection open(String url) throws IOException {
        // Passing through url() applies the chunyu.server override. Every request is a POST with a
        // body, with a 15 s connect timeout and a 30 s read timeout.
        HttpURLConnection conn = (HttpURLConnection) new URL(url(url)).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        return conn;
    }

    /**
     * Writes the whole body, then reads the whole reply as UTF-8 JSON. An HTTP error status makes
     * getInputStream throw, so callers see an exception instead of a reply.
     */
    private static JSONObject send(HttpURLConnection conn, byte[] body) throws Exception {
        try {
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = conn.getInputStream()) {
                return new JSONObject(new String(readAll(in), "UTF-8"));
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void writePart(ByteArrayOutputStream body, String boundary, String name, String fileName, byte[] content)
            throws IOException {
        // Each part is "--boundary", a Content-Disposition with the name, a blank line, the
        // content, then CRLF. File parts also get a filename and an octet-stream type.
        String header = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (fileName == null ? "" : "; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream")
                + "\r\n\r\n";
        body.write(header.getBytes("UTF-8"));
        body.write(content);
        body.write("\r\n".getBytes("UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 at end of stream. Only the n bytes actually read from each 8 KB chunk
        // are copied.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
