package com.valrara.chunyu.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.support.libs.fragment.BaseCursorListFragment;
import com.valrara.chunyu.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of the rows a paged request answers in data.rows, kept in one provider table: page 1
 * replaces the table's rows, an empty page 1 empties it.
 */
abstract class RowsListFragment extends BaseCursorListFragment {

    /** The table the rows are kept in. */
    abstract Uri rowsUri();

    /** One row of the reply as the table's values. */
    abstract ContentValues toValues(JSONObject row);

    @Override
    protected Loader<Cursor> createLoader(int id, Bundle args) {
        return new CursorLoader(context, rowsUri(), null, null, null, null);
    }

    @Override
    protected boolean parseResponse(JSONObject result) {
        JSONObject data = result.optJSONObject("data");
        JSONArray rows = data != null ? data.optJSONArray("rows") : null;
        if (!ApiClient.isSuccess(result) || rows == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        int len = rows.length();
        if (len == 0) {
            if (page == 1) {
                resolver.delete(rowsUri(), null, null);
                showEmptyView();
            }
            return false;
        }
        ContentValues[] values = new ContentValues[len];
        for (int i = 0; i < len; i++) {
            values[i] = toValues(rows.optJSONObject(i));
        }
        // first_page makes the provider drop the old rows before page 1 is stored.
        if (page == 1) {
            values[0].put("first_page", true);
        }
        return resolver.bulkInsert(rowsUri(), values) > 0;
    }
}
