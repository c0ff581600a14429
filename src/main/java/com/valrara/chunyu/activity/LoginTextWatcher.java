/*
 * Text watcher for the login phone field. On each change it records the phone and the current
 * password on LoginActivity and asks it to refresh the login button.
 */
package com.valrara.chunyu.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 实现类
 */
class LoginTextWatcher implements TextWatcher {
    final LoginActivity activity;

    LoginTextWatcher(LoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The changed text is taken as the phone, while the password is re-read from passwordEdit.
        activity.phone = s.toString();
        activity.password = activity.passwordEdit.getText().toString();
        activity.updateLoginButton(s.toString(), activity.passwordEdit.getText().toString());
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
