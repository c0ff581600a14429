/*
 * Hosts GuideFragment in a layout without a title bar, with the base class obtaining the fragment
 * through createFragment. The click, create and pause overrides add nothing beyond the base class.
 */
package com.valrara.chunyu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.GuideFragment;

public class GuideActivity extends BaseActivity {

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected Fragment createFragment() {
		return new GuideFragment();
	}

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_no_title_layout;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
