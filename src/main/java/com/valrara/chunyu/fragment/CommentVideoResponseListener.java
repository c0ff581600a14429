/*
 * Handles the reply of the comment request on the video detail screen: a successful reply closes
 * the comment input and reloads the replies, while a failed reply or a network error changes
 * nothing.
 */
package com.valrara.chunyu.fragment;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 评论接口的网络回调: closes the input and reloads the replies from page 1.
 */
class CommentVideoResponseListener implements ResponseListener {
    final VideoDetailFragment fragment;

    CommentVideoResponseListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        // Nothing happens for a reply that is not a success.
        if (ApiClient.isSuccess(result)) {
            fragment.dismissInput();
            fragment.refresh();
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
