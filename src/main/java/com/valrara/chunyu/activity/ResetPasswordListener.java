/*
 * Handles the server reply to a password change from ResetPasswordActivity. On success it toasts,
 * logs the user out through UserSession and clears the logged-in flag in Prefs. On failure it
 * toasts the message from the reply's result object.
 */
package com.valrara.chunyu.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 持有ResetPasswordActivity引用的回调监听类
 * 
 */
class ResetPasswordListener implements ResponseListener {
	
	final ResetPasswordActivity activity;
	
	ResetPasswordListener(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	/**
	 * Request errors are ignored, so the user gets no feedback.
	 */
	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> params) {
		if (ApiClient.isSuccess(jsonObject)) {
			ToastUtils.show(activity, "修改成功");
			UserSession.logout(activity);
			Prefs.setLoggedIn(ChunyuApp.instance, false);
		} else {
			// The error text is read from result.message, not from the top level of the reply.
			JSONObject result = jsonObject.optJSONObject("result");
			String message = result.optString("message");
			// Uses the application instance, so the toast does not rely on the activity's context.
			ToastUtils.show(ChunyuApp.instance, message);
		}
	}

}
