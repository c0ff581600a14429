/*
 * Sign-up screen that asks the server for the user's activity status and then shows the matching
 * fragment. setupView shows a placeholder empty view and posts the token to statusListener.
 * switchFragment shows JoinStartFragment for status 0 and JoinStatusFragment for status 1, hiding
 * whatever was in the container. onActivityResult forwards request 100 to the status fragment; for
 * other requests, a RESULT_FIRST_USER result closes this screen. The right title button opens
 * PointTaskActivity.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.support.libs.activity.BaseActivity;
import com.support.libs.volley.callback.ResponseListener;
import com.support.libs.widgets.EmptyView;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.fragment.JoinStartFragment;
import com.valrara.chunyu.fragment.JoinStatusFragment;
import com.valrara.chunyu.data.UserSession;

import java.util.HashMap;
import java.util.Map;

public class JoinActivity extends BaseActivity {

	/**
	 * Field initializers run at construction, so the listener exists before setupView calls
	 * requestStatus.
	 */
	private ResponseListener statusListener = new JoinCallback(this);
	private Fragment currentFragment;
	private JoinStartFragment startFragment;
	private JoinStatusFragment statusFragment;
	EmptyView emptyView;

	@Override
	public int getLayoutResource() {
		return R.layout.activity_join_layout;
	}

	@Override
	protected void setupView() {
		super.setupView();
		setTitleText("报名");
		emptyView = (EmptyView)findViewById(R.id.empty_view);
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setState(EmptyView.State.NO_DATA, "暂无信息", R.drawable.ico_empty_message);
		requestStatus();
	}
	
	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}
	
	@Override
	protected CharSequence getRightButtonText() {
		return "积分任务";
	}
	
	@Override
	protected void clickRightButton() {
		startActivity(new Intent(this, PointTaskActivity.class));
	}
	
	@Override
	public void onClick(View v) {
	}
	
	private void requestStatus() {
		Map<String, String> extra = new HashMap<String, String>();
		extra.put("token", UserSession.getToken());
		ApiClient.request(this,
				"https://server.example/app/api/v1/activity/activity_customer_status", extra, statusListener, true);
	}
	
	/**
	 * Each fragment is created once, with the JSON from the first call that needs it, and later
	 * calls only show it again, ignoring newer JSON. Any status other than 0 or 1 hides and then
	 * re-shows the current fragment without changing the title, and before the first valid status
	 * nothing is committed.
	 */
	final void switchFragment(final int status, final String statusJson) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment home = fm
				.findFragmentById(R.id.fragment_container);
		FragmentTransaction ft = fm.beginTransaction();
		
		// The fragment in the container can be the same object as currentFragment; hiding it twice
		// is fine because the show below undoes it.
		if(home != null){
			ft.hide(home);
		}
		
		if(currentFragment != null){
			ft.hide(currentFragment);
		}
		switch(status){
		case 0:
			setTitleText("报名");
			if(startFragment == null){
				startFragment = JoinStartFragment.newInstance(statusJson);
			}
			currentFragment = startFragment;
			break;
		case 1:
			setTitleText("报名信息");
			if(statusFragment == null){
				statusFragment = JoinStatusFragment.newInstance(statusJson);
			}
			currentFragment = statusFragment;
			break;
		default:
			break;
		}
		// A commit after the activity's state has been saved throws; it is caught and printed, so
		// the switch is silently dropped.
		try{
			if (currentFragment != null) {
				if (currentFragment.isAdded()) {
					ft.show(currentFragment);
				} else {
					ft.add(R.id.fragment_container, currentFragment);
				}
				ft.commit();
			}
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is passed on only while the status fragment is the one showing.
		if(requestCode == 100){
			if(currentFragment != null && currentFragment instanceof JoinStatusFragment){
				((JoinStatusFragment)currentFragment).onActivityResult(requestCode, resultCode, data);
			}
		} else {
			// RESULT_FIRST_USER is 1, the code ArticleDetailActivity sets on its back button; any
			// request other than 100 returning it finishes this activity.
			if (resultCode == RESULT_FIRST_USER) {
				finish();
			} 
		}
	}

}
