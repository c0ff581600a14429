/*
 * Lists point-earning tasks from a Cursor as RecyclerView rows with the task name, the points it
 * gives and a status marker. onCreateViewHolder and onBindViewHolder forward to createHolder and
 * bindTask. A PointTaskListener can be stored with setListener.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.CursorRecyclerAdapter;
import com.valrara.chunyu.R;

public class PointTaskAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindTask((PointTaskHolder) holder, cursor);
    }

    public Context context;
    private PointTaskListener listener;

    /**
     * Declares no methods. setListener only stores an instance of it in listener.
     */
    public interface PointTaskListener {

    }
    public PointTaskAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
    }

    public PointTaskHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.point_task_item_layout, parent, false);
        return new PointTaskHolder(view);
    }

    public void setListener(PointTaskListener listener) {
        this.listener = listener;
    }

    public void bindTask(PointTaskHolder holder, Cursor cursor) {
        if (cursor != null) {
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String points = cursor.getString(cursor.getColumnIndex("points"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            holder.titleView.setText(name);
            // The points column is read as a string and placed between a fixed prefix and suffix,
            // so a value of "20" shows as the prefix, then 20, then the suffix.
            holder.numberView.setText("获得" + points + "积分");
            holder.statusView.setVisibility(View.GONE);
            // Only status 2 shows the marker and marks it selected. Any other status unselects and
            // hides it, which also resets a recycled holder.
            if (status == 2){
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setSelected(true);
            }else{
                holder.statusView.setSelected(false);
                holder.statusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Caches the title, points and status views of one task row.
     */
    public class PointTaskHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        TextView numberView;
        TextView statusView;
        public PointTaskHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.point_task_title);
            numberView = (TextView) itemView.findViewById(R.id.point_task_number);
            statusView = (TextView) itemView.findViewById(R.id.point_task_item_tv);
        }
    }
}
