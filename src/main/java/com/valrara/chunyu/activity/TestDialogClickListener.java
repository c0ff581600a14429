/*
 * Dismisses a TestActivity dialog on any button; every button except the positive one also
 * finishes the activity.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;

/**
 * 持有TestActivity引用的对话框点击监听类
 * 
 */
class TestDialogClickListener implements DialogInterface.OnClickListener {
	
	final TestActivity activity;
	
	TestDialogClickListener(TestActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (DialogInterface.BUTTON_POSITIVE != which) {
			activity.finish();
		}
	}

}
