/*
 * Shows a Cursor of feedback entries as RecyclerView rows, each with the submitted problem and,
 * when present, the reply. onCreateViewHolder and onBindViewHolder forward to createHolder and
 * bindFeedback, which read the problem, the answer and two timestamps for each row. A row with a
 * reply shows the reply date in place of the question date.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.support.libs.adapter.CursorRecyclerAdapter;
import com.valrara.chunyu.R;
import com.valrara.chunyu.util.CommonUtils;

public class FeedbackAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindFeedback((FeedbackHolder) holder, cursor);
    }

    private Context context;

    /**
     * Inflates through the activity stored by the constructor rather than through the parent's
     * context.
     */
    public FeedbackHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_record_layout, parent, false);
        return new FeedbackHolder(view);
    }

    public FeedbackAdapter(Activity activity, Cursor cursor) {
        super(activity, cursor);
        this.context = activity;
    }

    public void bindFeedback(FeedbackHolder holder, Cursor cursor) {
        if (cursor != null) {
            String problem = cursor.getString(cursor.getColumnIndex("problem"));
            String answer = cursor.getString(cursor.getColumnIndex("answer"));
            long created_at = cursor.getLong(cursor.getColumnIndex("created_at"));
            long reply_at = cursor.getLong(cursor.getColumnIndex("reply_at"));

            holder.questionText.setText(problem);
            // A created_at of zero counts as no date and hides the question date.
            if (created_at != 0) {
                holder.questionDate.setVisibility(View.VISIBLE);
                holder.questionDate.setText(CommonUtils.formatTimeAgo(created_at));
            } else {
                holder.questionDate.setVisibility(View.GONE);
            }
            // The answer block is hidden first, so a holder recycled from an answered row does not
            // keep it. It is shown again only for non-empty answer text, and that path also hides
            // the question date.
            holder.answerLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(answer)) {
                holder.questionDate.setVisibility(View.GONE);
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.answerText.setText(answer);
                // A reply_at of zero hides the answer date while the answer text stays visible.
                if (reply_at != 0) {
                    holder.answerDate.setVisibility(View.VISIBLE);
                    holder.answerDate.setText(CommonUtils.formatTimeAgo(reply_at));
                } else {
                    holder.answerDate.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches the five views of one feedback row. answerLayout is the block that is toggled as one
     * unit for answered rows.
     */
    public class FeedbackHolder extends RecyclerView.ViewHolder {
        private TextView questionText;
        private TextView questionDate;
        private LinearLayout answerLayout;
        private TextView answerText;
        private TextView answerDate;

        public FeedbackHolder(View itemView) {
            super(itemView);
            questionText = (TextView) itemView.findViewById(R.id.feedback_questions);
            questionDate = (TextView) itemView.findViewById(R.id.feedback_questions_date);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.feedback_answer_layout);
            answerText = (TextView) itemView.findViewById(R.id.feedback_answer);
            answerDate = (TextView) itemView.findViewById(R.id.feedback_answer_date);
        }
    }
}
