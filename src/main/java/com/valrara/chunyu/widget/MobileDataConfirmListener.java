package com.valrara.chunyu.widget;

import android.content.DialogInterface;

class MobileDataConfirmListener implements DialogInterface.OnClickListener {
    final MobileDataWarningListener warningListener;

    MobileDataConfirmListener(MobileDataWarningListener listener) {
        this.warningListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Playback continues with the play state saved before the first dialog.
        JCVideoPlayer.continuePlayback(warningListener.player, warningListener.playState);
    }
}
