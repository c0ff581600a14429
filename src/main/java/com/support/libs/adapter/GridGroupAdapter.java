package com.support.libs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Shows the items of a cursor adapter in a grid of {@code columns} columns: each item gets the size
 * from setItemSize and its place from setMargins. MyRecyclerView lays it out with that many spans.
 */
public class GridGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int columns;
    private final BaseCursorAdapter adapter;
    private int itemWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int itemHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int side;
    private int top;
    private int spacing;
    private int bottom;
    private int rowSpacing;

    public GridGroupAdapter(Context context, int columns, BaseCursorAdapter adapter) {
        this.columns = columns;
        this.adapter = adapter;
        // The list fragment swaps cursors into the wrapped adapter; follow its changes.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public int getColumns() {
        return columns;
    }

    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * side: space between the list's edges and the outer columns; spacing: gap between columns;
     * top/bottom: space above/below each item; rowSpacing: extra space above every row but the first.
     */
    public void setMargins(int side, int top, int spacing, int bottom, int rowSpacing) {
        this.side = side;
        this.top = top;
        this.spacing = spacing;
        this.bottom = bottom;
        this.rowSpacing = rowSpacing;
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        int column = position % columns;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        params.width = itemWidth;
        params.height = itemHeight;
        // Each column's span is 1/columns of the width; this offset puts the items side + n * (item + spacing)
        // from the left edge.
        params.leftMargin = side + column * (spacing - 2 * side) / columns;
        params.topMargin = top + (position < columns ? 0 : rowSpacing);
        params.bottomMargin = bottom;
        holder.itemView.setLayoutParams(params);
    }
}
