/*
 * Lets the user type text and post it as feedback of type 1. The right title button "发布" submits,
 * while the left button and back hide the keyboard and then finish.
 */
package com.valrara.chunyu.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.ToastUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicQuestionActivity extends BaseActivity {

	private EditText contentEditText;

	@Override
	protected int getLeftButtonResId(){
		return R.drawable.back_bk;
	}
	
	@Override
	protected CharSequence getRightButtonText() {
		return "发布";
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_public_question_layout;
	}

	@Override
	protected void clickRightButton() {
		submitFeedback();
	}

	@Override
	protected void clickLeftButton(){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden using the focused view's window token; with no focused view a
		// null token is passed.
		imm.hideSoftInputFromWindow(getCurrentFocus() == null ? null : getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		finish();
	}

	@Override
	protected void setupView() {
		contentEditText =  (EditText) findViewById(R.id.et_main);
	}

	@Override
	public void onClick(View view) {

	}

	private void submitFeedback() {
		
		String text = contentEditText.getText().toString().trim();
		// Length is counted after trimming, so input "a  " counts as one character and is rejected
		// with a toast.
		if(text.length() < 2){
			ToastUtils.show(this, "请输入文字，至少2个字！");
			return;
		}
		
		Map<String,String> params = new HashMap<>();
		params.put("token", UserSession.getToken());
		params.put("type", "1");
		try {
			//content:{text：填写内容}
			JSONObject content = new JSONObject();
			content.put("text", text);
			// The content parameter is a JSON string, so text "hello" is sent as {"text":"hello"}.
			params.put("content", content.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// PublicQuestionSubmitListener is given this activity to handle the response.
		ApiClient.post(this, "https://server.example/api/v1/feedback/create_feedback", params, new PublicQuestionSubmitListener(this), true);
	}
}
