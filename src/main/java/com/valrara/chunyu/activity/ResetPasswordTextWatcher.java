/*
 * Keeps ResetPasswordActivity's next button in step with its two password fields. On each edit it
 * stores both fields' current text in the activity and enables the button only when each holds at
 * least six characters.
 */
package com.valrara.chunyu.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 持有ResetPasswordActivity引用的文本改变监听器
 * 
 */
class ResetPasswordTextWatcher implements TextWatcher {
	
	final ResetPasswordActivity activity;
	
	ResetPasswordTextWatcher(ResetPasswordActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		activity.newPassword = activity.passwordView.getText();
        activity.oldPassword = activity.oldPasswordView.getText();
        // Example: an old password of 6 characters and a new one of 5 leave the button disabled;
        // one more character in the new field enables it.
        activity.nextButton.setEnabled(activity.newPassword.length() >= 6 && activity.oldPassword.length() >= 6);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Repeats afterTextChanged's work; both read the fields' current text, so running twice
		// per edit gives the same state.
		activity.newPassword = activity.passwordView.getText();
        activity.oldPassword = activity.oldPasswordView.getText();
        activity.nextButton.setEnabled(activity.newPassword.length() >= 6 && activity.oldPassword.length() >= 6);
	}

}
