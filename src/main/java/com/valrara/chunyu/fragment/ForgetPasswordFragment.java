package com.valrara.chunyu.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.fragment.BaseFragment;
import com.valrara.chunyu.R;
import com.valrara.chunyu.listener.RegisterListener;

/**
 * 找回密码第二步：第一步已用验证码设置了新密码，这里提示完成并回到登录页
 */
public class ForgetPasswordFragment extends BaseFragment {

    /** Not needed: this last step ends by closing the screen (onClick). */
    public void setCallback(RegisterListener callback) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_password_layout;
    }

    @Override
    protected void initView(LayoutInflater inflater, View view) {
        super.initView(inflater, view);
        view.findViewById(R.id.btn_go_login).setOnClickListener(this);
    }

    /**
     * The register screen was opened from the login screen, so closing it returns there.
     */
    @Override
    public void onClick(View v) {
        getActivity().finish();
    }
}
