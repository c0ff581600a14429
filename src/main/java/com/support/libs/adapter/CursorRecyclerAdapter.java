/*
 * Turns RecyclerView's position-based binding into row-based binding: onBindViewHolder moves the
 * adapter's shared cursor to the position and hands it to the abstract two-argument method.
 */
package com.support.libs.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/** Binds each row by moving the cursor to the item's position first. */
public abstract class CursorRecyclerAdapter extends BaseCursorAdapter {

    protected Context context;
    protected int itemWidth;
    protected int itemHeight;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        super(cursor);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Cursor cursor = getCursor();
        // When the cursor is missing or cannot move there, the view is left unbound and keeps its
        // previous content.
        if (cursor != null && cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);
}
