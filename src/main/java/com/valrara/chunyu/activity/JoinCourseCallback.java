/*
 * Fills JoinInfoActivity's course section from a store-course reply with the title, the formatted
 * class time and the store address. For type 1 it shows an online-course notice in place of the
 * time. Every failure is swallowed by the outer catch.
 */
package com.valrara.chunyu.activity;

import android.view.View;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Map;

import org.json.JSONObject;

/**
 * 课程监听器
 *
 */
class JoinCourseCallback implements ResponseListener {

    final JoinInfoActivity activity;

    JoinCourseCallback(JoinInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject response, Map<String, String> headers) {
        try {
            if (ApiClient.isSuccess(response)) {
                JSONObject data = response.optJSONObject("data");
                if (data != null) {
                    String format = "yyyy年MM月dd日 HH时mm分";
                    SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    // curriculum_time is read as epoch milliseconds and formatted down to the
                    // minute. getLong throws if the key is missing, so no view is updated.
                    String courseTime = dateFormat.format(data.getLong("curriculum_time"));
                    courseTime = activity.insertAmPm(courseTime);
                    String course = data.optString("course");
                    // type is required too, and a missing value aborts before any text is set.
                    int type = data.getInt("type");
                    String integral = data.optString("integral");
                    String address = data.optString("address");

                    activity.courseTitleText.setText(course);
                    // Selected is set first and cleared only for type 1. For example, type 2 shows
                    // the formatted time in the selected state and leaves the points row
                    // untouched.
                    activity.courseTimeText.setSelected(true);
                    if (type == 1) {
                        courseTime = "门店未开课，请参加线上课程";
                        activity.courseTimeText.setSelected(false);
                        activity.coursePointText.setVisibility(View.GONE);
                    }
                    activity.courseTimeText.setText(courseTime);
                    activity.courseStoreAddressText.setText("门店地址: " + address);

                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onError(String message) {
    }
}
