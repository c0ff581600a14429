/*
 * Shows the current user's notifications from the MessageNotify provider through a CursorLoader
 * filtered by userId. Nothing is fetched from the server: requestData is empty and parseResponse
 * always returns false. Setting up the list disables refresh and marks all of the user's messages
 * read by setting is_new to 0, the same flag PersonFragment.hasNewMessage queries. A long press
 * asks for confirmation and passes the row position to DeleteMessageListener. A null or empty
 * cursor brings up a no-messages empty view.
 */
package com.valrara.chunyu.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.support.libs.fragment.BaseCursorListFragment;
import com.support.libs.widgets.EmptyView;
import com.support.libs.widgets.WindowDialog;
import com.valrara.chunyu.R;
import com.valrara.chunyu.adapter.MessageAdapter;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.data.UserSession;

import org.json.JSONObject;

public class SystemMessageFragment extends BaseCursorListFragment {

	static public BaseCursorListFragment newInstance() {
		return create(7,String.valueOf(7),R.layout.base_fragment_item_layout1,new SystemMessageFragment());
	}

	@Override
	protected android.support.v4.content.Loader<Cursor> createLoader(int id, Bundle args) {
		// The list is scoped to the same user id that markAllRead updates.
		return new android.support.v4.content.CursorLoader(context, ChunyuContract.MessageNotify.CONTENT_URI,null, "userId=? ",  new String[]{UserSession.getUserId()},null);
	}

	@Override
	protected void initListView(LayoutInflater inflater, View rootView) {
		setRefreshEnabled(false);
		// Runs during list setup, so opening the screen clears every unread flag for the user at
		// once, before any item is viewed.
		markAllRead();
	}

	private void markAllRead() {
		try {
			ContentValues values = new ContentValues(1);
			values.put("is_new", 0);
			// A failed update is only printed, and the flags stay as they were.
			context.getContentResolver().update(ChunyuContract.MessageNotify.CONTENT_URI, values, "userId =? ",new String[]{UserSession.getUserId()});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	protected void onItemClick(Cursor data) {
		if(data!=null){
			int system_type = data.getInt(data.getColumnIndex("system_type"));
	        String type_id = data.getString(data.getColumnIndex("type_id"));
		}
	}

	@Override
	protected boolean parseResponse(JSONObject result) {
		return false;
	}

	@Override
    public void onItemLongClick(View view,final int position) {
        WindowDialog.Builder builder = new WindowDialog.Builder(context);
        builder.setMessage("是否删除这条消息？");
        builder.setNegativeButton("取消").setPositiveButton("确定");
        builder.setOnButtonClickListener(new DeleteMessageListener(this, position));

        builder.create().show();
    }
	
	@Override
	protected com.support.libs.adapter.BaseCursorAdapter createAdapter() {
		return new MessageAdapter(context, null);
	}

	@Override
	protected void requestData() {
	}

	@Override
	protected void onCursorLoaded(Cursor data) {
		super.onCursorLoaded(data);
		if (data == null || data.getCount() == 0) {
			showEmptyView();
		}
	}

	@Override
	protected void showEmptyView() {
		// Does nothing before the empty view exists. Clearing the click listener makes a tap on
		// the empty state do nothing.
		if (emptyView != null) {
			emptyView.setOnClickListener(null);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setState(EmptyView.State.NO_DATA, "暂无消息", R.drawable.ico_empty_message);
		}
	}
}
