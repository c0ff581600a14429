/*
 * Handles the update-check reply for VersionDownloadActivity. It either reports that the app is
 * current and finishes, or copies the version, URL, description and force flag into the activity
 * and calls checkUpdate.
 */
package com.valrara.chunyu.activity;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;

import java.util.Map;

import org.json.JSONObject;

/**
 * 检查更新监听器
 */
class VersionCheckCallback implements ResponseListener {

	final VersionDownloadActivity activity;

	VersionCheckCallback(VersionDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(JSONObject response, Map<String, String> headers) {
		try {
			if (response != null) {
				JSONObject jRet = response.optJSONObject("result");
				// A result code other than "0" shows the up-to-date toast but does not finish the
				// activity.
				if ("0".equals(jRet.optString("code"))) {
					JSONObject version = response.optJSONObject("data");
					if (version == null) {
						// 当前已经是最新版本应用app结束activity
						if (!activity.forceUpdate) {
							ToastUtils.show(activity, "已经是最新版本啦！");
						}
						activity.finish();
					} else {
						activity.latestVersion = version.optString("version");
						activity.downloadUrl = version.optString("url");
						activity.message = version.optString("description");
						// exitable is true only when force_upgrade is 1, and
						// VersionDialogClickListener reads it together with forceUpdate.
						activity.exitable = version.optInt("force_upgrade") == 1;
						activity.checkUpdate();
					}
				} else {
					ToastUtils.show(activity, "已经是最新版本啦！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(String message) {
		ToastUtils.show(activity, "获取版本信息失败！");
		activity.finish();
	}
}
