/*
 * Saves new splash background details from the server. The updated_at in a successful reply's data
 * object is compared with the activity's splashUpdateTime. Only a different timestamp writes the
 * image URL, update time and expiry through Prefs.saveSplashBackground. Errors and any exception
 * are ignored.
 */
package com.valrara.chunyu.activity;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 持有SplashActivity引用的回调监听类
 * 
 */
class SplashBackgroundListener implements ResponseListener {
	
	final SplashActivity activity;
	
	SplashBackgroundListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onError(String error) {
	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> urlParams) {
		try {
            if (ApiClient.isSuccess(jsonObject)) {
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    long updatedAt = data.optLong("updated_at");
                    // This tests for inequality, not for greater-than, so any change replaces the
                    // saved record, even a move to an earlier time; a missing updated_at reads as
                    // 0.
                    if (activity.splashUpdateTime != updatedAt) {
                        String url = data.optString("value");
                        long expiredAt = data.optLong("expired_at");
                        // Both times are saved as decimal strings; for example 1234 becomes
                        // "1234".
                        Prefs.saveSplashBackground(activity, "splash.bg.image",
                                String.valueOf(updatedAt), String.valueOf(expiredAt), url);
                    }
                }
            }
        } catch (Exception e) {
        }
	}

}
