/*
 * Watches the feedback text box and shows the current character count. It enables submit only for
 * texts of 5 to 200 characters, and turns the count red when the text is over the limit.
 */
package com.valrara.chunyu.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.valrara.chunyu.R;

/**
 * TextWatcher 实现类
 *
 */
class FeedbackTextWatcher implements TextWatcher {

	final FeedbackActivity activity;

	FeedbackTextWatcher(FeedbackActivity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		int currentNum = s.toString().length();
		// Example: 3 characters disables submit, 120 enables it with the count in the default
		// colour, and 250 turns the count red and disables submit.
		if (!TextUtils.isEmpty(s.toString()) && currentNum >= 5) {
			if (currentNum > 200) {
				activity.editNumberText.setTextColor(activity.getResources().getColor(R.color.color_red_text));
				activity.submitButton.setEnabled(false);
			} else {
				activity.editNumberText.setTextColor(activity.getResources().getColor(R.color.default_text_color));
				activity.submitButton.setEnabled(true);
			}
		}else{
			activity.submitButton.setEnabled(false);
		}
		// The count is refreshed on every change, whichever branch ran.
		activity.editNumberText.setText(String.valueOf(currentNum));
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
