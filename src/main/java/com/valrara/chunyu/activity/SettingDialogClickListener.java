/*
 * Closes a SettingActivity dialog on any button; the negative button also opens DiagnosisActivity.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 持有SettingActivity引用的对话框点击监听类
 * 
 */
class SettingDialogClickListener implements DialogInterface.OnClickListener {
	
	final SettingActivity activity;
	
	SettingDialogClickListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Cancelled before the branch, so the dialog closes whichever button was pressed.
		dialog.cancel();
		if (DialogInterface.BUTTON_NEGATIVE == which) {
			Intent intent = new Intent(activity, DiagnosisActivity.class);
			activity.startActivity(intent);
		}
	}

}
