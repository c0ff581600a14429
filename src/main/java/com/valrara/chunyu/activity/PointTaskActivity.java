/*
 * Hosts the points-task screen: the base activity places PointTaskFragment, returned by
 * createFragment, in the shared fragment layout with a back icon, and clicks are left unhandled
 * here.
 */
package com.valrara.chunyu.activity;

import android.support.v4.app.Fragment;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.PointTaskFragment;

/**
 * 积分页面
 */
public class PointTaskActivity extends BaseActivity {

    @Override
    public void onClick(View v) {

    }

    @Override
    protected Fragment createFragment() {
        return PointTaskFragment.newInstance();
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.base_activity_fragment_layout;
    }

}
