/*
 * Handles the reply to a question submitted from PublicQuestionActivity. A reply that ApiClient
 * judges successful toasts success and closes the activity; any other reply toasts failure and
 * leaves the form open.
 */
package com.valrara.chunyu.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 持有PublicQuestionActivity引用的回调监听类
 * 
 */
class PublicQuestionSubmitListener implements ResponseListener {
	
	final PublicQuestionActivity activity;
	
	PublicQuestionSubmitListener(PublicQuestionActivity activity) {
		this.activity = activity;
	}

	/**
	 * Errors show nothing, and the activity stays open.
	 */
	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> params) {
		if (ApiClient.isSuccess(jsonObject)) {
			ToastUtils.show(activity, "提交成功");
            activity.finish();
		} else {
			ToastUtils.show(activity, "提交失败");
		}
	}

}
