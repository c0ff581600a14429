/*
 * Stores one group of questionnaire questions from the server, then asks SplashActivity for the
 * next group. Each question becomes one Question row holding its id, title, type, required flag,
 * the request's group_id, and up to four answers in numbered columns. All rows go in one
 * bulkInsert. When at least one row is inserted and the group's stage from
 * CommonUtils.getGroupStage is not 3, loadQuestionnaire is called with the stage plus one. Errors
 * are printed and request no further stage.
 */
package com.valrara.chunyu.activity;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.provider.ChunyuContract.Question;
import com.valrara.chunyu.util.CommonUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 持有SplashActivity引用的回调监听类
 * 
 */
class SplashQuestionListener implements ResponseListener {
	
	final SplashActivity activity;
	
	SplashQuestionListener(SplashActivity activity) {
		this.activity = activity;
	}

	/**
	 * Errors are ignored, and no next stage is requested from here.
	 */
	@Override
	public void onError(String error) {

	}

	@Override
	public void onResponse(JSONObject jsonObject, Map<String, String> urlParams) {
		try {
            if (ApiClient.isSuccess(jsonObject)) {
                JSONObject data = jsonObject.optJSONObject("data");
                data.optString("prompt");
                JSONArray questionList = data.optJSONArray("question");
                // A missing question array gives length 0, as does an empty one; neither inserts
                // rows nor requests another stage.
                int length = questionList == null ? 0 : questionList.length();
                if (questionList != null) {
                    ContentResolver resolver = activity.getContentResolver();
                    // Sized to the full list up front; each slot is filled in order, even when
                    // building its row fails partway.
                    ContentValues[] cvs = new ContentValues[length];
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject question = questionList.optJSONObject(i);
                            ContentValues values = new ContentValues();
                            // An exception here keeps the columns already put, so a partly filled
                            // row is still inserted instead of being dropped.
                            try {
                                values.put("question_id", question.optString("id"));
                                values.put("title", question.optString("title"));
                                values.put("answer_type", question.optString("type"));
                                values.put("required", question.optString("required"));
                                // test_type comes from the request's group_id parameter, not from
                                // the reply, so every row of this batch gets the same value.
                                values.put("test_type", urlParams.get("group_id"));
                                JSONArray answerList = question.optJSONArray("answer_list");
                                int count = answerList == null ? 0 : answerList.length();
                                if (count > 0) {
                                    for (int j = 0; j < count; j++) {
                                        JSONObject answer = answerList.optJSONObject(j);
                                        // Answer j fills the columns with suffix j+1; for example
                                        // the third answer fills answer_content3 and answer_id3.
                                        // Answers after the fourth are dropped.
                                        switch (j) {
                                            case 0:
                                                values.put("answer_content1", answer.optString("content"));
                                                values.put("answer_id1", answer.optString("id"));
                                                break;
                                            case 1:
                                                values.put("answer_content2", answer.optString("content"));
                                                values.put("answer_id2", answer.optString("id"));
                                                break;
                                            case 2:
                                                values.put("answer_content3", answer.optString("content"));
                                                values.put("answer_id3", answer.optString("id"));
                                                break;
                                            case 3:
                                                values.put("answer_content4", answer.optString("content"));
                                                values.put("answer_id4", answer.optString("id"));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                                // Only the first question of each batch is marked first_page.
                                if (i == 0)
                                    values.put("first_page", true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            cvs[i] = values;
                        }
                        if (resolver != null) {
                            // bulkInsert returns the number of rows inserted; the next stage is
                            // requested only when that number is above zero.
                            int number = resolver.bulkInsert(Question.CONTENT_URI, cvs);
                            if (number > 0) {
                                // Example: a group_id whose stage is 1 leads to
                                // loadQuestionnaire(2); a stage of 3 requests nothing more.
                                int stage = CommonUtils.getGroupStage(urlParams.get("group_id"));
                                if (stage != 3)
                                    activity.loadQuestionnaire(stage + 1);

                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
