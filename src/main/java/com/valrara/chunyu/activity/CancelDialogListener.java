/*
 * Dialog button listener that cancels the dialog whichever button was pressed. It keeps the
 * AlertChromeClient it was built with.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;

/**
 * 取消事件监听器
 *
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

	final AlertChromeClient holder;

	CancelDialogListener(AlertChromeClient holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
