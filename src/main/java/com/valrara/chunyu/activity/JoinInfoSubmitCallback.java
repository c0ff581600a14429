/*
 * Handles a successful join-info submission. It sets the result for the caller, saves the uploaded
 * avatar URL, calls submitUserInfo, opens JoinActivity, shows a success toast and closes
 * JoinInfoActivity.
 */
package com.valrara.chunyu.activity;

import android.app.Activity;
import android.content.Intent;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 报名成功监听器
 */
class JoinInfoSubmitCallback implements ResponseListener {

    final JoinInfoActivity activity;

    JoinInfoSubmitCallback(JoinInfoActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        try {
            if (ApiClient.isSuccess(response)) {

                // RESULT_FIRST_USER tells the activity that started this screen that the
                // submission went through.
                activity.setResult(Activity.RESULT_FIRST_USER);

                // headUrl holds the server URL that JoinAvatarUploadCallback set after an upload,
                // and it is stored here under key_pref_head_url.
                Prefs.putString(ChunyuApp.instance, "key_pref_head_url", activity.headUrl);
                activity.submitUserInfo();
                activity.startActivity(new Intent(activity, JoinActivity.class));
                ToastUtils.show(activity, activity.getResources().getString(R.string.toast_join_info_success_text));
                activity.finish();
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onError(String message) {
    }
}
