/*
 * Applies a successful profile update from JoinInfoActivity to the UserInfo that UserSession
 * returns. It uses the same params map that was sent, then sets a per-user flag that the avatar
 * changed.
 */
package com.valrara.chunyu.activity;

import android.text.TextUtils;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.model.UserInfo;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户监听器
 *
 */
class JoinProfileCallback implements ResponseListener {

    final JoinInfoActivity activity;
    /**
     * The request parameters. The new values are taken from here, not from the reply.
     */
    final Map<String, String> params;

    JoinProfileCallback(JoinInfoActivity activity, Map<String, String> params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
            UserInfo userInfo = UserSession.getUserInfo();
            String age = params.get("age");
            String sex = params.get("sex");
            // age and sex are overwritten only when non-empty, after conversion by CommonUtils.
            // head_image, card_id and nick_name are always assigned, so a missing key can leave
            // null.
            if (!TextUtils.isEmpty(age)) {
                userInfo.age = CommonUtils.convertAge(params.get("age"));
            }
            if (!TextUtils.isEmpty(sex)) {
                //性别
                userInfo.sex = CommonUtils.convertSex(params.get("sex"));
            }
            //头像
            userInfo.headImage = params.get("head_image");
            //卡号
            userInfo.cardId = params.get("card_id");
            //昵称
            userInfo.nickName = params.get("nick_name");

            // The key is prefixed with the user id. MainPagerAdapter clears this flag and
            // refreshes PersonFragment when that page next becomes current.
            Prefs.putBoolean(ChunyuApp.instance, UserSession.getUserId() + "key_pref_is_upload_head", true);
        }
    }

    @Override
    public void onError(String message) {
    }
}
