package com.support.libs.adapter;

import android.view.View;

/** Item taps of a list; see com.support.libs.widgets.MyRecyclerView#setOnItemClickListener. */
public final class ItemClickSupport {

    /** Gets the tapped item view and its position in the list's adapter (header views not counted). */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
