/*
 * Checks DataProvider's bulkInsert and insert rules by writing and reading through Robolectric's
 * ContentResolver. Flags such as first_page, update and update_on_insert_failure travel inside the
 * ContentValues and decide what the provider clears, replaces or upserts. cv builds the values
 * from key/value pairs, with copies one set and adds a flag, and rows passes a batch along. count
 * and notified read back the stored rows and the change notifications recorded for one URI.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.valrara.chunyu.provider.ChunyuContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** DataProvider's bulkInsert rules per table, through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataRulesTest {
    /**
     * Set up per test instance from the application's resolver, which every call and notification
     * check goes through.
     */
    private final ContentResolver cr = ChunyuApp.instance.getContentResolver();

    @Test
    public void firstPageEmptiesTheWholeTable() {
        Uri[] uris = {ChunyuContract.ForumItem.CONTENT_URI, ChunyuContract.Feedback.CONTENT_URI,
                ChunyuContract.RankingInfo.CONTENT_URI, ChunyuContract.SocialQuestion.CONTENT_URI};
        String[] columns = {"title", "problem", "name", "question"};
        for (int i = 0; i < uris.length; i++) {
            String col = columns[i];
            // The first row's first_page empties the table before both rows are stored, giving 2;
            // a plain batch then appends "c", giving 3 rows.
            assertEquals(2, cr.bulkInsert(uris[i], rows(cv("first_page", true, col, "a"), cv(col, "b"))));
            assertEquals(1, cr.bulkInsert(uris[i], rows(cv(col, "c"))));
            assertEquals(3, count(uris[i], null));
            // A first_page batch of one row clears all three earlier rows, leaving only "d".
            cr.bulkInsert(uris[i], rows(cv("first_page", true, col, "d")));
            assertEquals(1, count(uris[i], col + "='d'"));
            assertEquals(1, count(uris[i], null));
            // The three batches notify the URI once each, giving 3.
            assertEquals(3, notified(uris[i]));
        }
    }

    @Test
    public void firstPageEmptiesOnlyItsOwnTypeOrVideo() {
        // Each case holds a URI, the values of the type or video being refreshed ("mine"), and the
        // values of a different one ("other").
        Object[][] cases = {
                {ChunyuContract.Question.CONTENT_URI, cv("test_type", "1"), cv("test_type", "2")},
                {ChunyuContract.VideoList.CONTENT_URI, cv("type", "1"), cv("type", "2")},
                {ChunyuContract.Reply.CONTENT_URI, cv("type", "1", "video_id", "5"), cv("type", "1", "video_id", "6")}};
        for (Object[] c : cases) {
            Uri uri = (Uri) c[0];
            ContentValues mine = (ContentValues) c[1];
            ContentValues other = (ContentValues) c[2];
            // Two "mine" rows and one "other" row give 3; a later first_page batch for "mine"
            // clears only its two rows and adds one, giving 2.
            cr.bulkInsert(uri, rows(with(mine, "first_page", true), new ContentValues(mine)));
            cr.bulkInsert(uri, rows(with(other, "first_page", true)));
            assertEquals(uri.toString(), 3, count(uri, null));
            cr.bulkInsert(uri, rows(with(mine, "first_page", true)));
            assertEquals(uri.toString(), 2, count(uri, null));
        }
    }

    @Test
    public void bannersReplaceTheirPlaceAndStoresTheWholeTable() {
        Uri banner = ChunyuContract.Banner.CONTENT_URI;
        // Two banners at place "1" and one at place "2"; the later place "1" batch replaces both
        // place "1" rows, giving 1 + 1 = 2 rows.
        cr.bulkInsert(banner, rows(cv("banner_id", 1, "place", "1"), cv("banner_id", 2, "place", "1")));
        cr.bulkInsert(banner, rows(cv("banner_id", 3, "place", "2")));
        assertEquals(1, cr.bulkInsert(banner, rows(cv("banner_id", 4, "place", "1"))));
        assertEquals(1, count(banner, "place='1' AND banner_id=4"));
        assertEquals(2, count(banner, null));

        Uri store = ChunyuContract.Store.CONTENT_URI;
        // For store every batch replaces the whole table, so only s3 is left, and the two batches
        // notify twice.
        cr.bulkInsert(store, rows(cv("store_id", "s1"), cv("store_id", "s2")));
        assertEquals(1, cr.bulkInsert(store, rows(cv("store_id", "s3"))));
        assertEquals(1, count(store, "store_id='s3'"));
        assertEquals(1, count(store, null));
        assertEquals(2, notified(store));
    }

    @Test
    public void usersAndTasksAreUpsertedByTheirIds() {
        Uri user = ChunyuContract.User.CONTENT_URI;
        // The row with an empty user_id is not stored, so the batch returns 2 instead of 3.
        assertEquals(2, cr.bulkInsert(user, rows(cv("user_id", "1", "nick_name", "a"),
                cv("user_id", "2", "nick_name", "b"), cv("user_id", "", "nick_name", "c"))));
        // A second row with user_id "1" updates that user in place, so there are still 2 rows and
        // the nick name becomes "z".
        assertEquals(1, cr.bulkInsert(user, rows(cv("user_id", "1", "nick_name", "z"))));
        assertEquals(2, count(user, null));
        assertEquals(1, count(user, "user_id='1' AND nick_name='z'"));

        // The task list load (no "update") replaces the table; the progress refresh upserts.
        Uri task = ChunyuContract.Task.CONTENT_URI;
        // The list load with no "update" flag removes id 9.
        cr.bulkInsert(task, rows(cv("id", "9", "name", "old")));
        cr.bulkInsert(task, rows(cv("id", "1", "name", "看视频", "points", 5), cv("id", "2", "name", "签到")));
        assertEquals(0, count(task, "id=9"));
        // With "update" on the first row the batch upserts: id 1 keeps its name and points and
        // gains status 2, and id 3 is added, giving 3 rows.
        assertEquals(2, cr.bulkInsert(task, rows(cv("update", true, "id", "1", "status", 2),
                cv("id", "3", "current_times", 1))));
        assertEquals(1, count(task, "id=1 AND name='看视频' AND points=5 AND status=2"));
        assertEquals(3, count(task, null));

        // insert's fallback updates the row its key names and tells the table's own observers.
        Uri store = ChunyuContract.Store.CONTENT_URI;
        cr.insert(store, cv("store_id", "s1", "name", "a"));
        Uri updated = cr.insert(store, cv("store_id", "s1", "name", "b",
                "update_on_insert_failure", true, "update_on_insert_failure_key", "store_id"));
        // The returned URI is the store URI with the key column's value appended.
        assertEquals(Uri.withAppendedPath(store, "s1"), updated);
        assertEquals(1, count(store, "name='b'"));
        // The two inserts together leave a single notification on the store URI.
        assertEquals(1, notified(store));
    }

    @Test
    public void userListsKeepTheirOrderAndAnEmptyFirstPageClearsThem() {
        Uri ids = ChunyuContract.UserIds.CONTENT_URI;
        // The second row carries no list keys, yet the query below finds both rows under list_type
        // "1" and category "c".
        assertEquals(2, cr.bulkInsert(ids, rows(
                cv("list_type", "1", "category_type", "c", "first_page", true, "user_id", "8", "nick_name", "b", "list_ids", "8"),
                cv("user_id", "7", "nick_name", "a", "list_ids", "7"))));
        // No sort order is given; the rows must still come back in batch order, "b" then "a".
        Cursor c = cr.query(ids, null, "B.list_type=? AND B.category_type=?", new String[] {"1", "c"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("b", c.getString(c.getColumnIndex("nick_name")));
        assertTrue(c.moveToNext());
        assertEquals("a", c.getString(c.getColumnIndex("nick_name")));
        c.close();
        // With a projection: the list rows joined on their listed ids.
        String[] joined = {"B_ID"};
        // Asking for the B_ID projection gives the joined form, whose first row lists id "8".
        c = cr.query(ids, joined, "B.list_type=? AND B.category_type=?", new String[] {"1", "c"}, null);
        assertTrue(c.moveToFirst());
        assertEquals(2, c.getCount());
        assertEquals("8", c.getString(c.getColumnIndex("B_LIST_IDS")));
        c.close();
        // Storing the list also notifies the user table once.
        assertEquals(1, notified(ChunyuContract.User.CONTENT_URI));

        // A first_page batch with only the list keys still returns 1 and clears the list,
        // notifying both the user and list URIs a second time.
        assertEquals(1, cr.bulkInsert(ids, rows(cv("list_type", "1", "category_type", "c", "first_page", true))));
        assertEquals(0, count(ids, null));
        assertEquals(2, notified(ChunyuContract.User.CONTENT_URI));
        assertEquals(2, notified(ids));
        // ... of the current user only.
        cr.insert(ids, cv("list_ids", "7", "user_id", "99", "list_type", "1", "category_type", "c"));
        // The list row added for user 99 must not appear in the joined result.
        try (Cursor mine = cr.query(ids, joined, "B.list_type=? AND B.category_type=?", new String[] {"1", "c"}, null)) {
            assertEquals(0, mine.getCount());
        }
    }

    /**
     * Takes alternating keys and values: Booleans are stored as booleans, everything else as its
     * String.valueOf text, so 4 becomes "4". An odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private static ContentValues cv(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            Object o = kv[i + 1];
            if (o instanceof Boolean) {
                v.put((String) kv[i], (Boolean) o);
            } else {
                v.put((String) kv[i], String.valueOf(o));
            }
        }
        return v;
    }

    private static ContentValues with(ContentValues base, String key, boolean flag) {
        // Copying first leaves base unchanged, so the same values can be reused across batches.
        ContentValues v = new ContentValues(base);
        v.put(key, flag);
        return v;
    }

    private static ContentValues[] rows(ContentValues... rows) {
        return rows;
    }

    private int count(Uri uri, String selection) {
        // The cursor is closed even when counting throws; a null selection counts every row.
        try (Cursor c = cr.query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private int notified(Uri uri) {
        int n = 0;
        // Counts every notification recorded on this resolver whose URI equals this one exactly;
        // notifications for child URIs are not counted.
        for (ShadowContentResolver.NotifiedUri u : shadowOf(cr).getNotifiedUris()) {
            n += u.uri.equals(uri) ? 1 : 0;
        }
        return n;
    }
}
