/*
 * Queries MediaStore for image ids and file paths, newest first, and shows them in a three-column
 * GridView built in code rather than from a layout. The cursor serves the whole activity: the
 * CursorAdapter reads it while binding cells, and onItemClick reads the tapped row through the
 * same adapter. It is therefore closed only in onDestroy.
 */
package com.support.libs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the device's images, newest first, in a grid. A tap returns RESULT_OK with the chosen file
 * path in the string list extra "select_result" (single choice, "select_count_mode" 0).
 */
public class MultiImageSelectorActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Column 0 is the _id that CursorAdapter needs for its item ids; column 1, DATA, is the file
     * path that bindView and onItemClick read by index.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // Cell height is a third of the screen width, e.g. 1080 px gives 360 px cells, so with
        // three columns the cells come out about square.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setOnItemClickListener(this);
        grid.setAdapter(new CursorAdapter(this, cursor, 0) {
            @Override
            public View newView(Context context, Cursor c, ViewGroup parent) {
                ImageView view = new ImageView(context);
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return view;
            }

            @Override
            public void bindView(View view, Context context, Cursor c) {
                // Glide loads the file off the main thread into the recycled view, replacing
                // whatever image that view held before.
                Glide.with(context).load(new File(c.getString(1))).into((ImageView) view);
            }
        });
        setContentView(grid);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // CursorAdapter returns its own cursor moved to the tapped row, so column 1 here is that
        // row's file path.
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        ArrayList<String> result = new ArrayList<>();
        result.add(c.getString(1));
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", result));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The query may return null, for example when the provider is unavailable.
        if (cursor != null) {
            cursor.close();
        }
    }
}
