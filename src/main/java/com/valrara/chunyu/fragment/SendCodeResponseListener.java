/*
 * Handles the reply of the send-code request on the first register page. A success marks the
 * countdown as running, disables the code button and starts the countdown task; a failure shows
 * the server's message.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发送验证码回调：成功后开始倒计时，失败提示服务器消息
 */
class SendCodeResponseListener implements ResponseListener {
    final RegisterPageFragment1 fragment;

    SendCodeResponseListener(RegisterPageFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            fragment.countingDown = true;
            fragment.getCodeButton.setEnabled(false);
            // post, not postDelayed, so the first count shows at once; CountdownRunnable then
            // reposts itself every second.
            fragment.handler.post(fragment.countdownTask);
        } else {
            ToastUtils.show(ChunyuApp.instance, result.optJSONObject("result").optString("message"));
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
