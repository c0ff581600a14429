/*
 * Shows a leaderboard from a Cursor in which each row gets an avatar loaded with Glide, a name, a
 * point total and, for ranks one to five, a rank image. The rank is the row's _id value, so the
 * cursor's _id column decides which rows get medals and colors. onCreateViewHolder and
 * onBindViewHolder forward to createHolder and bindRanking.
 */
package com.valrara.chunyu.adapter;

import android.content.Context;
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

public class RankingAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindRanking((RankingHolder) holder, cursor);
    }

    public RankingAdapter(Context context, Cursor cursor) {
        super(context, cursor);
    }

    public RankingHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_ranking_item_layout, parent, false);
        return new RankingHolder(view);
    }

    public void bindRanking(RankingHolder holder, Cursor cursor) {
        if (cursor != null) {
            // The rank comes from _id, not from the adapter position, so row order and displayed
            // rank match only when the cursor is sorted by _id.
            int rank = cursor.getInt(cursor.getColumnIndex("_id"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String point = cursor.getString(cursor.getColumnIndex("points"));
            String url = cursor.getString(cursor.getColumnIndex("head_url"));
            // context here is the inherited field, because the constructor only passes its
            // argument to super.
            Glide.with(context).load(url).placeholder(R.drawable.default_header).dontAnimate().into(holder.headerImage);
            holder.nameView.setText(name);
            holder.pointView.setText(point + " 分");
            // The point color is reset to the third color before the switch. Ranks 3 and above
            // keep that color, and a recycled holder does not carry over the first or second
            // color. For example, rank 2 ends with ranking_color_2 and the second image, while
            // rank 7 ends with ranking_color_3 and no image.
            holder.pointView.setTextColor(context.getResources().getColor(R.color.ranking_color_3));
            // Ranks outside 1 to 5 show no medal, also on a holder that showed one.
            switch (rank) {
                case 1:
                    holder.rankIcon.setImageResource(R.drawable.ranking_list_1);
                    holder.pointView.setTextColor(context.getResources().getColor(R.color.ranking_color_1));
                    break;
                case 2:
                    holder.rankIcon.setImageResource(R.drawable.ranking_list_2);
                    holder.pointView.setTextColor(context.getResources().getColor(R.color.ranking_color_2));
                    break;
                case 3:
                    holder.rankIcon.setImageResource(R.drawable.ranking_list_3);
                    break;
                case 4:
                    holder.rankIcon.setImageResource(R.drawable.ranking_list_4);
                    break;
                case 5:
                    holder.rankIcon.setImageResource(R.drawable.ranking_list_5);
                    break;
                default:
                    holder.rankIcon.setImageDrawable(null);
                    break;
            }
        }
    }

    /**
     * Holds the avatar, rank image, name and point views of one row.
     */
    public class RankingHolder extends RecyclerView.ViewHolder {
        private ImageView headerImage;
        private ImageView rankIcon;
        private TextView nameView;
        private TextView pointView;

        public RankingHolder(View itemView) {
            super(itemView);
            headerImage = (ImageView) itemView.findViewById(R.id.ranking_info_header);
            rankIcon = (ImageView) itemView.findViewById(R.id.ranking_info_img);
            nameView = (TextView) itemView.findViewById(R.id.ranking_info_name);
            pointView = (TextView) itemView.findViewById(R.id.ranking_info_point);
        }
    }
}
