/*
 * Runs the registration profile step: a required nickname and card number, plus an optional sex
 * and avatar. Tapping the avatar opens PictureScreenActivity for a result, and the returned file
 * path is uploaded with the session token through uploadCallback. The sex row opens a PickerDialog
 * over the options copied from R.array.sex. The submit button runs validateInput to build params,
 * then posts them with the token.
 */
package com.valrara.chunyu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.activity.PictureScreenActivity;
import com.valrara.chunyu.listener.RegisterListener;
import com.valrara.chunyu.data.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RegisterPageFragment2 extends BaseFragment {

    ImageView avatarView;
    EditText nickNameEdit;
    EditText cardNumberEdit;

    TextView sexView;
    private ArrayList<String> sexOptions;

    Map<String, String> params;

    String nickName;
    String cardId;
    String sex;

    /**
     * Being static, this value is shared by every instance and outlives the fragment;
     * validateInput sends it whenever it is non-empty.
     */
    static String avatarUrl;

    Button submitButton;

    private RegisterListener callback;

    public void setCallback(RegisterListener callback) {
        this.callback = callback;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_register2_layout;
    }


    @Override
    protected void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        params = new HashMap<String, String>();

        nickNameEdit = (EditText) view.findViewById(R.id.et_nick_name);
        cardNumberEdit = (EditText) view.findViewById(R.id.et_card_number);
        avatarView = (ImageView) view.findViewById(R.id.iv_header);
        sexView = (TextView) view.findViewById(R.id.tv_sex);

        avatarView.setOnClickListener(this);
        view.findViewById(R.id.rl_sex).setOnClickListener(this);

        submitButton = (Button) view.findViewById(R.id.login_btn);
        submitButton.setOnClickListener(this);

        // The options are copied from R.array.sex into the list the PickerDialog needs.
        sexOptions = new ArrayList<>();
        String[] sexArr = getResources().getStringArray(R.array.sex);
        for (String item : sexArr) {
            sexOptions.add(item);
        }

        nickNameEdit.addTextChangedListener(textWatcher);
        cardNumberEdit.addTextChangedListener(textWatcher);
    }
	
	
	private TextWatcher textWatcher = new NickCardTextWatcher(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //用户头像
            case R.id.iv_header:
                // Request code 2 is the one onActivityResult matches to upload the picture.
                startActivityForResult(new Intent(context, PictureScreenActivity.class), 2);
                break;
            //点击完成登录
            case R.id.login_btn:
                if (validateInput())
                    submitUserInfo();
                break;
            //选择性别
            case R.id.rl_sex:
                com.support.libs.widgets.PickerDialog sexDialog = new com.support.libs.widgets.PickerDialog(context, new SexSelectListener(this), false);
                // The picker preselects the current choice, or "女" when nothing has been picked
                // yet.
                sexDialog.setData(sexOptions, null, TextUtils.isEmpty(sex) ? "女" : sex);
                sexDialog.show();
                break;
        }
    }

    private void submitUserInfo() {
        ApiClient.post(context, "https://api.example/mei/api/v1/user/set_user_info", params, new SetUserInfoResponseListener(this), true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 校验输入数据
     */
    private boolean validateInput() {
        // Returns false and shows a toast at the first missing required field. Sex "男" maps to
        // "1", and any other non-empty value maps to "2"; for example, "女" is sent as "2". The
        // token is always added last.
        params.clear();
        nickName = nickNameEdit.getText().toString();
        if (TextUtils.isEmpty(nickName)) {
            ToastUtils.show(context, R.string.entry_nickname);
            return false;
        }
        params.put("nick_name", nickName);

        if (!TextUtils.isEmpty(avatarUrl))
            params.put("head_image", avatarUrl);

        // Only the card number is trimmed, so a nickname made of spaces counts as non-empty.
        cardId = cardNumberEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cardId)) {
            ToastUtils.show(context, R.string.entry_card_number);
            return false;
        }
        params.put("card_id", cardId);

        if (!TextUtils.isEmpty(sex)) {
            params.put("sex", TextUtils.equals(sex, "男") ? "1" : "2");
        }

        params.put("token", UserSession.getToken());

        return true;
    }

    private com.support.libs.volley.listener.UploadListener uploadCallback = new UploadResponseListener(this);


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Cancelled results are ignored. For request code 2, only RESULT_OK reads the "path" extra
        // and starts the upload.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 2:
                    if (resultCode == Activity.RESULT_OK) {
                        String path = result.getStringExtra("path");
                        ApiClient.upload(context, "https://api.example/mei/api/v1/file/upload", UserSession.getToken(),
                                "1", path, uploadCallback);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    boolean sexEdited = false;

    public void setSexEdited(boolean sexEdited) {
        this.sexEdited = sexEdited;
    }
}
