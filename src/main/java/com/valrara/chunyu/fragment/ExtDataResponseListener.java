/*
 * Network callback for JoinStatusFragment: when ApiClient reports success and the response carries
 * an ext_data object, it sets the fragment's hint text to say 5 points were earned; errors are
 * ignored.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

class ExtDataResponseListener implements ResponseListener {
    final JoinStatusFragment fragment;

    ExtDataResponseListener(JoinStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result,
                           Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            // Both checks must pass, so a success without ext_data leaves the hint unchanged.
            if (fragment.hintText != null && null != result.optJSONObject("ext_data")) {
                fragment.hintText.setText("您已获得了5积分");
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
        
    }
}
