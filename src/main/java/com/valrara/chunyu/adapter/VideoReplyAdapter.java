/*
 * Shows a Cursor of video replies as RecyclerView rows with the author's avatar, name, formatted
 * time and reply text. The constructor reads one dimension for both sides of the avatar. Each
 * VideoReplyHolder applies it to its avatar view once, when the holder is created.
 * onCreateViewHolder and onBindViewHolder forward to createHolder and bindVideoReply.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.CursorRecyclerAdapter;
import com.support.libs.utils.SpanUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.util.CommonUtils;

public class VideoReplyAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindVideoReply((VideoReplyHolder) holder, cursor);
    }

    public Context context;

    public VideoReplyAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
        Resources resources = this.context.getResources();
        // Width and height come from the same dimension, so avatars are square.
        itemWidth = resources.getDimensionPixelOffset(R.dimen.video_reply_header);
        itemHeight = resources.getDimensionPixelOffset(R.dimen.video_reply_header);
    }

    public VideoReplyHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_reply_list_item, parent, false);
        return new VideoReplyHolder(view);
    }

    public void bindVideoReply(VideoReplyHolder holder, Cursor cursor) {
        if (cursor != null) {
            String content = cursor.getString(cursor.getColumnIndex("reply_content"));
            long created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
            String userName = cursor.getString(cursor.getColumnIndex("user_name"));
            String headerUrl = cursor.getString(cursor.getColumnIndex("header_url"));
            // The reply text is turned into a spannable before display, and created_at is
            // formatted by CommonUtils.formatTimeAgo.
            SpannableString span = SpanUtils.buildSpannable(context, content);
            holder.contentView.setText(span);
            holder.timeView.setText(CommonUtils.formatTimeAgo(created_at));
            holder.nameView.setText(userName);
            // Glide loads the avatar into the header view that is already sized, with a default
            // image as placeholder and no fade.
            Glide.with(context).load(headerUrl).placeholder(R.drawable.default_header).dontAnimate().into(holder.headerView);
        }
    }

    public class VideoReplyHolder extends RecyclerView.ViewHolder {
        ImageView headerView;
        TextView nameView;
        TextView timeView;
        TextView contentView;

        public VideoReplyHolder(View itemView) {
            super(itemView);
            headerView = (ImageView) itemView.findViewById(R.id.iv_header);
            // Runs once for each inflated row, so later binds reuse the sized avatar without
            // touching its layout params.
            ViewGroup.LayoutParams layoutParams = headerView.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            headerView.setLayoutParams(layoutParams);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
