/*
 * Handles the reply of the password reset request on the first register page: a success moves the
 * register flow to the next step, and a failure shows the server's message.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;

import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码回调：新密码已设置，进入下一步
 */
class FindPasswordResponseListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    FindPasswordResponseListener(RegisterPageFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            // This is the same step-1 call that RegisterResponseListener makes, except that no
            // session is saved here.
            fragment.callback.goToNextStep(1, fragment.params);
        } else {
            ToastUtils.show(ChunyuApp.instance, result.optJSONObject("result").optString("message"));
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
