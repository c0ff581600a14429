/*
 * Handles the avatar upload of RegisterPageFragment2: a success shows the local file in avatarView
 * and stores the server url in the static avatarUrl, and a failure shows the error.
 */
package com.valrara.chunyu.fragment;

import com.bumptech.glide.Glide;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.UploadListener;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;

/**
 * 头像上传回调：显示本地图片并记下服务器地址
 */
class UploadResponseListener implements UploadListener {

    final RegisterPageFragment2 fragment;

    UploadResponseListener(RegisterPageFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String url, String filePath) {
        try {
            // With no avatarView, the url is not stored either.
            if (fragment.avatarView != null) {
                // The local file is shown instead of the uploaded url, so nothing has to be
                // downloaded.
                Glide.with(fragment).load(filePath).placeholder(R.drawable.default_header).dontAnimate().into(fragment.avatarView);
                // avatarUrl is static, so it outlives this fragment instance.
                RegisterPageFragment2.avatarUrl = url;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(String error, String filePath) {
        ToastUtils.show(ChunyuApp.instance, "上传失败：" + error);
    }
}
