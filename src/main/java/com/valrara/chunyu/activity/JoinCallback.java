/*
 * Handles the join-status reply for JoinActivity. On success it hides the empty view and switches
 * to one of two fragments, passing the whole data object as a JSON string.
 */
package com.valrara.chunyu.activity;

import android.text.TextUtils;
import android.view.View;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 加入监听器
 *
 */
class JoinCallback implements ResponseListener {

    final JoinActivity activity;

    JoinCallback(JoinActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String joinActivity = data.optString("join_activity");
                if (activity.emptyView != null) {
                    activity.emptyView.setVisibility(View.GONE);
                }
                // A join_activity value of "0" selects fragment 0. Any other value, including a
                // missing key, selects fragment 1.
                if (TextUtils.equals("0", joinActivity)) {
                    activity.switchFragment(0, data.toString());
                } else {
                    activity.switchFragment(1, data.toString());
                }
            }
        }
    }

    @Override
    public void onError(String message) {

    }

}
