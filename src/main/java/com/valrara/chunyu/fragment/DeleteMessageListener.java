/*
 * Deletes one system message after the user confirms in a dialog: it runs the user's message query
 * again for the ids only, moves to the clicked position and deletes the row with that id.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;

import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract;

/**
 * 删除消息对话框监听器：确定后删除列表中该位置的消息，列表随之刷新
 */
class DeleteMessageListener implements DialogInterface.OnClickListener {

    final SystemMessageFragment fragment;
    final int position;

    DeleteMessageListener(SystemMessageFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes on any button, but only the positive button goes on to delete.
        dialog.dismiss();
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        // The same query as the list's loader, so the position names the same row.
        ContentResolver resolver = fragment.activity.getContentResolver();
        Cursor cursor = resolver.query(ChunyuContract.MessageNotify.CONTENT_URI, new String[]{"_id"},
                "userId=? ", new String[]{UserSession.getUserId()}, null);
        // If the query gives no cursor, nothing is deleted.
        if (cursor == null) {
            return;
        }
        try {
            // If the position is past the cursor's end, moveToPosition fails and nothing is
            // deleted.
            if (cursor.moveToPosition(position)) {
                resolver.delete(ChunyuContract.MessageNotify.CONTENT_URI, "_id=?", new String[]{cursor.getString(0)});
            }
        } finally {
            // The cursor is closed in finally, so it is released even if the delete throws.
            cursor.close();
        }
    }
}
