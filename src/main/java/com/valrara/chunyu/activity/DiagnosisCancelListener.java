/*
 * Dialog button listener for DiagnosisActivity that cancels the dialog on any button, so every
 * choice behaves as a plain cancel.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;

/**
 * 取消事件监听器
 */
class DiagnosisCancelListener implements DialogInterface.OnClickListener {
    final DiagnosisActivity activity;
    DiagnosisCancelListener(DiagnosisActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
