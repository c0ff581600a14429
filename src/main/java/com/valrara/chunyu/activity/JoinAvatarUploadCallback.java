package com.valrara.chunyu.activity;

import com.bumptech.glide.Glide;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.UploadListener;
import com.valrara.chunyu.R;

/**
 * 头像更换监听器
 *
 */
class JoinAvatarUploadCallback implements UploadListener {

    final JoinInfoActivity activity;

    JoinAvatarUploadCallback(JoinInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String serverUrl, String localPath) {
        try {
            // If headerImage is null, neither the preview nor headUrl changes. The local image is
            // displayed, while serverUrl is kept in headUrl, which is saved on a successful join.
            if (activity.headerImage != null) {
                Glide.with(activity)
                        .load(localPath)
                        .placeholder(R.drawable.default_header)
                        .dontAnimate()
                        .into(activity.headerImage);

                activity.headUrl = serverUrl;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(String message, String localPath) {
        // Failure shows the server message and leaves headUrl unchanged.
        ToastUtils.show(activity, "上传失败：" + message);
    }

}
