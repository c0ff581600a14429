/*
 * Shows a Cursor of messages as RecyclerView rows, each with its text and an icon chosen from the
 * system_type column. onCreateViewHolder and onBindViewHolder forward to createHolder and
 * bindMessage.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.support.libs.adapter.CursorRecyclerAdapter;
import com.valrara.chunyu.R;

public class MessageAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindMessage((MessageHolder) holder, cursor);
    }

    public Context context;

    public MessageAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
    }

    public MessageHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_message_item_layout, parent, false);
        return new MessageHolder(view);
    }

    public void bindMessage(MessageHolder holder, Cursor cursor) {
        if (cursor != null) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            int type = cursor.getInt(cursor.getColumnIndex("system_type"));
            cursor.getInt(cursor.getColumnIndex("is_new"));
            holder.contentText.setText(content);
            // A system_type of 2 selects the system icon and every other value selects the
            // feedback icon. Each bind therefore resets the icon on a recycled holder.
            holder.iconView.setImageResource(type == 2? R.drawable.icon_system_msg:R.drawable.icon_feedback_msg);

        }
    }

    /**
     * Holds the message text view and the icon view found in the inflated row.
     */
    public class MessageHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView contentText;

        public MessageHolder(View itemView) {
            super(itemView);
            contentText = (TextView) itemView.findViewById(R.id.setting_left_name);
            iconView = (ImageView) itemView.findViewById(R.id.system_left_img);
        }
    }
}
