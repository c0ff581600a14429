/*
 * Lays out a Cursor of videos as equal-width RecyclerView tiles with a cover image, title,
 * duration, view count, publish date and an original marker. The constructor works out the tile
 * size from the screen width once. Each VideoListHolder applies that size to its cover and press
 * area when it is created, so binding only fills in content. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindVideoItem.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.support.libs.adapter.CursorRecyclerAdapter;
import com.valrara.chunyu.R;
import com.valrara.chunyu.util.CommonUtils;

public class VideoListAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindVideoItem((VideoListHolder) holder, cursor);
    }

    public Context context;

    public VideoListAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
        Resources resources = this.context.getResources();
        // Splits the width left after two side margins and one middle gap into two columns: for
        // 1080 px, 30 px margins and a 20 px gap that is (1080 - 60 - 20) / 2 = 500. The height
        // equals the width, which gives square covers.
        itemWidth = (resources.getDisplayMetrics().widthPixels
                - resources.getDimensionPixelOffset(R.dimen.video_list_left_margin) * 2
                - resources.getDimensionPixelOffset(R.dimen.video_list_mid_margin)) / 2;
        itemHeight = (int) ((float) itemWidth * 1);
    }

    public VideoListHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
        return new VideoListHolder(view);
    }

    public void bindVideoItem(VideoListHolder holder, Cursor cursor) {
        if (cursor != null) {
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String view_number = cursor.getString(cursor.getColumnIndex("view_number"));
            int video_length = cursor.getInt(cursor.getColumnIndex("video_length"));
            int original = cursor.getInt(cursor.getColumnIndex("original"));
            long created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
            // An original flag of zero hides the marker, and any other value shows it.
            holder.originalIcon.setVisibility(original == 0 ? View.GONE : View.VISIBLE);
            holder.titleView.setText(title);
            // Counts that parse to 10000 or more show a fixed label, and smaller counts show the
            // raw string.
            if (CommonUtils.parseViewCount(view_number) >= 10000) {
                holder.viewNumberView.setText("10k+");
            } else {
                holder.viewNumberView.setText(view_number);
            }
            // video_length is in seconds and is split into minutes and seconds, so 125 becomes 2
            // and 5. Zero shows a fixed text instead of a duration.
            if (video_length == 0) {
                holder.timeView.setText("未知");
            } else {
                holder.timeView.setText(CommonUtils.formatMinutesSeconds(video_length / 60, video_length % 60));
            }
            // The creation time is shown as a calendar date in the year.month.day pattern, not as
            // a relative time.
            holder.createTimeView.setText(CommonUtils.formatDate(created_at, "yyyy.MM.dd"));
            Glide.with(context).load(url).placeholder(R.color.video_list_loading_color).dontAnimate().into(holder.background);
        }
    }

    public class VideoListHolder extends RecyclerView.ViewHolder {
        ImageView background;
        LinearLayout pressLayout;
        TextView titleView;
        TextView timeView;
        TextView viewNumberView;
        TextView createTimeView;
        ImageView originalIcon;

        public VideoListHolder(View itemView) {
            super(itemView);
            background = (ImageView) itemView.findViewById(R.id.iv_bg);
            pressLayout = (LinearLayout) itemView.findViewById(R.id.ll_press);
            // The inner holder reads the adapter's itemWidth and itemHeight, which the constructor
            // sets. The press area is as wide as the tile and 253/162 times as tall in integer
            // math, for example 500 * 253 / 162 = 780.
            ViewGroup.LayoutParams layoutParams = pressLayout.getLayoutParams();
            ViewGroup.LayoutParams params = background.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth * 253 / 162;
            background.setLayoutParams(params);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            originalIcon = (ImageView) itemView.findViewById(R.id.iv_original);
            pressLayout.setLayoutParams(layoutParams);
            createTimeView = (TextView) itemView.findViewById(R.id.tv_create_time);
            timeView = (TextView) itemView.findViewById(R.id.tv_time);
            viewNumberView = (TextView) itemView.findViewById(R.id.tv_view_number);
        }
    }

}
