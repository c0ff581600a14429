package com.valrara.chunyu.fragment;

import com.support.libs.volley.listener.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

class PointTaskResponseListener implements ResponseListener {
    final PointTaskFragment fragment;

    PointTaskResponseListener(PointTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result,
                           Map<String, String> params) {
        JSONObject status = result == null ? null : result.optJSONObject("result");
        if (status != null && "OK".equalsIgnoreCase(status.optString("status"))) {
            fragment.refresh();
        }
    }

    @Override
    public void onError(String errorMsg) {
        
    }
}
