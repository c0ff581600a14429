/*
 * Caches an image value for SplashActivity. When ApiClient reports success and the reply has a
 * data object, its value string is stored in Prefs under key_pref_activity_img. Errors and failed
 * replies leave the stored value as it was.
 */
package com.valrara.chunyu.activity;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 持有SplashActivity引用的回调监听类
 * 
 */
class SplashActivityImageListener implements ResponseListener {
	
	final SplashActivity activity;
	
	SplashActivityImageListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> urlParams) {
		if (ApiClient.isSuccess(jsonObject)) {
            JSONObject data = jsonObject.optJSONObject("data");
            if (data != null) {
                // A data object without value still overwrites the cached string with optString's
                // default.
                String value = data.optString("value");
                Prefs.putString(ChunyuApp.instance, "key_pref_activity_img", value);
            }
        }
	}

}
