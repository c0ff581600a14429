package com.valrara.chunyu.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 密码输入框的 TextWatcher
 */
class PasswordTextWatcher implements TextWatcher {
    final LoginActivity activity;

    PasswordTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // s is the password text; the phone is reread from its edit, and both drive the login button.
        activity.password = s.toString();
        activity.phone = activity.phoneEdit.getText().toString();
        activity.updateLoginButton(activity.phone, s.toString());
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
