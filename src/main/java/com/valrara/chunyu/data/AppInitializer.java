package com.valrara.chunyu.data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.support.libs.volley.listener.ResponseListener;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.activity.VersionDownloadActivity;
import com.valrara.chunyu.provider.ChunyuContract.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start-up work of the main screen, and the update check.
 */
public class AppInitializer {

    /**
     * With loadTasks and a logged-in user, loads the user's point tasks into the task table. The
     * rows carry no "update" flag, so the provider replaces the table with them (names and points
     * included); PointTaskFragment later updates their progress.
     */
    public static void init(final Context context, boolean loadTasks) {
        if (!loadTasks || !UserSession.isLoggedIn()) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", UserSession.getToken());
        ApiClient.post(context, "https://api.example/mei/api/v1/task/list_user_task.json", params, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response, Map<String, String> requestParams) {
                JSONArray rows = response.optJSONArray("data");
                if (!ApiClient.isSuccess(response) || rows == null || rows.length() == 0) {
                    return;
                }
                ContentValues[] values = new ContentValues[rows.length()];
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.optJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put(Task.TASK_ID, row.optString("task_id"));
                    value.put(Task.NAME, row.optString("name"));
                    value.put(Task.POINTS, row.optString("points"));
                    value.put(Task.MAX_TIMES, row.optString("max_times"));
                    value.put(Task.CURRENT_TIMES, row.optString("times"));
                    value.put(Task.STATUS, row.optString("status"));
                    values[i] = value;
                }
                context.getContentResolver().bulkInsert(Task.CONTENT_URI, values);
            }

            @Override
            public void onError(String message) {
            }
        }, false);
    }

    /**
     * Opens VersionDownloadActivity with action 1, which asks the server for a newer version.
     */
    public static void checkUpdate(Context context, boolean fromUser) {
        Intent intent = new Intent(context, VersionDownloadActivity.class).putExtra("action", 1);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
