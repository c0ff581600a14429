/*
 * Applies a successful profile save from PersonalActivity to its userInfo using the activity's
 * params map, then returns result code 10086 and closes the screen.
 */
package com.valrara.chunyu.activity;

import android.text.TextUtils;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.util.CommonUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 更新用户信息监听器
 *
 */
class PersonalProfileCallback implements ResponseListener {

    final PersonalActivity activity;

    PersonalProfileCallback(PersonalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        if (ApiClient.isSuccess(response)) {
            String age = activity.params.get("age");
            String sex = activity.params.get("sex");

            // With no userInfo the fields are skipped, but the result is still set and the screen
            // still closes.
            if(activity.userInfo != null){
                // age and sex change only when non-empty in params. head_image, card_id and
                // nick_name are copied even when absent.
                if (!TextUtils.isEmpty(age)) {
                    activity.userInfo.age = CommonUtils.convertAge(activity.params.get("age"));
                }
                if (!TextUtils.isEmpty(sex)) {
                    //性别
                    activity.userInfo.sex = CommonUtils.convertSex(activity.params.get("sex"));
                }
                //头像
                activity.userInfo.headImage = activity.params.get("head_image");
                //卡号
                activity.userInfo.cardId = activity.params.get("card_id");
                //昵称
                activity.userInfo.nickName = activity.params.get("nick_name");
            }

            // The caller receives 10086. A failed reply leaves the screen open.
            activity.setResult(10086);
            activity.finish();
        }
    }

    @Override
    public void onError(String message) {
    }
}
