/*
 * Shows a phone, code and password form for both registration (mode 0) and password recovery (mode
 * 1). The mode, read from the arguments in initView, sets the button label, whether registerLayout
 * is shown, the "type" sent with a code request, and which endpoint submit posts to. The get-code
 * button validates the phone format before requesting a code. submit checks phone, code and
 * password in that order while filling the shared params map, then encrypts the password with
 * StringUtils.encrypt. Server replies go to separate listener objects that hold this fragment.
 */
package com.valrara.chunyu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.support.libs.fragment.BaseFragment;
import com.support.libs.utils.StringUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.listener.RegisterListener;
import com.valrara.chunyu.data.DeviceInfo;
import com.valrara.chunyu.widget.ViewableTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册第一个页面 mode=0 注册，1 找回密码
 * */
public class RegisterPageFragment1 extends BaseFragment {

	EditText phoneEdit;
	EditText codeEdit;
	ViewableTextView passwordEdit;
	Button getCodeButton;
	Button loginButton;
	
	Map<String, String> params;
	
	String phone;
	String code;
	String password;

    /**
     * mode is given to the constructor and kept in the arguments, which the framework restores.
     */
    private int mode; // mode=0 注册，1 找回密码

    private LinearLayout registerLayout;
	
	boolean countingDown = false;
	
	int countdownSeconds = 60;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 */
	Handler handler = new Handler();

	Runnable countdownTask = new CountdownRunnable(this);
	
	
	RegisterListener callback;

    /**
     * The framework recreates the fragment with this constructor; mode then comes back from the
     * saved arguments.
     */
    public RegisterPageFragment1() {
    }

    public RegisterPageFragment1(int mode) {
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }

    public void setCallback(RegisterListener callback) {
        this.callback = callback;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        // Both mode and params are first set here, so sendVerificationCode and submit depend on
        // initView having run.
        mode = getArguments().getInt("mode");
        params = new HashMap<>();

        phoneEdit = (EditText) view.findViewById(R.id.et_phone);
        registerLayout = (LinearLayout) view.findViewById(R.id.login_register_layout);
        codeEdit = (EditText)view.findViewById(R.id.et_code);
        passwordEdit = (ViewableTextView) view.findViewById(R.id.et_password);
        passwordEdit.setHintText("密码");
        passwordEdit.setMaxlength(18);
        passwordEdit.setHintColor(getResources().getColor(R.color.default_text_gray_color));
        getCodeButton = (Button)view.findViewById(R.id.btn_getcode);
        view.findViewById(R.id.tv_go_login).setOnClickListener(this);
        loginButton = (Button)view.findViewById(R.id.login_btn);
        // Registration continues to a further page, while recovery ends here, which is why the
        // button label differs.
        if (mode == 0) {
            loginButton.setText("下一步");
        } else {
            loginButton.setText("完成");
        }
        loginButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);

        // One watcher observes all three inputs; passwordEdit is a custom view, so it is attached
        // through its own addTextWatcher.
        passwordEdit.addTextWatcher(textWatcher);
        phoneEdit.addTextChangedListener(textWatcher);
        codeEdit.addTextChangedListener(textWatcher);

        registerLayout.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
    }
	
	

	private TextWatcher textWatcher = new FormTextWatcher(this);
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_getcode:
			phone = phoneEdit.getText().toString();
			// An invalid number only shows a toast, and no request is sent.
			if (StringUtils.isPhoneNumber(phone)) {
				sendVerificationCode(phone);
			}else {
				ToastUtils.show(context, getString(R.string.entry_right_phone));
			}
			break;
		case R.id.tv_go_login:
			getActivity().finish();
			break;
		case R.id.login_btn:
			submit();
			break;
		default:
			break;
		}
	}
	
	/** 发送验证码 */
	private void sendVerificationCode(String phone) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        // Sends type "1" for registration and "2" for recovery. The map is local, so the shared
        // params field used by submit is not touched.
        params.put("type", mode == 0 ? "1" : "2");
        params.put("userType", "1");
        ApiClient.post(context, "https://api.example/mei/api/v1/verification_code/send", params,  new SendCodeResponseListener(this), true);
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
	 * 提交
	 */
	private void submit() {
		// Cleared first so each attempt holds only the keys added below. An early return leaves
		// the map partly filled, and the next attempt clears it again.
		params.clear();
		phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(context, R.string.entry_phone);
			return;
		}
		params.put("phone", phone);

		code = codeEdit.getText().toString();
		if (TextUtils.isEmpty(code)) {
            ToastUtils.show(context, R.string.entry_code);
			return;
		}
		params.put("code", code);


		// This check tests the password field as already held by the fragment; submit does not
		// read passwordEdit itself.
		if (TextUtils.isEmpty(password)) {
            ToastUtils.show(context, R.string.pls_entry_pwd);
			return;
		}
		// Both branches hash the password the same way. Registration sends the hash as password
		// along with the device id and platform "2". Recovery sends it as new_password with type
		// "1".
		if (mode == 0) {
			String pwd = StringUtils.encrypt(password);
			params.put("password", pwd);
			params.put("device", DeviceInfo.getDeviceId(context));
			params.put("platform", "2");

			register();
		} else {
			String pwd = StringUtils.encrypt(password);
			params.put("new_password", pwd);
			params.put("type", "1");
			findPassword();
		}
	}

	/**
	 * Posts params exactly as submit last left it, so this method must follow a submit that got
	 * past all three checks.
	 */
	public void findPassword() {
        ApiClient.post(context, "https://api.example/mei/api/v1/user/find_password",params,new FindPasswordResponseListener(this), true);
	}
	
	public void register() {
        ApiClient.post(context, "https://api.example/mei/api/v1/user/register",params,new RegisterResponseListener(this), true);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_register1_layout;
	}
}
