/*
 * Handles the reply of the register request on the first register page: a success stores the
 * session from the reply and moves the flow to step 1, and a failure shows the server's message.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.data.UserSession;

import java.util.Map;

import org.json.JSONObject;

/**
 * 注册回调：成功后保存会话（第二页提交资料要用 token），进入下一步
 */
class RegisterResponseListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    RegisterResponseListener(RegisterPageFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            UserSession.saveSession(ChunyuApp.instance, result);
            // The step and params are the same as in FindPasswordResponseListener; only this path
            // saves a session first.
            fragment.callback.goToNextStep(1, fragment.params);
        } else {
            // The message is read from the reply's result object.
            ToastUtils.show(ChunyuApp.instance, result.optJSONObject("result").optString("message"));
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
