/*
 * Shows a user's registration for an offline course and the actions open to them. initViews finds
 * the views and then calls bindCourseData. That method parses the join_status JSON, fills the
 * course, store and customer views, and picks the state of the code button, hint, video block and
 * ranking button. The code button opens CaptureActivity for result 100 only when canScan was set;
 * onActivityResult sends a matching scan to the scan endpoint. The video thumbnail opens
 * VideoPlayDialog, whose reported watch time goes to the watch_video endpoint. The ranking button
 * opens JoinRankingActivity with the avatar URL and the name and store text now shown.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.ToastUtils;
import com.support.libs.volley.listener.OnResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.JoinRankingActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.widget.VideoPlayDialog;
import com.valrara.chunyu.zxing.activity.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinStatusFragment extends BaseFragment {
    Button codeButton;
    private Button rankingButton;
    private LinearLayout videoLayout;
    /**
     * Created with the fragment; it receives the reply to every scan request from requestScanCode.
     */
    private OnResponseListener scanResponse = new SignInResponseListener(
            this);
    /**
     * Set to true only by the final fallback branch of bindCourseData; onClick ignores the code
     * button while it is false.
     */
    boolean canScan;
    private TextView nameText;
    private TextView storeText;
    TextView hintText;
    /**
     * videoPath, storeId, integral and headUrl are filled by bindCourseData. They feed the video
     * dialog, the watch request, the hint text and the ranking screen, and stay null if parsing
     * stops before them.
     */
    private String videoPath;
    private String storeId;
    private String integral;
    private String headUrl;
    private String statusArg;
    private String announcesStatus;

    private TextView titleText;
    private TextView timeText;
    private TextView addressText;
    private TextView pointText;
    private ImageView headerImage;
    private ImageView videoImage;

    /**
     * status is the JSON string that bindCourseData parses.
     */
    public static JoinStatusFragment newInstance(String status) {
        JoinStatusFragment joinStatusFragment = new JoinStatusFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("join_status", status);
        joinStatusFragment.setArguments(bundle);
        return joinStatusFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_video_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusArg = getArguments().getString("join_status");
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        // bindCourseData runs last so every view it touches has been found. pointText is hidden
        // here and never shown again in this class.
        super.initViews(inflater, rootView);
        headerImage = (ImageView) rootView.findViewById(R.id.iv_header);
        codeButton = (Button) rootView.findViewById(R.id
                .join_code_btn);
        rankingButton = (Button) rootView.findViewById(R.id
                .join_ranking_btn);
        rankingButton.setSelected(true);
        codeButton.setSelected(true);
        codeButton.setOnClickListener(this);
        rankingButton.setOnClickListener(this);
        nameText = (TextView) rootView.findViewById(R.id.join_info_name);
        storeText = (TextView) rootView.findViewById(R.id.join_info_store);
        hintText = (TextView) rootView.findViewById(R.id.join_code_hint_tv);
        storeText.setVisibility(View.VISIBLE);
        videoLayout = (LinearLayout) rootView.findViewById(R.id
                .join_complete_video_layout);
        videoImage = (ImageView) rootView.findViewById(R.id.join_complete_video);
        videoImage.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id
                .course_title_tv);
        timeText = (TextView) rootView.findViewById(R.id
                .course_time_tv);
        timeText.setSelected(true);
        addressText = (TextView) rootView.findViewById(R.id
                .course_store_adress_tv);
        pointText = (TextView) rootView.findViewById(R.id
                .course_point_tv);
        pointText.setVisibility(View.GONE);
        bindCourseData(statusArg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_code_btn:
                // Without canScan the click does nothing.
                if (canScan) {
                    Intent intent = new Intent(context,
                            CaptureActivity.class).putExtra("event", true);
                    startActivityForResult(intent, 100);
                }

                break;
            case R.id.join_ranking_btn:
                // The extras copy whatever the name and store views show now: the values
                // bindCourseData set, or the layout text if parsing failed.
                startActivity(new Intent(context, JoinRankingActivity.class).
                        putExtra("head_url",headUrl).
                        putExtra("join_name",nameText.getText().toString()).
                        putExtra("join_store",storeText.getText().toString()));
                break;
            case R.id.join_complete_video:
                // The dialog reports a watch time through onCommit, which is forwarded to the
                // server.
                VideoPlayDialog videoPlayDialog = new VideoPlayDialog(
                        context, new VideoPlayDialog.OnCommitListener
                        () {
                    @Override
                    public void onCommit(long time) {
                        requestWatchVideo(time);
                    }
                }, videoPath);
                videoPlayDialog.show();
                // The dismiss listener is attached after show.
                videoPlayDialog.setOnDismissListener(new WatchTimeDismissListener(this));
                break;
        }

    }

   
    /**
     * storeId comes from the last bindCourseData, so it is null if the store block was never
     * reached. The reply goes to an ExtDataResponseListener bound to this fragment.
     */
    void requestWatchVideo(long time) {
        Map<String, String> pMap = new HashMap();
        pMap.put("token", UserSession.getToken());
        pMap.put("store_id", storeId);
        pMap.put("time", String.valueOf(time));
        ApiClient.request(context, "https://api.example/mei/api/v1/activity/watch_video", pMap, new
                ExtDataResponseListener(this), true);
    }


    /**
     * The outer try covers parsing the string; the inner one covers store and customer.
     * getJSONObject and getLong throw when a key is missing. A missing "store" or
     * "curriculum_time" therefore skips everything after it in the inner block, including the
     * customer header.
     */
    private void bindCourseData(String statusArg) {
        try {
            JSONObject data = new JSONObject(statusArg);
            String courseStatus = data.optString("course_status");
            String scanStatus = data.optString("is_scan");
            String watchVideo = data.optString("watch_video");
            announcesStatus = data.optString("announces_status");

            try {
                JSONObject store = data.getJSONObject("store");
                if (store != null) {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy年MM月dd日 HH时mm分");
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "yyyy年MM月dd日");

                    // SimpleDateFormat.format treats a Long as milliseconds since the epoch, so
                    // curriculum_time is read in milliseconds.
                    long timestamp = store.getLong("curriculum_time");
                    String timeString = format.format(timestamp);
                    String dateString = dateFormat.format(timestamp);
                    if (TextUtils.isEmpty(dateString)) {
                        dateString = "开课时间";
                    }
                    String courseTime = addAmPm(timeString);
                    String content = store.optString("course");
                    String storeName = store.optString("name");
                    videoPath = store.optString("video_path");
                    String videoImg = store.optString("video_img");
                    storeId = store.optString("store_id");
                    int type = store.optInt("type");
                    String address = store.optString("address");
                    integral = store.optString("integral");

                    // The store fields above are saved even when a view is null; only the screen
                    // updates are skipped.
                    if (storeText != null && titleText != null &&
                            timeText != null && addressText != null &&
                            pointText != null && videoLayout != null
                            && codeButton != null && hintText !=
                            null && rankingButton != null) {
                        storeText.setText(storeName);
                        titleText.setText(content);
                        timeText.setSelected(true);
                        // Branches are tried in order: an online-only store (type 1), then already
                        // scanned, then course_status "2" (ended), then "0" (not started).
                        // Anything else allows scanning.
                        if (type == 1) {
                            // The time line is replaced by this notice, and the code button stays
                            // selected but gets no new click action.
                            courseTime = "门店未开课，请参加线上课程";
                            timeText.setSelected(false);
                            codeButton.setText("报名成功");
                            codeButton.setSelected(true);
                            if (!TextUtils.isEmpty(videoPath)) {
                                videoLayout.setVisibility(View.VISIBLE);
                                Glide.with(context).load(videoImg)
                                        .dontAnimate().into(videoImage);
                                if (TextUtils.equals("1", watchVideo)) {
                                    hintText.setText("您已获得了5积分");
                                } else {
                                    hintText.setText("观看完视频即可获得5积分");
                                }
                            } else {
                                videoLayout.setVisibility(View.GONE);
                                hintText.setText("活动课程将于" + dateString +
                                        "发布，可在线观看");
                            }
                        } else if (TextUtils.equals("1", scanStatus)) {
                            // Once scanned, the button is disabled. The ranking button and the
                            // points hint with integral appear only when announces_status is "1";
                            // until then the hint asks the user to wait.
                            if (TextUtils.isEmpty(videoPath)) {
                                videoLayout.setVisibility(View.GONE);
                            } else {
                                videoLayout.setVisibility(View.VISIBLE);
                                Glide.with(context).load(videoImg)
                                        .dontAnimate().into(videoImage);
                            }
                            codeButton.setText("您已经签到了");
                            codeButton.setSelected(true);
                            codeButton.setEnabled(false);
                            hintText.setText("请等待成绩公布");
                            if (TextUtils.equals("1", announcesStatus)) {
                                rankingButton.setVisibility(View.VISIBLE);
                                hintText.setText("您已获得" + integral + "积分");
                            }
                        } else if (TextUtils.equals(courseStatus, "2")) {
                            // A finished course disables scanning. It offers the video when one
                            // exists, and the ranking button once results are announced.
                            codeButton.setText("课程已结束");
                            codeButton.setSelected(false);
                            codeButton.setEnabled(false);
                            if (TextUtils.isEmpty(videoPath)) {
                                videoLayout.setVisibility(View.GONE);
                                hintText.setText("活动课程将于" + dateString +
                                        "内发布，可在线观看");
                            } else {
                                videoLayout.setVisibility(View.VISIBLE);
                                Glide.with(context).load(videoImg)
                                        .dontAnimate().into(videoImage);
                                if (TextUtils.equals("1", announcesStatus)) {
                                    rankingButton.setVisibility(View.VISIBLE);
                                }

                                if (TextUtils.equals("1", watchVideo)) {
                                    hintText.setText("您已获得5积分");
                                } else {
                                    hintText.setText("观看完视频即可获得5积分");
                                }
                            }
                        } else if (TextUtils.equals(courseStatus, "0")) {
                            codeButton.setText("课程未开始");
                            codeButton.setSelected(false);
                            codeButton.setEnabled(false);
                        } else {
                            // Also reached for a missing course_status, since optString returns ""
                            // for it.
                            canScan = true;
                            codeButton.setSelected(true);
                            codeButton.setEnabled(true);
                            codeButton.setText("请扫码签到");
                            hintText.setText("请在上述时间到门店扫描二维码即可领取奖励");
                        }
                        // Set after the branches, so the type 1 notice replaces the formatted
                        // time.
                        timeText.setText(courseTime);
                        addressText.setText("门店地址: " +
                                address);
                    }

                }

                // The customer block fills only the avatar and name header, and the avatar loads
                // only for a non-empty URL.
                JSONObject customer = data.getJSONObject("customer");
                if (customer != null) {
                    headUrl = customer
                            .optString("head_img");
                    if (!TextUtils.isEmpty(headUrl) && headerImage != null) {
                        Glide.with(context).load(headUrl).dontAnimate
                                ().into(headerImage);
                    }
                    if (nameText != null)
                        nameText.setText(customer.optString("name"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works only on the 18-character output of the "yyyy年MM月dd日 HH时mm分" pattern. The hour sits at
     * indices 12–13, and the morning or afternoon word goes before it. Example: "…日 14时30分"
     * becomes "…日 下午14时30分", still in 24-hour form. Any other length is returned unchanged.
     */
    private String addAmPm(String string) {
        if (string.length() == 18) {
            String head = string.substring(0, 12);
            String tail = string.substring(12);
            int time = Integer
                    .parseInt(string.substring(12, 14));
            string = time >= 12 ? head + "下午" + tail : head + "上午" + tail;
        }
        return string;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request used by the code button. A null intent, such as a cancelled scan, is
        // ignored.
        if (requestCode == 100) {
            if (data != null) {
                String result = data.getStringExtra("result");
                // A scan counts as valid only if it contains "beauty"; any other result shows a
                // format-error toast.
                if (result != null && result.contains("beauty")) {
                    requestScanCode(result);
                } else {
                    ToastUtils.show(context, "二维码格式有误！");
                }
            }
        }
    }

    /**
     * The raw scanned string is sent as "code" along with the session token.
     */
    private void requestScanCode(String result) {
        Map<String, String> pMap = new HashMap();
        pMap.put("token", UserSession.getToken());
        pMap.put("code", result);
        ApiClient.request(context, "https://api.example/mei/api/v1/activity/activity_scan_code", pMap, scanResponse, true);
    }

}
