/*
 * Fills RecyclerView rows of forum topics from a Cursor with a title, a content preview, a reader
 * count and a cover image loaded with Glide. The constructor fixes the image size from two
 * dimension resources, and bindForum applies that size to each holder's image before the load.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindForum.
 */
package com.valrara.chunyu.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.CursorRecyclerAdapter;
import com.valrara.chunyu.R;

public class ForumAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindForum((ForumHolder) holder, cursor);
    }

    /**
     * itemWidth and itemHeight are inherited fields that bindForum reads for every row.
     */
    public ForumAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        Resources resources = context.getResources();
        itemWidth = resources.getDimensionPixelOffset(R.dimen.topic_image_width);
        itemHeight = resources.getDimensionPixelOffset(R.dimen.topic_image_height);
    }

    public ForumHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_forum_item_layout, parent, false);
        return new ForumHolder(view);
    }

    public void bindForum(ForumHolder holder, Cursor cursor) {
        if (cursor != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String view_number = cursor.getString(cursor.getColumnIndex("view_number"));
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            holder.title.setText(title);
            holder.content.setText(content);
            // Counts longer than five characters are replaced by a fixed label: "123456" (six
            // characters) becomes "10K+", while "99999" is shown as it is.
            if (view_number.length() > 5) {
                view_number = "10K+";
            }
            holder.readerCount.setText(view_number);
            ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
            // Layout params are rewritten only when the width differs, so a holder already sized
            // by an earlier bind skips the extra layout request.
            if (layoutParams != null && layoutParams.width != itemWidth) {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                holder.image.setLayoutParams(layoutParams);
            }
            // Glide uses the inherited context. The placeholder shows while the url loads, and
            // dontAnimate stops recycled images from fading in.
            Glide.with(context).load(url).placeholder(R.drawable.default_loading).dontAnimate().into(holder.image);
        }
    }

    public class ForumHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;
        private TextView content;
        private TextView readerCount;

        public ForumHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.forum_image);
            title = (TextView) itemView.findViewById(R.id.forum_topic_title);
            content = (TextView) itemView.findViewById(R.id.forum_user_content);
            readerCount = (TextView) itemView.findViewById(R.id.forum_user_reader_number);
        }
    }
}
