/*
 * Response listener tied to an ArticleDetailActivity. onSuccess checks the JSON reply with
 * ApiClient.isSuccess, and onError receives the failure message.
 */
package com.valrara.chunyu.activity;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * ArticleDetail详情监听器
 *
 */
class ArticleDetailCallback implements ResponseListener {
    final ArticleDetailActivity activity;
    ArticleDetailCallback(ArticleDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
        }
    }

    @Override
    public void onError(String message) {

    }
}
