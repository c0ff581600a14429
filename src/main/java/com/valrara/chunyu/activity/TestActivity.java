/*
 * Runs a multiple-choice questionnaire stored in the content provider. It reads the rows whose
 * test_type matches the group_id extra into one cursor and shows one row at a time. questionIndex
 * is 1-based and maps to cursor position questionIndex-1. Tapping an answer highlights it and
 * stores its slot in selectedAnswer. Next appends the question id, answer id and answer text to
 * three parallel lists and advances; back pops the last entry. After the last question, the lists
 * become a JSON array that is posted when a token exists. Otherwise LoginActivity opens for a
 * result, and onActivityResult either posts the answers or drops the last one.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.widgets.CustomDialog;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    private TextView descriptionText, answerText1, answerText2, answerText3, answerText4, pagerText;
    private RelativeLayout answerLayout1, answerLayout2, answerLayout3, answerLayout4;
    private Button lastButton,nextButton;
    /**
     * 1-based position of the shown question. It reaches cursor.getCount()+1 once every question
     * has been answered.
     */
    private int questionIndex = 1;
    /**
     * Answer slot 0 to 3 for the current question. -1 means nothing chosen, which makes
     * submitAnswer record nothing.
     */
    private int selectedAnswer = 0;
    /**
     * Reused for every post. Each key is overwritten on each send.
     */
    private Map<String, String> pendingParams;
    private int groupId;
    private Cursor cursor;
    private String questionId, answerContent1, answerContent2, answerContent3, answerContent4, answerId1, answerId2, answerId3, answerId4;
    private JSONArray resultArray, answerArray;
    private JSONObject questionJson, answerJson, recordJson;
    /**
     * Parallel lists: index i of each list belongs to the i-th answered question. Their size is
     * always questionIndex-1 while answering.
     */
    private ArrayList questionIds, answerIds, answerContents;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pendingParams = new HashMap<String, String>();
        // A missing extra gives group 0, so the query matches test_type "0".
        groupId=getIntent().getIntExtra("group_id",0);
        descriptionText = (TextView) findViewById(R.id.tv_desc);
        answerText1 = (TextView) findViewById(R.id.tv_answer1);
        answerText2 = (TextView) findViewById(R.id.tv_answer2);
        answerText3 = (TextView) findViewById(R.id.tv_answer3);
        answerText4 = (TextView) findViewById(R.id.tv_answer4);
        pagerText = (TextView) findViewById(R.id.tv_pager);
        setTitleText("考试答题");
        answerLayout1 = (RelativeLayout) findViewById(R.id.rl_answer1);
        answerLayout2 = (RelativeLayout) findViewById(R.id.rl_answer2);
        answerLayout3 = (RelativeLayout) findViewById(R.id.rl_answer3);
        answerLayout4 = (RelativeLayout) findViewById(R.id.rl_answer4);
        lastButton = (Button) findViewById(R.id.btn_last);
        nextButton = (Button) findViewById(R.id.btn_next);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        answerLayout1.setOnClickListener(this);
        answerLayout2.setOnClickListener(this);
        answerLayout3.setOnClickListener(this);
        answerLayout4.setOnClickListener(this);

        resultArray = new JSONArray();
        questionIds = new ArrayList();
        answerIds = new ArrayList();
        answerContents = new ArrayList();
        loadQuestions();
    }

    private void loadQuestions() {
        // Reset to null first, so a failed query leaves no cursor. In that case showQuestion shows
        // nothing and onClick ignores every click.
        cursor = null;
        try {
            cursor = getContentResolver().query(ChunyuContract.Question.CONTENT_URI, null, "test_type = ? ", new String[]{String.valueOf(groupId)}, null);
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null)
                cursor.close();
        }
        showQuestion();
    }

    @Override
    protected void clickLeftButton() {
        // Going back drops the last recorded answer. Example: on question 3 the lists hold 2
        // entries; back removes the second and shows question 2 again. Next is then disabled until
        // an answer is tapped.
        if (questionIndex>1){
            questionIds.remove(questionIds.size()-1);
            answerIds.remove(answerIds.size()-1);
            answerContents.remove(answerContents.size()-1);

            questionIndex--;
            showQuestion();
            resetAnswerStyles();
            nextButton.setEnabled(false);
        }else{
            // On the first question, back asks whether to abandon the test. TestDialogClickListener
            // acts on the choice.
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setMessage("是否放弃已回答的问题");
            builder.setCancelable(true);
            builder.setNegativeText("残忍放弃").setPositiveText("继续完善");
            builder.setListener(new TestDialogClickListener(this));
            builder.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        clickLeftButton();
    }

    private void showQuestion() {
        if (cursor != null) {
            // Returns false once questionIndex passes the row count. The screen then keeps the
            // last question's text.
            if (cursor.moveToPosition(questionIndex - 1)) {
                String questionText = cursor.getString(cursor.getColumnIndex("title"));
                questionId = cursor.getString(cursor.getColumnIndex("question_id"));
                answerContent1 = cursor.getString(cursor.getColumnIndex("answer_content1"));
                answerContent2 = cursor.getString(cursor.getColumnIndex("answer_content2"));
                answerContent3 = cursor.getString(cursor.getColumnIndex("answer_content3"));
                answerContent4 = cursor.getString(cursor.getColumnIndex("answer_content4"));

                answerId1 = cursor.getString(cursor.getColumnIndex("answer_id1"));
                answerId2 = cursor.getString(cursor.getColumnIndex("answer_id2"));
                answerId3 = cursor.getString(cursor.getColumnIndex("answer_id3"));
                answerId4 = cursor.getString(cursor.getColumnIndex("answer_id4"));

                if (descriptionText != null && answerText1 != null && answerText2 != null && answerText3 != null && answerText4 != null && pagerText != null) {
                    descriptionText.setText(questionText);
                    answerText1.setText(answerContent1);
                    answerText2.setText(answerContent2);
                    answerText3.setText(answerContent3);
                    answerText4.setText(answerContent4);

                    // Example: the third of ten questions shows "3/10".
                    String pager = questionIndex + "/" + cursor.getCount();
                    pagerText.setText(pager);
                    // On the last row the next button changes to the submit label, and on other
                    // rows it changes back.
                    if (questionIndex==cursor.getCount()){
                        nextButton.setText("提交");
                    }else{
                        nextButton.setText("下一题");
                    }
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected int getLeftButtonResId() {
        return R.drawable.back_bk;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.test_activity_layout;
    }

    @Override
    public void onClick(View v) {
        // Ignores every click without questions or once all of them have been answered.
        if (cursor == null || questionIndex > cursor.getCount()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_last:
                clickLeftButton();
                // Clears the choice after stepping back, so next records nothing until a new
                // answer is tapped.
                selectedAnswer = -1;
                break;
            case R.id.btn_next:
                submitAnswer(selectedAnswer);
                break;
            case R.id.rl_answer1:
                resetAnswerStyles();
                nextButton.setEnabled(true);
                // The chosen row gets the highlight colours; the other rows are reset to white by
                // resetAnswerStyles.
                answerLayout1.setBackgroundColor(getResources().getColor(R.color.test_question_answer_selected_bg));
                answerText1.setTextColor(getResources().getColor(R.color.theme_color));
                selectedAnswer = 0;
                break;
            case R.id.rl_answer2:
                nextButton.setEnabled(true);
                resetAnswerStyles();
                answerLayout2.setBackgroundColor(getResources().getColor(R.color.test_question_answer_selected_bg));
                answerText2.setTextColor(getResources().getColor(R.color.theme_color));
                selectedAnswer = 1;
                break;
            case R.id.rl_answer3:
                nextButton.setEnabled(true);
                resetAnswerStyles();
                answerLayout3.setBackgroundColor(getResources().getColor(R.color.test_question_answer_selected_bg));
                answerText3.setTextColor(getResources().getColor(R.color.theme_color));
                selectedAnswer = 2;
                break;
            case R.id.rl_answer4:
                nextButton.setEnabled(true);
                resetAnswerStyles();
                answerLayout4.setBackgroundColor(getResources().getColor(R.color.test_question_answer_selected_bg));
                answerText4.setTextColor(getResources().getColor(R.color.theme_color));
                selectedAnswer = 3;
                break;
        }
    }

    private void resetAnswerStyles() {
        answerLayout1.setBackgroundColor(getResources().getColor(R.color.white));
        answerLayout2.setBackgroundColor(getResources().getColor(R.color.white));
        answerLayout3.setBackgroundColor(getResources().getColor(R.color.white));
        answerLayout4.setBackgroundColor(getResources().getColor(R.color.white));

        answerText1.setTextColor(getResources().getColor(R.color.test_question_text_color));
        answerText2.setTextColor(getResources().getColor(R.color.test_question_text_color));
        answerText3.setTextColor(getResources().getColor(R.color.test_question_text_color));
        answerText4.setTextColor(getResources().getColor(R.color.test_question_text_color));
    }

    /**
     * Values outside 0 to 3 (such as -1) record nothing and keep questionIndex. The button is
     * still disabled and the styles are reset.
     */
    private void submitAnswer(int selectedAnswer) {
        switch (selectedAnswer) {
            case 0:
                recordAnswer(questionId, answerId1, answerContent1);
                questionIndex++;
                showQuestion();
                break;
            case 1:
                recordAnswer(questionId, answerId2, answerContent2);
                questionIndex++;
                showQuestion();
                break;
            case 2:
                recordAnswer(questionId, answerId3, answerContent3);
                questionIndex++;
                showQuestion();
                break;
            case 3:
                recordAnswer(questionId, answerId4, answerContent4);
                questionIndex++;
                showQuestion();
                break;
        }
        nextButton.setEnabled(false);
        resetAnswerStyles();
        this.selectedAnswer = -1;

        // Example: with 10 questions, answering the tenth moves questionIndex to 11, which
        // triggers submission.
        if (questionIndex == cursor.getCount()+1) {
            submitResults();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private void submitResults() {
        //整理数据
        if (resultArray.length() > 0) {
            resultArray = new JSONArray();
        }
        for (int i = 0; i < questionIds.size(); i++) {
            try {
                answerArray = new JSONArray();
                questionJson = new JSONObject();
                answerJson = new JSONObject();
                recordJson = new JSONObject();
                questionJson.put("id", questionIds.get(i));
                answerJson.put("id", answerIds.get(i));
                answerJson.put("value", answerContents.get(i));
                answerArray.put(answerJson);
                recordJson.put("question", questionJson);
                recordJson.put("answer", answerArray);
                // Each record has the form {"question":{"id":q},"answer":[{"id":a,"value":text}]}
                // and is appended at the end of resultArray.
                resultArray.put(resultArray.length(), recordJson);
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
        //判断是否登录
        if (TextUtils.isEmpty(UserSession.getToken())) {
            answerArray = new JSONArray();
            questionJson = new JSONObject();
            answerJson = new JSONObject();
            recordJson = new JSONObject();
            // Steps back to the last question so clicks work again if the user returns without
            // logging in.
            questionIndex--;
            // The login screen is opened with request code 10086 and the is_from_inside flag. Its
            // result arrives in onActivityResult.
            startActivityForResult(new Intent(this,LoginActivity.class).putExtra("is_from_inside",true),10086);
        } else {
            sendResults();
        }
    }

    /**
     * Sends the answers to the questionnaire service; TestSubmitListener ends the test.
     */
    private void sendResults() {
        // Posts the token, the group id and the answer array as a JSON string.
        pendingParams.put("token", UserSession.getToken());
        pendingParams.put("group_id", String.valueOf(groupId));
        pendingParams.put("answer", resultArray.toString());
        ApiClient.post(this, "https://app.example/mei/api/v1/questionnaire/submit_answer", pendingParams, new TestSubmitListener(this), true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unless login returns result code 10086, the last recorded answer is dropped so the last
        // question can be answered again; with 10086 the answers are sent.
        if (resultCode != 10086) {
            questionIds.remove(questionIds.size()-1);
            answerIds.remove(answerIds.size()-1);
            answerContents.remove(answerContents.size()-1);
        } else {
            sendResults();
        }
    }

    private void recordAnswer(String questionId, String answerId, String answerContent) {
        // Adding at index size() appends, which keeps all three lists aligned.
        questionIds.add(questionIds.size(), questionId);
        answerIds.add(answerIds.size(), answerId);
        answerContents.add(answerContents.size(), answerContent);
    }
}
