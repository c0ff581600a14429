/*
 * Handles the dialog shown after a diagnosis dump. The positive button opens the dump file as
 * plain text in another app, started from DumpTask's activity.
 */
package com.valrara.chunyu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * 打开文件监听器
 *
 */
class OpenFileClickListener implements DialogInterface.OnClickListener {

	final DiagnosisActivity.DumpTask holder;

	OpenFileClickListener(DiagnosisActivity.DumpTask holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		// Every button cancels the dialog, and only the positive one tries to open the file.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(new File(holder.dumpPath));
				intent.setDataAndType(uri, "text/plain");
				holder.activityRef.get().startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(holder.activityRef.get(), "打开失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
