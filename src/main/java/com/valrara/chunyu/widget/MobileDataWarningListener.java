package com.valrara.chunyu.widget;

import android.content.DialogInterface;

import com.support.libs.widgets.CustomDialog;

/**
 * Handles the mobile-data warning dialog and passes the player's state at the tap on to
 * continuePlayback.
 */
class MobileDataWarningListener implements DialogInterface.OnClickListener {
    final JCVideoPlayer player;
    final int playState;


    MobileDataWarningListener(JCVideoPlayer player, int playState) {
        this.player = player;
        this.playState = playState;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Only the positive button opens the second notice; any other button just closes.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            CustomDialog.Builder alertDialog = new CustomDialog.Builder(this.player.context);
            alertDialog.setMessage("您可以在个人中心-设置-使用3G／4G网络，点击关闭按钮");
            alertDialog.setButtonText("我知道了");
            alertDialog.setOnButtonClickListener(new MobileDataConfirmListener(this));
            alertDialog.create().show();
        }
    }

}
