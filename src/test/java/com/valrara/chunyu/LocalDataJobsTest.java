package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.provider.DataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 35: the 13 tables of the manifest's provider, through the ContentResolver as the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataJobsTest {

    @Test
    public void everyTableInsertsQueriesUpdatesDeletesAndNotifies() {
        ContentResolver cr = ChunyuApp.instance.getContentResolver();
        String[] tables = {"user", "user_ids", "question", "forum_item", "banner", "feedback", "task",
                "ranking_info", "store", "message_notify", "video_list", "reply", "social_question"};
        // Update and delete tell the table's observers; insert only for user and message_notify (a
        // pushed message refreshes the message list); a user update also tells user_ids.
        int[] notes = {3, 3, 2, 2, 2, 2, 2, 2, 2, 3, 2, 2, 2};
        assertEquals(tables.length, DataProvider.CONTENT_URIS.length);
        for (int i = 0; i < tables.length; i++) {
            Uri uri = DataProvider.CONTENT_URIS[i];
            // The diagnosis dump walks CONTENT_URIS; each must name its own table.
            assertEquals(Uri.withAppendedPath(ChunyuContract.CONTENT_URI, tables[i]), uri);
            Uri row = cr.insert(uri, new ContentValues());
            Cursor c = cr.query(row, null, null, null, null);
            assertEquals(tables[i], 1, c.getCount());
            c.moveToFirst();
            String column = c.getColumnName(c.getColumnCount() - 1);
            c.close();

            ContentValues values = new ContentValues();
            values.put(column, "v" + i);
            assertEquals(tables[i], 1, cr.update(uri, values, null, null));
            c = cr.query(uri, new String[] {column}, null, null, null);
            assertTrue(c.moveToFirst());
            assertEquals("v" + i, c.getString(0));
            c.close();
            assertEquals(1, cr.delete(uri, column + "=?", new String[] {"v" + i}));
            assertEquals(0, cr.query(uri, null, null, null, null).getCount());
            assertEquals(tables[i], notes[i], notified(cr, uri));
        }
        // A URI of no table reads as empty and stores nothing.
        Uri unknown = Uri.withAppendedPath(ChunyuContract.CONTENT_URI, "nothing");
        assertEquals(0, cr.query(unknown, null, null, null, null).getCount());
        assertNull(cr.insert(unknown, new ContentValues()));
    }

    private static int notified(ContentResolver cr, Uri uri) {
        int n = 0;
        for (ShadowContentResolver.NotifiedUri u : shadowOf(cr).getNotifiedUris()) {
            n += u.uri.equals(uri) ? 1 : 0;
        }
        return n;
    }
}
