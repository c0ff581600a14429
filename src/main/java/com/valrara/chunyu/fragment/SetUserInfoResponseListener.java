/*
 * Handles the reply of the profile request on the second register page. On success it copies the
 * submitted values from the request params into the session's UserInfo and starts MainActivity as
 * a new task. On failure it shows the server's message.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.text.TextUtils;

import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.model.UserInfo;
import com.valrara.chunyu.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 提交个人资料回调：成功后更新会话用户并进入主页
 */
class SetUserInfoResponseListener implements ResponseListener {

    final RegisterPageFragment2 fragment;

    SetUserInfoResponseListener(RegisterPageFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResponse(JSONObject result, Map<String, String> params) {
        if (ApiClient.isSuccess(result)) {
            // The user info is updated from the params that were sent, not from the reply.
            UserInfo userInfo = UserSession.getUserInfo();
            userInfo.nickName = params.get("nick_name");
            // The nickname and card id are always assigned, and become null if the params lack
            // them.
            userInfo.cardId = params.get("card_id");
            // Sex and avatar are sent only when chosen, so the previous values stay otherwise.
            if (!TextUtils.isEmpty(params.get("sex"))) {
                userInfo.sex = CommonUtils.convertSex(params.get("sex"));
            }
            if (!TextUtils.isEmpty(params.get("head_image"))) {
                userInfo.headImage = params.get("head_image");
            }
            // The login and register screens below are cleared, so Back leaves the app from the main screen.
            Intent intent = new Intent(fragment.activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragment.startActivity(intent);
        } else {
            // The message is read from the reply's result object.
            ToastUtils.show(ChunyuApp.instance, result.optJSONObject("result").optString("message"));
        }
    }

    @Override
    public void onError(String errorMsg) {
    }
}
