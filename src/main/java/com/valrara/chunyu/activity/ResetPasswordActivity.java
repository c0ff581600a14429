/*
 * Changes the logged-in user's password. Two length-limited fields share one text watcher, and the
 * next button validates and posts the encrypted old and new passwords with the session token.
 * newPassword and oldPassword, which validation checks, are not assigned in this class; the
 * watcher built with this activity is what receives the fields' text changes.
 */
package com.valrara.chunyu.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.StringUtils;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.widget.ViewableTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * 重置密码页面
 * 
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

	ViewableTextView passwordView,oldPasswordView;
	Button nextButton;

	String newPassword;
	String oldPassword;
	private Map<String, String> requestParams;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initViews so the map exists before any click can reach
		// attemptChangePassword.
		requestParams = new HashMap<>();
		initViews();
		setTitleText("修改密码");
	}

	@Override
	protected int getLeftButtonResId(){
		return R.drawable.back_bk;
	}
	
	@Override
	public int getLayoutResource() {
		return R.layout.activity_forget_password_second_layout;
	}

	private void initViews() {

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay();

		nextButton = (Button) findViewById(R.id.btn_next);
		passwordView = (ViewableTextView) findViewById(R.id.et_password);
		oldPasswordView = (ViewableTextView) findViewById(R.id.et_old_password);
		// Both fields are capped at 18 characters.
		oldPasswordView.setMaxlength(18);
		passwordView.setMaxlength(18);

		nextButton.setOnClickListener(this);

		passwordView.addTextWatcher(inputWatcher);
		oldPasswordView.addTextWatcher(inputWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			attemptChangePassword();
			break;
		default:
			break;
		}
	}

	private void attemptChangePassword() {
		// Cleared on each attempt, so values from an earlier try never carry into a new request.
		requestParams.clear();

		// Checks run in order new-empty, old-empty, equal; old "abc123" with new "abc123" shows
		// the same-password toast and sends nothing.
		if (TextUtils.isEmpty(newPassword)) {
			ToastUtils.show(this, R.string.pls_entry_pwd);
		} else if (TextUtils.isEmpty(oldPassword)) {
			ToastUtils.show(this, R.string.pls_entry_old_pwd);
		} else if (TextUtils.equals(newPassword, oldPassword)) {
			ToastUtils.show(this, R.string.cant_be_same_password);
		} else {
			requestParams.put("token", UserSession.getToken());
			// Both passwords pass through StringUtils.encrypt before being placed in the params.
			requestParams.put("old_password", StringUtils.encrypt(oldPassword));
			requestParams.put("new_password", StringUtils.encrypt(newPassword));
			requestChangePassword();
		}

	}

	/**
	 * A field initializer runs before onCreate, so the watcher exists by the time initViews
	 * attaches it.
	 */
	TextWatcher inputWatcher = new ResetPasswordTextWatcher(this);

	/**
	 * 修改密码网络请求
	 */
	public void requestChangePassword(){
		final String url =  "https://server.example/api/v1/user/change_password";
		ApiClient.post(this, url,requestParams,new ResetPasswordListener(this),true);
	}
}
