/*
 * Handles taps on the ask menu item for ExpertQuestionFragment. With a non-empty session token it
 * opens PublicQuestionActivity. Otherwise it opens LoginActivity with is_from_inside set to true.
 */
package com.valrara.chunyu.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.MenuItem;

import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.PublicQuestionActivity;
import com.valrara.chunyu.data.UserSession;

/**
 * 提问按钮点击监听器
 */
class AskMenuClickListener implements MenuItem.OnMenuItemClickListener{

    final ExpertQuestionFragment fragment;


    AskMenuClickListener(ExpertQuestionFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (!TextUtils.isEmpty(UserSession.getToken())) { // 已登录
            fragment.startActivity(new Intent(fragment.activity, PublicQuestionActivity.class));
        } else { // 未登录
            fragment.startActivity(new Intent(fragment.activity, LoginActivity.class).putExtra("is_from_inside", true));
        }
        // Returning true marks the click as consumed in both branches.
        return true;
    }
}
