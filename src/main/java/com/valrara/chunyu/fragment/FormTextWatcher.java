/*
 * Keeps RegisterPageFragment1's phone, code and password fields in step with their edit boxes.
 * After any edit it reads all three again, so one watcher can serve every box.
 */
package com.valrara.chunyu.fragment;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 注册/找回密码表单的 TextWatcher：手机号、验证码、密码任一改变都重新读取三者
 */
class FormTextWatcher implements TextWatcher {
    final RegisterPageFragment1 fragment;

    FormTextWatcher(RegisterPageFragment1 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        fragment.phone = fragment.phoneEdit.getText().toString();
        fragment.code = fragment.codeEdit.getText().toString();
        // The password is taken without toString, unlike phone and code.
        fragment.password = fragment.passwordEdit.getText();
    }
}
