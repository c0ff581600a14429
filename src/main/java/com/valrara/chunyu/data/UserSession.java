package com.valrara.chunyu.data;

import android.content.Context;
import android.text.TextUtils;

import com.support.libs.utils.StringUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.model.UserInfo;
import com.valrara.chunyu.prefs.Prefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.rong.imlib.RongIMClient;

/**
 * The logged-in user's session: token, IM token and user, kept in Prefs so it survives a restart.
 */
public class UserSession {

    /**
     * Answers of login (the first three) and of checkSession (the last three).
     */
    public interface Callback {
        default void onLoginResult(JSONObject response) {
        }

        default void onLoginStatus(String status, boolean success) {
        }

        default void onUserInfoTimeout() {
        }

        default void handleSessionResponse(JSONObject response) {
        }

        default void onSessionError(String error, boolean hasCache) {
        }

        default void onForcedLogout() {
        }
    }

    private static final String LOGIN_URL = "https://api.example/mei/api/v1/user/login";
    private static final String CHECK_SESSION_URL = "https://api.example/mei/api/v1/user/check_session";
    /** check_session code for a token replaced by a later login. */
    private static final String CODE_REPLACED = "7";

    private static Callback callback;
    private static String token;
    private static String imToken;
    private static UserInfo userInfo = new UserInfo();

    /**
     * Loads the stored session; ChunyuApp calls it at start-up.
     */
    public static void restore(Context context) {
        token = Prefs.getString(context, "prefs_token", null);
        imToken = Prefs.getString(context, "prefs_im_token", null);
        userInfo = parseUser(Prefs.getString(context, "prefs_user", null));
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    public static String getToken() {
        return token;
    }

    public static String getImToken() {
        return imToken;
    }

    /**
     * The user's id, "0" when logged out.
     */
    public static String getUserId() {
        return TextUtils.isEmpty(userInfo.userId) ? "0" : userInfo.userId;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(token);
    }

    /**
     * Logs in; on success keeps the session and the account and password for the login form. The
     * reply goes to onLoginResult, a transport failure to onUserInfoTimeout.
     */
    public static void login(final Context context, final String phone, final String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", StringUtils.encrypt(password));
        ApiClient.post(context, LOGIN_URL, params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, Map<String, String> requestParams) {
                if (ApiClient.isSuccess(response)) {
                    saveSession(context, response);
                    Prefs.putString(context, "prefs_account", phone);
                    Prefs.putString(context, "prefs_password", password);
                }
                if (callback != null) {
                    callback.onLoginResult(response);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onUserInfoTimeout();
                }
            }
        }, true);
    }

    /**
     * Checks the stored token with the server. Code "0" refreshes the user, a refused token drops the
     * session; a replaced token goes to onForcedLogout, every other reply to handleSessionResponse
     * and a transport failure to onSessionError.
     */
    public static void checkSession(final Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        ApiClient.post(context, CHECK_SESSION_URL, params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, Map<String, String> requestParams) {
                // A reply for a session dropped or replaced meanwhile leaves the current one alone.
                if (TextUtils.equals(requestParams.get("token"), token)) {
                    if (ApiClient.isSuccess(response)) {
                        store(context, response.optJSONObject("data"));
                    } else {
                        clearSession(context);
                    }
                }
                if (callback == null) {
                    return;
                }
                JSONObject result = response.optJSONObject("result");
                if (result != null && CODE_REPLACED.equals(result.optString("code"))) {
                    callback.onForcedLogout();
                } else {
                    callback.handleSessionResponse(response);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onSessionError(message, false);
                }
            }
        }, false);
    }

    /**
     * Keeps the session of a login or register reply ({data:{token, im_token, user}}) and connects
     * the IM client with its IM token.
     */
    public static void saveSession(Context context, JSONObject response) {
        store(context, response.optJSONObject("data"));
        if (!TextUtils.isEmpty(imToken)) {
            RongIMClient.connect(imToken);
        }
    }

    public static void logout(Context context) {
        clearSession(context);
    }

    /**
     * Drops the session from memory and Prefs.
     */
    public static void clearSession(Context context) {
        token = null;
        imToken = null;
        userInfo = new UserInfo();
        Prefs.putString(context, "prefs_token", null);
        Prefs.putString(context, "prefs_im_token", null);
        Prefs.putString(context, "prefs_user", null);
    }

    private static void store(Context context, JSONObject data) {
        if (data == null) {
            return;
        }
        JSONObject user = data.optJSONObject("user");
        token = data.optString("token");
        imToken = data.optString("im_token");
        userInfo = parseUser(user == null ? null : user.toString());
        Prefs.putString(context, "prefs_token", token);
        Prefs.putString(context, "prefs_im_token", imToken);
        Prefs.putString(context, "prefs_user", user == null ? null : user.toString());
    }

    private static UserInfo parseUser(String json) {
        UserInfo info = new UserInfo();
        if (json == null) {
            return info;
        }
        try {
            JSONObject user = new JSONObject(json);
            info.userId = user.optString("id");
            info.nickName = user.optString("nick_name");
            info.cardId = user.optString("card_id");
            info.headImage = user.optString("head_image");
            info.sex = user.optInt("sex");
            info.realName = user.optString("real_name");
        } catch (Exception e) {
            // A broken stored user reads as no user.
        }
        return info;
    }
}
