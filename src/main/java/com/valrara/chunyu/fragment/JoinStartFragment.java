/*
 * Shows the entry screen for joining an activity. It takes a JSON status string as its argument
 * and, once views exist, shows the banner and sets the start button's state. While the button
 * stays enabled, a click opens JoinInfoActivity with request code 100.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.JoinInfoActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinStartFragment extends com.support.libs.fragment.BaseFragment{

    private TextView startButton;
    private String statusArg;
    private ImageView bannerImage;

    /**
     * status is expected to be a JSON object string; bindStatus parses it.
     */
    public static JoinStartFragment newInstance(String status){
        JoinStartFragment joinStartFragment = new JoinStartFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString("join_status",status);
        joinStartFragment.setArguments(bundle);
        return joinStartFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout
                .activity_join_start_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusArg = getArguments().getString("join_status");
    }



    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        bannerImage = (ImageView)rootView.findViewById(R.id.join_banner_img);
        startButton = (TextView)rootView.findViewById(R.id
                .join_start_btn);
        startButton.setOnClickListener(this);
        // The button starts selected and enabled; bindStatus may switch both off.
        startButton.setSelected(true);
        // With an empty status the default enabled button stays.
        if(!TextUtils.isEmpty(statusArg)) {
           bindStatus(statusArg);
        }
    }

    /**
     * join_activity "1" wins over apply_status. After that, apply_status "0" means not started and
     * "2" means closed. Any other value, including a missing key (optString gives ""), leaves the
     * button active. Malformed JSON is logged and the defaults remain.
     */
    private void bindStatus(String statusArg){
        try {
            JSONObject data = new JSONObject(statusArg);
            if (data != null){
                String banner = data.optString("banner");
                String joinStatus = data.optString("join_activity");
                String applyStatus = data.optString("apply_status");
                if(bannerImage != null && !TextUtils.isEmpty(banner))
                    Glide.with(context).load(banner).dontAnimate().into(bannerImage);
                if(TextUtils.equals("1",joinStatus)){
                    startButton.setSelected(false);
                    startButton.setEnabled(false);
                    startButton.setText("你已参加");
                }else if(TextUtils.equals("0",applyStatus)){
                    startButton.setSelected(false);
                    startButton.setEnabled(false);
                    startButton.setText("报名未开始");
                }else if(TextUtils.equals("2",applyStatus)){
                    startButton.setSelected(false);
                    startButton.setEnabled(false);
                    startButton.setText("报名已截止");
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.join_start_btn:
            Intent intent = new Intent(context,JoinInfoActivity.class);
            // Request code 100 marks the result of JoinInfoActivity.
            startActivityForResult(intent, 100);
            break;
        }
    }
}
