/*
 * Close listener for the join notice. Closing the notice starts JoinActivity from the MainActivity
 * held by the MainActivityJoinCallback that created it.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;

import com.valrara.chunyu.widget.NoticeDialog;

/**
 * 弹出Dialog点击监听
 */
class MainJoinDialogListener implements NoticeDialog.OnNoticeCloseListener {
    final MainActivityJoinCallback outer;
    MainJoinDialogListener(MainActivityJoinCallback outer) {
        this.outer = outer;
    }
    @Override
    public void onClose() {
        outer.activity.startActivity(new Intent(outer.activity, JoinActivity.class));
    }
}
