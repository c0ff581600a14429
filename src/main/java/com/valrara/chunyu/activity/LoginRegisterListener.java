/*
 * Dialog listener for LoginActivity that dismisses the dialog on every button. Only the positive
 * button opens RegisterActivity, with type 1.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 注册监听器
 */
class LoginRegisterListener implements DialogInterface.OnClickListener {
	final LoginActivity activity;
	LoginRegisterListener(LoginActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE == which) {
			activity.startActivity(new Intent(activity, RegisterActivity.class).putExtra("type", 1));
		}
	}
}
