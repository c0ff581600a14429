package com.support.libs.widgets;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.support.libs.adapter.GridGroupAdapter;
import com.support.libs.adapter.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView with header views shown ahead of the adapter's items, and item taps passed to an
 * ItemClickSupport.OnItemClickListener with the item's position in the adapter (headers not counted).
 * A vertical list by default; a GridGroupAdapter is laid out in its columns, headers across the width.
 */
public class MyRecyclerView extends RecyclerView {

    private final List<View> headers = new ArrayList<View>();
    private ItemClickSupport.OnItemClickListener itemClickListener;

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
        addOnChildAttachStateChangeListener(new ItemTapListener());
    }

    /** A header inflated without a parent spans the list's width, as in a ListView. */
    public void addHeaderView(View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        headers.add(header);
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(ItemClickSupport.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** Sets the adapter behind the header views; getAdapter() returns the adapter showing both. */
    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof GridGroupAdapter) {
            final int columns = ((GridGroupAdapter) adapter).getColumns();
            GridLayoutManager grid = new GridLayoutManager(getContext(), columns);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position < headers.size() ? columns : 1;
                }
            });
            setLayoutManager(grid);
        }
        super.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    /** Headers first (view types -1, -2, …), then the items of the wrapped adapter. */
    private class HeaderAdapter extends Adapter<ViewHolder> {
        private final Adapter<ViewHolder> adapter;

        @SuppressWarnings("unchecked")
        HeaderAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return headers.size() + adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return position < headers.size() ? -1 - position : adapter.getItemViewType(position - headers.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType < 0) {
                ViewHolder holder = new ViewHolder(headers.get(-1 - viewType)) {
                };
                // A header view has a single holder at a time: it is not kept for reuse.
                holder.setIsRecyclable(false);
                return holder;
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (position >= headers.size()) {
                adapter.onBindViewHolder(holder, position - headers.size());
            }
        }
    }

    private class ItemTapListener implements OnClickListener, OnLongClickListener, OnChildAttachStateChangeListener {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            if (!headers.contains(view)) {
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
        }

        @Override
        public void onClick(View view) {
            int position = getChildAdapterPosition(view) - headers.size();
            if (itemClickListener != null && position >= 0) {
                itemClickListener.onItemClick(view, position);
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int position = getChildAdapterPosition(view) - headers.size();
            if (itemClickListener == null || position < 0) {
                return false;
            }
            itemClickListener.onItemLongClick(view, position);
            return true;
        }
    }
}
