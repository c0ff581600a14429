package com.support.libs.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/** A RecyclerView adapter over a list: one item per element. */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<?> list;

    public BaseRecyclerAdapter(Context context, List<?> list) {
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
