/*
 * Handles the pause prompt. The positive button asks VersionDownService to pause the download of
 * downloadUrl, and every button closes the activity.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 暂停下载对话框监听器
 */
class VersionPauseClickListener implements DialogInterface.OnClickListener {

	final VersionDownloadActivity activity;

	VersionPauseClickListener(VersionDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			Intent intent = new Intent(activity, VersionDownService.class);
			// Notification id 10 matches the id used when VersionDialogClickListener starts the
			// download.
			intent.putExtra("notificationId", 10);
			intent.putExtra("action", "pause");
			intent.putExtra("url", activity.downloadUrl);
			activity.startService(intent);
		}
		activity.finish();
	}
}
