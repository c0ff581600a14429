/*
 * Shows the history record list by handing HistoryRecordFragment.newInstance() to the base
 * activity through createFragment. The back icon is supplied by getLeftButtonResId, and the right
 * title button, labelled feedback, opens FeedbackActivity.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.HistoryRecordFragment;

public class HistoryRecordActivity extends BaseActivity {

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected CharSequence getRightButtonText() {
		return "反馈";
	}

	@Override
	protected void clickRightButton() {
		// The base class handling runs first, before FeedbackActivity is started.
		super.clickRightButton();

		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	protected Fragment createFragment() {
		new HistoryRecordFragment();
		return HistoryRecordFragment.newInstance();
	}
}
