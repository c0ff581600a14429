/*
 * Hosts a JoinRankingFragment in the shared fragment layout, passing it the join name, store and
 * avatar URL received as intent extras; clicks are not handled here.
 */
package com.valrara.chunyu.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.JoinRankingFragment;

public class JoinRankingActivity extends BaseActivity {

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

    @Override
    protected Fragment createFragment() {
        // Missing extras reach the fragment as null, because getStringExtra returns null for
        // absent keys.
        return JoinRankingFragment.newInstance(
                getIntent().getStringExtra("join_name"),
                getIntent().getStringExtra("join_store"),
                getIntent().getStringExtra("head_url"));
    }

    @Override
    public void onClick(View v) {

    }
}
