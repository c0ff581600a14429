/*
 * Binds rows of a Cursor of expert questions into RecyclerView cards that show the question and,
 * once answered, the answer next to a time label. The base class calls onCreateViewHolder and
 * onBindViewHolder, which forward to createHolder and bindQuestion. The holder caches the four
 * views that the binder fills. Whether the answer block shows is decided by the formatted answer
 * time, not by the answer text.
 */
package com.valrara.chunyu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.support.libs.adapter.CursorRecyclerAdapter;
import com.support.libs.utils.SpanUtils;
import com.valrara.chunyu.R;
import com.valrara.chunyu.util.CommonUtils;

public class ExpertQuestionAdapter extends CursorRecyclerAdapter {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor) {
        bindQuestion((ExpertQuestionHolder) holder, cursor);
    }

    private SparseArray<Integer> positionHeights = new SparseArray<>();

    public Context context;
    private ForegroundColorSpan themeSpan;

    /**
     * Stores the activity as the context used to build spans and prepares a theme-colored span. It
     * sets the inherited itemWidth to half of the screen width left after the reply image margin:
     * for a 1080 px screen and a 40 px margin that is (1080 - 40) / 2 = 520.
     */
    public ExpertQuestionAdapter(Activity context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        Resources resources = this.context.getResources();
        themeSpan = new ForegroundColorSpan(resources.getColor(R.color.theme_color));
        itemWidth = (resources.getDisplayMetrics().widthPixels - resources.getDimensionPixelOffset(R.dimen.reply_expert_image_margin))/2;
    }

    public ExpertQuestionHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expert_question_new_item_layout, parent, false);
        return new ExpertQuestionHolder(view);
    }

    public void bindQuestion(ExpertQuestionHolder holder, Cursor cursor) {
        if (cursor != null) {
            String question = cursor.getString(cursor.getColumnIndex("question"));
            String answer_time = CommonUtils.formatTimeAgo(cursor.getLong(cursor.getColumnIndex("answer_time")));
            String question_time = CommonUtils.formatTimeAgo(cursor.getLong(cursor.getColumnIndex("question_time")));
            // The question span is sized from answerText's text size, not from askContent's.
            SpannableString questionSpan = SpanUtils.buildSpannable(context, question, (int) holder.answerText.getTextSize());
            holder.askContent.setText(questionSpan);
            // An empty formatted answer time marks the row as unanswered, so the answer block is
            // hidden and the question time is shown. Otherwise the answer time takes its place.
            // Both branches set visibility, so a recycled holder never keeps the previous row's
            // answer block.
            if (TextUtils.isEmpty(answer_time)) {
                holder.answerLayout.setVisibility(View.GONE);
                holder.questionTime.setText(question_time);
            } else {
                holder.answerLayout.setVisibility(View.VISIBLE);
                holder.questionTime.setText(answer_time);
                String answer = cursor.getString(cursor.getColumnIndex("answer"));
                // An answered row with empty answer text still shows the block and its time and
                // hides only the text view.
                if (!TextUtils.isEmpty(answer)) {
                    holder.answerText.setVisibility(View.VISIBLE);
                    SpannableString spanString = SpanUtils.buildSpannable(context, answer, (int) holder.answerText.getTextSize());
                    holder.answerText.setText(spanString);

                } else {
                    holder.answerText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Looks up the question, answer and time views once for each inflated item, so binding does no
     * view searches.
     */
    public class ExpertQuestionHolder extends RecyclerView.ViewHolder {
        TextView askContent;
        TextView answerText;
        TextView questionTime;
        View answerLayout;
        public ExpertQuestionHolder(View itemView) {
            super(itemView);
            askContent = (TextView) itemView.findViewById(R.id.ask_content);

            answerLayout = itemView.findViewById(R.id.answer_content_layout);
            answerText = (TextView) itemView.findViewById(R.id.answer_text);
            questionTime = (TextView) itemView.findViewById(R.id.expert_question_time);
        }
    }

}
