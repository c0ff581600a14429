/*
 * Edits the session user's profile: nick name, card number, sex and avatar. Fields start from
 * UserSession.getUserInfo(). The avatar is picked through PictureScreenActivity and uploaded with
 * uploadCallback, and sex is chosen in a PickerDialog whose listener gets this activity. Saving
 * first rebuilds the shared params map in validateInput and then posts that same map to
 * set_user_info with PersonalProfileCallback, so the two calls must run in that order.
 */
package com.valrara.chunyu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonalActivity extends BaseActivity {

    EditText nameEdit;
    EditText cardEdit;
    TextView sexText;
    ImageView avatarImage;
    Button saveButton;

    /**
     * Null when unset, otherwise 男 or 女. It decides both the picker's preselection and the sex
     * parameter.
     */
    String sexLabel;
    String headUrl;
    String nickName;
    String cardNumber;
    /**
     * Reused for every save: validateInput clears and refills it, then saveInfo sends it as it is.
     */
    Map<String, String> params;
    private ArrayList<String> sexOptions;

    UserInfo userInfo;

    private TextWatcher textWatcher = new PersonalTextWatcher(this);
	private com.support.libs.volley.listener.UploadListener uploadCallback = new PersonalHeaderListener(this);

	@Override
	public int getLayoutResource() {
		return R.layout.activity_personal_info;
	}

    @Override
    protected void setupView() {
        super.setupView();
        params = new HashMap<String, String>();
        userInfo = UserSession.getUserInfo();
        // Sex code 0 means unset and maps to null, 1 maps to 男 (male), and any other value maps to
        // 女 (female).
        sexLabel = userInfo.sex == 0 ? null : userInfo.sex == 1 ? "男" : "女";
        sexOptions = new ArrayList<String>();
        for (String s : getResources().getStringArray(R.array.sex)) {
            sexOptions.add(s);
        }
        findViewById(R.id.rl_sex).setOnClickListener(this);
        findViewById(R.id.rl_person_header).setOnClickListener(this);
        sexText = (TextView)findViewById(R.id.tv_sex);
        // Shows the please-choose prompt in gray unless a sex is already set. In that case the
        // label is shown in the normal text color.
        sexText.setText("请选择");
        sexText.setTextColor(getResources().getColor(R.color.default_text_gray_color));
        if (userInfo.sex != 0) {
			sexText.setText(userInfo.sex == 1 ? "男" : "女");
			sexText.setTextColor(getResources().getColor(R.color.default_text_color));
        }
        cardEdit = (EditText)findViewById(R.id.tv_card);
        nameEdit = (EditText)findViewById(R.id.tv_name);
        saveButton = (Button)findViewById(R.id.btn_save);

        String userNickName = UserSession.getUserInfo().nickName;
        String realName = UserSession.getUserInfo().realName;
        if (!TextUtils.isEmpty(userNickName)) {
            // Prefills the nick name and puts the cursor at its end.
            nameEdit.setText(userNickName);
            nameEdit.setSelection(userInfo.nickName.length());
        }
        avatarImage = (ImageView) findViewById(R.id.person_icon);
        headUrl = userInfo.headImage;
        // Loads headUrl with the default header as the placeholder.
        Glide.with(this).load(headUrl).placeholder(R.drawable.default_header).dontAnimate().into(avatarImage);

        cardEdit.setText(userInfo.cardId);
        // One watcher observes both the card and the name field.
        cardEdit.addTextChangedListener(textWatcher);
        nameEdit.addTextChangedListener(textWatcher);
        // Save starts enabled; the fields are validated only on click.
        saveButton.setEnabled(true);
        saveButton.setSelected(true);
        saveButton.setOnClickListener(this);
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    protected void clickLeftButton() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null
                        : getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        super.clickLeftButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_person_header://头像
                startActivityForResult(new Intent(this, PictureScreenActivity.class), 2);
                break;
            case R.id.rl_sex://性别
                com.support.libs.widgets.PickerDialog picker = new com.support.libs.widgets.PickerDialog(
                        this, new PersonalPickerListener(this), false);

                // Preselects the current label, or 女 when none is set.
                picker.setData(sexOptions, null, TextUtils.isEmpty(sexLabel) ? "女"
                        : sexLabel);
                picker.show();
                break;
            case R.id.btn_save:
                if(validateInput()){
                    saveInfo();
                }
                break;
        }
    }

    private void saveInfo(){
		ApiClient.post(this, "https://api.example/mei/api/v1/user/set_user_info", params, new PersonalProfileCallback(this), true);
    }

    private boolean validateInput(){
        // Checks the nick name, then the card number, and toasts only the first one that is
        // missing. Example: with a nick name but a blank card, params already holds nick_name (and
        // head_image if set), but false is returned and nothing is sent. The card is trimmed and
        // the nick name is not. Sex is sent as "1" for 男 and "2" otherwise, so 女 gives "2"; it is
        // left out when unset.
        params.clear();
        nickName = nameEdit.getText().toString();
        if(TextUtils.isEmpty(nickName)){
            ToastUtils.show(this, R.string.entry_nickname);
            return false;
        }else{
            params.put("nick_name", nickName);
            if(!TextUtils.isEmpty(headUrl)){
                params.put("head_image", headUrl);
            }
        }
        cardNumber = cardEdit.getText().toString().trim();
        if(TextUtils.isEmpty(cardNumber)){
            ToastUtils.show(this, R.string.entry_card_number);
            return false;
        }else{
            params.put("card_id", cardNumber);
            if(!TextUtils.isEmpty(sexLabel)){
                params.put("sex", TextUtils.equals(sexLabel, "男") ? "1" : "2");
            }
            params.put("token", UserSession.getToken());
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are dropped. Request 2 with RESULT_OK uploads the picked file's path
        // together with the session token.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    ApiClient.upload(PersonalActivity.this, "https://api.example/mei/api/v1/file/upload", UserSession.getToken(), "1", path, uploadCallback);
                }
                break;
        }
    }
}
