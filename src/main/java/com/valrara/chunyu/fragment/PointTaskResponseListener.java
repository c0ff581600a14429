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
        if (result != null
                && "OK".equalsIgnoreCase(result.optJSONObject("result").optString("status"))) {
            fragment.refresh();
        }
    }

    @Override
    public void onError(String errorMsg) {
        
    }
}
