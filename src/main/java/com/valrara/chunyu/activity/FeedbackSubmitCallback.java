/*
 * Handles the server reply to a feedback submission from FeedbackActivity and tells the user
 * whether it was accepted.
 */
package com.valrara.chunyu.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交意见反馈监听器
 *
 */
class FeedbackSubmitCallback implements ResponseListener {

	final FeedbackActivity activity;

	FeedbackSubmitCallback(FeedbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response, Map<String, String> headers) {
		// Only a reply that ApiClient accepts closes the activity. Any other reply shows the
		// failure toast and keeps the screen open for another try.
		if (ApiClient.isSuccess(response)) {
			ToastUtils.show(activity, "提交成功");
			activity.finish();
		}else{
			ToastUtils.show(activity, "提交失败");
		}
	}

	@Override
	public void onError(String message) {

	}

}
