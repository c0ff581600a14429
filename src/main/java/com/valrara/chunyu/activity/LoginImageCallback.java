/*
 * Stores the activity banner image URL from the reply in prefs, for LoginActivity's banner
 * request.
 */
package com.valrara.chunyu.activity;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取活动banner图监听器
 */
class LoginImageCallback implements ResponseListener {
    final LoginActivity activity;
    LoginImageCallback(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String imgUrl = data.optString("value");
                // Saved whenever the call succeeds with a data object. A missing value key still
                // overwrites any earlier URL with optString's default.
                Prefs.putString(ChunyuApp.instance, "key_pref_activity_img", imgUrl);
            }
        }
    }

    @Override
    public void onError(String message) {

    }
}
