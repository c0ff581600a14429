package com.support.libs.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Base page: inflates getLayoutId() (by default the "layoutResId" argument), then hands the root
 * to initView and initViews.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** The hosting activity, set in onAttach. */
    protected Activity context;
    public Activity activity;
    /** True when the window draws its content under the status bar. */
    protected boolean translucentStatus;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity();
        this.activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutId(), container, false);
        translucentStatus = (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        initView(inflater, root);
        initViews(inflater, root);
        return root;
    }

    protected int getLayoutId() {
        return getArguments().getInt("layoutResId");
    }

    protected void initView(LayoutInflater inflater, View view) {
    }

    protected void initViews(LayoutInflater inflater, View root) {
    }

    @Override
    public void onClick(View v) {
    }
}
