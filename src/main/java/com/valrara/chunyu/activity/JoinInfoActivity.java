/*
 * Collects a join application made of a name, a chosen store and an avatar URL, and posts it to
 * the activity_apply endpoint. The avatar is picked through PictureScreenActivity, and the
 * returned file path is uploaded with uploadCallback. The store is chosen in a StoreChooseDialog
 * whose listener is given this activity. Replies go to the three listener objects built with this
 * activity, and loadStoreInfo, submitUserInfo and insertAmPm are package-visible so classes in the
 * same package can call them. The submit button only posts after isFormValid has copied the
 * current name and store label into the fields that submitApply reads.
 */
package com.valrara.chunyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.widget.StoreChooseDialog;

import java.util.HashMap;
import java.util.Map;

public class JoinInfoActivity extends BaseActivity {

    ImageView headerImage;
    TextView chooseStoreText;
    RelativeLayout courseInfoLayout;
    TextView courseTitleText;
    TextView courseStoreAddressText;
    TextView courseTimeText;
    TextView coursePointText;
    private EditText nameEdit;
    private TextView nameTextView;
    private TextView storeTextView;
    private Button submitButton;

    private String joinName;
    private String storeName;
    String storeId;
    String headUrl;

    /**
     * Each listener is built once with a reference to this activity and is reused for every
     * request of its kind: apply, store info and avatar upload.
     */
    private com.support.libs.volley.listener.RequestListener applyCallback = new JoinInfoSubmitCallback(this);
    private com.support.libs.volley.listener.RequestListener storeInfoCallback = new JoinCourseCallback(this);
    private com.support.libs.volley.listener.UploadListener uploadCallback = new JoinAvatarUploadCallback(this);

    @Override
    public int getLayoutResource() {
        return R.layout.activity_join_info_layout;
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void clickLeftButton() {
        // Hides the soft keyboard before leaving the screen; when nothing has focus, a null window
        // token is passed instead.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null
                        : getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        super.clickLeftButton();
    }

    @Override
    protected void setupView() {
        headerImage = (ImageView)findViewById(R.id.iv_header);
        nameTextView = (TextView)findViewById(R.id.join_name_tv);
        storeTextView = (TextView)findViewById(R.id.join_store_tv);
        submitButton = (Button)findViewById(R.id.join_info_btn);
        chooseStoreText = (TextView)findViewById(R.id.choose_store_tv);
        courseInfoLayout = (RelativeLayout)findViewById(R.id.course_info_layout);
        courseTitleText = (TextView)findViewById(R.id.course_title_tv);
        courseTimeText = (TextView)findViewById(R.id.course_time_tv);
        courseTimeText.setSelected(true);
        courseStoreAddressText = (TextView)findViewById(R.id.course_store_adress_tv);
        coursePointText = (TextView)findViewById(R.id.course_point_tv);
        // The course block and its points line start hidden.
        coursePointText.setVisibility(View.GONE);
        courseInfoLayout.setVisibility(View.GONE);
        nameEdit = (EditText)findViewById(R.id.et_name);
        submitButton.setSelected(true);
        submitButton.setOnClickListener(this);
        chooseStoreText.setOnClickListener(this);

        // The avatar URL comes from preferences first and falls back to the session user's
        // headImage. If both are empty, no image is loaded and isFormValid keeps failing until
        // headUrl is set.
        headUrl = Prefs.getString(ChunyuApp.instance, "key_pref_head_url", "");
        if(TextUtils.isEmpty(headUrl)){
            headUrl = UserSession.getUserInfo().headImage;
        }
        if(!TextUtils.isEmpty(headUrl)){
            Glide.with(this).load(headUrl).dontAnimate().placeholder(R.drawable.default_header).into(headerImage);
        }
        headerImage.setOnClickListener(this);
        // The label under the avatar prompts the user to tap to upload a head picture.
        nameTextView.setText("点击上传头像");
    }

    /**
     * Has a side effect: it stores the typed name and the store label text in joinName and
     * storeName, which submitApply sends, so it must run before each submit. Valid means the name,
     * the store label and headUrl are all non-empty.
     */
    private boolean isFormValid(){
        joinName = nameEdit.getText().toString();
        storeName = chooseStoreText.getText().toString();
        return !TextUtils.isEmpty(joinName) && !TextUtils.isEmpty(storeName) && !TextUtils.isEmpty(headUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_header:
                // Request code 100 is matched in onActivityResult, which uploads the picked
                // picture.
                startActivityForResult(new Intent(this, PictureScreenActivity.class), 100);
                break;
            case R.id.choose_store_tv:
                new StoreChooseDialog(this, new JoinPickerListener(this)).show();
                break;
            case R.id.join_info_btn:
                if(isFormValid()){
                    submitApply();
                }else{
                    // Any missing field shows a single generic toast instead of naming the empty
                    // field.
                    ToastUtils.show(this, getResources().getString(R.string.toast_join_info_text));
                }
                break;
        }
    }

    private void submitApply(){
        Map<String, String> params = new HashMap<String, String>();
        // Sends the session token, the name captured by isFormValid, the current storeId and
        // headUrl.
        params.put("token", UserSession.getToken());
        params.put("name", joinName);
        params.put("store_id", storeId);
        params.put("head_img", headUrl);
        ApiClient.post(this, "https://api.example/mei/api/v1/activity/activity_apply", params, applyCallback, true);
    }

    final void loadStoreInfo(String storeId) {
        // The parameter shadows the storeId field, so this request leaves the field unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put("store_id", storeId);
        ApiClient.post(this, "http://api.example/mei/api/v1/activity/activity_store_info", params, storeInfoCallback, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped before the request code is checked. For code 100, only
        // RESULT_OK uploads the file at the returned "path" extra, together with the session
        // token.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    ApiClient.upload(JoinInfoActivity.this, "https://api.example/mei/api/v1/file/upload", UserSession.getToken(), "1", path, uploadCallback);
                }
                break;
        }
    }

    final void submitUserInfo(){
        // Pairs the current headUrl with the session user's existing nick name, card id and sex.
        // The same params map is also handed to JoinProfileCallback.
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick_name", UserSession.getUserInfo().nickName);
        params.put("head_image", headUrl);
        params.put("card_id", UserSession.getUserInfo().cardId);
        params.put("sex", String.valueOf(UserSession.getUserInfo().sex));
        params.put("token", UserSession.getToken());
        ApiClient.post(JoinInfoActivity.this, "https://api.example/mei/api/v1/user/set_user_info", params, new JoinProfileCallback(this, params), false);
    }

    /**
     * Inserts 上午 (morning) or 下午 (afternoon) before index 12 of an 18-character string, choosing
     * by the two-digit hour at positions 12 and 13. Example: a string whose characters 12 and 13
     * are "14" gets 下午 inserted and becomes 20 characters long, while "09" gets 上午. Strings of any
     * other length are returned unchanged, and non-digits at those positions make parseInt throw
     * NumberFormatException.
     */
    final String insertAmPm(String time) {
        if (time.length() == 18) {
            String hourOfDay = time.substring(12, 14);
            String amPm = "";
            if (Integer.parseInt(hourOfDay) >= 12) {
                amPm = "下午";
            } else {
                amPm = "上午";
            }
            time = time.substring(0, 12) + amPm + time.substring(12);
        }
        return time;
    }
}
