/*
 * Handles the update prompt. The positive button installs or starts a download; any other button
 * either kills the process or just dismisses. VersionDownloadActivity is then finished.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * 版本更新对话框监听器
 */
class VersionDialogClickListener implements DialogInterface.OnClickListener {

	final VersionDownloadActivity activity;

	VersionDialogClickListener(VersionDownloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive installs the apk if apkReady. Otherwise it asks VersionDownService to start
		// downloading downloadUrl under notification id 10.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			dialog.dismiss();
			if (activity.apkReady) {
				activity.installApk();
			} else {
				activity.startService(new Intent(activity, VersionDownService.class)
						.putExtra("action", "start")
						.putExtra("notificationId", 10)
						.putExtra("url", activity.downloadUrl)
						.putExtra("name", activity.latestVersion));
			}
		} else {
			// The process is killed only when both exitable and forceUpdate are true. If only one
			// is true, the dialog is dismissed like a normal decline.
			if (activity.exitable && activity.forceUpdate) {
				try {
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				dialog.dismiss();
			}
		}
		// This line is reached for every button unless the process was already killed.
		activity.finish();
	}
}
