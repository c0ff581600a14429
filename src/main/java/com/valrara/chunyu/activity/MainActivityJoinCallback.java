/*
 * Handles the join-activity query for MainActivity. When the reply carries a non-empty
 * activity_id, it shows a NoticeDialog whose close leads to JoinActivity.
 */
package com.valrara.chunyu.activity;

import android.text.TextUtils;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.widget.NoticeDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 加入活动监听器
 */

class MainActivityJoinCallback implements ResponseListener {
    final MainActivity activity;

    MainActivityJoinCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                String activityId = data.optString("activity_id");
                if(!TextUtils.isEmpty(activityId)){
                    // The callback itself is passed to MainJoinDialogListener, which reaches the
                    // activity through it.
                    new NoticeDialog(activity, new MainJoinDialogListener(this)).show();
                }
            }
        }
    }

    @Override
    public void onError(String message) {

    }
}
