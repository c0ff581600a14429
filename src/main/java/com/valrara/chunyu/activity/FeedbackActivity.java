/*
 * Collects user feedback text and posts it to the server. setupView binds the edit box, the
 * counters and the submit button, and attaches a FeedbackTextWatcher. The submit click validates
 * the trimmed text and sends it with the session token. The right title button opens
 * WebViewActivity on the FAQ page, and both the left button and back hide the soft keyboard before
 * finishing.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {

	private EditText feedbackEdit;
	Button submitButton;
	private TextView numberText;
	TextView editNumberText;

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "常见问题 ";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_feedback_layout;
	}

	@Override
	protected void clickRightButton() {
		Intent intent = new Intent();
		intent.putExtra("name", "常见问题");
		intent.setClass(this, WebViewActivity.class);
		intent.putExtra("url", "http://server.example/app/system/frequently.html");
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit_button:
			submitFeedback();
			break;
		default:
			break;
		}

	}

	@Override
	protected void clickLeftButton() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The window token comes from the focused view, or null when nothing has focus.
		imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null
				: getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	@Override
	protected void setupView() {
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		editNumberText = (TextView) findViewById(R.id.feedback_edit_number);
		numberText = (TextView) findViewById(R.id.feedback_number);
		submitButton = (Button) findViewById(R.id.feedback_submit_button);
		submitButton.setOnClickListener(this);

		// The watcher receives the activity itself, so it runs with this screen's state on every
		// text change.
		feedbackEdit.addTextChangedListener(new FeedbackTextWatcher(this));
	}

	/**
	 * 提交建议
	 */
	private void submitFeedback() {
		String content = feedbackEdit.getText().toString().trim();
		// Length is checked after trimming, so "   abcd  " counts as 4 characters and is rejected
		// with a toast, with no request sent.
		if (content.length() < 5) {
			ToastUtils.show(this, "请输入您的意见！至少五个字！");
		} else {
			Map<String, String> extra = new HashMap<String, String>();
			extra.put("token", UserSession.getToken());
			extra.put("type", "0");
			try {
				JSONObject json = new JSONObject();
				json.put("text", content);
				// The text is sent as a JSON object, for example {"text":"hello world"}, inside
				// the "content" parameter. If building it fails, the request is still sent without
				// content.
				extra.put("content", json.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ApiClient.request(this,
					"https://server.example/app/api/v1/feedback/create_feedback", extra, new FeedbackSubmitCallback(
							this), true);

		}
	}
}
