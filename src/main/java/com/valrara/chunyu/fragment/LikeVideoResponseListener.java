/*
 * Handles the reply of the like request on the video detail screen. On success it sets the
 * fragment's like state, records a guest's like in prefs under the video id, and updates the like
 * icon if the button still exists.
 */
package com.valrara.chunyu.fragment;

import android.text.TextUtils;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.prefs.Prefs;

import java.util.Map;

import org.json.JSONObject;

/**
 * 点赞接口的网络回调: takes the requested state and, for a guest, remembers the like on this device.
 */
class LikeVideoResponseListener implements ResponseListener {
    final VideoDetailFragment fragment;

    LikeVideoResponseListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            // The state is read from the params that were sent, not from the reply: "1" means
            // liked and any other value means unliked.
            fragment.likeState = "1".equals(params.get("state")) ? 1 : 0;
            if (TextUtils.isEmpty(UserSession.getToken())) {
                // For example, video_id 42 gives the pref key likeArticle42.
                Prefs.putBoolean(fragment.activity, "likeArticle" + params.get("video_id"), true);
            }
            // likeButton can be null once the view is gone, but likeState is still kept.
            if (fragment.likeButton != null) {
                fragment.likeButton.setImageResource(fragment.likeState == 0 ? R.drawable.icon_video_unlike : R.drawable.icon_video_like);
            }
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
