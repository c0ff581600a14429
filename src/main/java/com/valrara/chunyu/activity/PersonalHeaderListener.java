/*
 * Handles the result of an avatar upload for PersonalActivity. On success it shows the uploaded
 * local file in the avatar view and stores the returned URL in headUrl; on failure it toasts the
 * error.
 */
package com.valrara.chunyu.activity;

import com.bumptech.glide.Glide;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.UploadListener;
import com.valrara.chunyu.R;

/**
 * 持有PersonalActivity引用的文件上传回调类
 * 
 */
class PersonalHeaderListener implements UploadListener {
	
	final PersonalActivity activity;
	
	PersonalHeaderListener(PersonalActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String url, String filePath) {
		try {
			// When the avatar view is null, headUrl also keeps its previous value.
			if (activity.avatarImage != null) {
				// Loads the local filePath, not the url, so the image does not have to be
				// downloaded again.
				Glide.with(activity).load(filePath).placeholder(R.drawable.default_header).dontAnimate().into(activity.avatarImage);
				activity.headUrl = url;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onFailure(String error, String filePath) {
		ToastUtils.show(activity, "上传失败：" + error);
	}

}
