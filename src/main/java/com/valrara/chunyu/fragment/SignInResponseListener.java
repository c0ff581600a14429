/*
 * On a response that ApiClient.isSuccess accepts, shows a SignInNoticeDialog and locks
 * JoinStatusFragment's code button as selected and disabled with signed-in text. It also sets the
 * hint to wait for results and clears canScan. Failed responses and errors change nothing.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.widget.SignInNoticeDialog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 签到网络回调
 */
class SignInResponseListener implements ResponseListener {

    /**
     * JoinStatusFragment对象的引用
     */
    final JoinStatusFragment fragment;

    SignInResponseListener(JoinStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result,
                           Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            new SignInNoticeDialog(fragment.activity).show();
            // The button and the hint are each updated only when present, while canScan is cleared
            // on every success.
            if (fragment.codeButton != null) {
                fragment.codeButton.setSelected(true);
                fragment.codeButton.setEnabled(false);
                fragment.codeButton.setText("您已经签到了");
            }
            if (fragment.hintText != null) {
                fragment.hintText.setText("请等待成绩公布");
            }
            fragment.canScan = false;
        }
    }

    @Override
    public void onError(String errorMsg) {
        
    }
}
