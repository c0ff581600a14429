/*
 * Network callback for PointTaskFragment that calls refresh only when the response's result object
 * has status OK, compared ignoring case. A null response, a missing result, another status, or any
 * error leaves the fragment unchanged.
 */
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
        JSONObject resultObject = result == null ? null : result.optJSONObject("result");
        if (resultObject != null && "OK".equalsIgnoreCase(resultObject.optString("status"))) {
            fragment.refresh();
        }
    }

    @Override
    public void onError(String errorMsg) {
        
    }
}
