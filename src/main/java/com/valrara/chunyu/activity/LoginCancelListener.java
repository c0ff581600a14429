/*
 * Dialog button listener for LoginActivity that cancels the dialog on any button and leaves the
 * login screen as it was.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;

/**
 * 取消事件监听器
 */
class LoginCancelListener implements DialogInterface.OnClickListener {
    final LoginActivity activity;
    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
