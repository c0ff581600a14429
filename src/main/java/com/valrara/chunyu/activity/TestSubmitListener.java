/*
 * Handles the reply to an answer submission. A transport error or the server's result.message is
 * shown as a toast, and only a reply whose result.code is "0" closes the activity.
 */
package com.valrara.chunyu.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 持有TestActivity引用的答案提交回调：提示服务器的消息，成功则结束答题
 */
class TestSubmitListener implements ResponseListener {

	final TestActivity activity;

	TestSubmitListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String error) {
		ToastUtils.show(activity, error);
	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> params) {
		ToastUtils.show(activity, jsonObject.optJSONObject("result").optString("message"));
		if (ApiClient.isSuccess(jsonObject)) {
			activity.finish();
		}
	}

}
