/*
 * Supplies MainActivity's four pages and tracks which one is current. When PersonFragment becomes
 * current, setPrimaryItem applies pending work: a profile refresh flagged in prefs by
 * JoinProfileCallback and a new-message dot flagged by MainMessageReceiver. destroyItem also
 * removes the fragment from the manager and clears its parent reference.
 */
package com.valrara.chunyu.activity;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.support.libs.fragment.BaseFragment;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.fragment.ExpertQuestionFragment;
import com.valrara.chunyu.fragment.HomeForumFragment;
import com.valrara.chunyu.fragment.PersonFragment;
import com.valrara.chunyu.fragment.VideoListFragment;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.UserSession;

import java.lang.reflect.Field;

/**
 * MainActivity 适配器
 *
 */
class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	final MainActivity activity;
	MainPagerAdapter(MainActivity activity, android.support.v4.app.FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		BaseFragment fragment = null;
		// Positions 0 to 3 map to the home forum, expert question, video list and person pages.
		// Any other position returns null.
		switch (position) {
			case 0:
				fragment = HomeForumFragment.newInstance();
				break;
			case 1:
				fragment = ExpertQuestionFragment.newInstance();
				break;
			case 2:
				fragment = VideoListFragment.newInstance();
				break;
			case 3:
				fragment = PersonFragment.newInstance();
				break;
		}
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Only position 0 has its own title, and every other position returns the second title.
		if (position == 0) {
			return "专业美女";
		}
		return "我的";
	}

	@Override
	public int getCount() {
		return 4;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Runs only when the page changes or currentFragment is null, so repeat calls for the same page
		// skip the work.
		if (object != null && (activity.previousIndex != position || activity.currentFragment == null)) {
			activity.previousIndex = position;
			activity.currentFragment = (Fragment) object;
			// The flag is read per user, because the user id prefixes the key.
			boolean uploadHead = Prefs.getBoolean(ChunyuApp.instance, UserSession.getUserId() + "key_pref_is_upload_head", false);

			if (activity.currentFragment != null && activity.currentFragment instanceof PersonFragment) {
				if (uploadHead) {
					// The flag is cleared before refreshUserInfo, so the refresh runs once each
					// time the flag is set.
					Prefs.putBoolean(ChunyuApp.instance, UserSession.getUserId() + "key_pref_is_upload_head", false);
					((PersonFragment) activity.currentFragment).refreshUserInfo();
				}
				// hasNewMessage is set by MainMessageReceiver when a message arrived while another page
				// was current.
				if (activity.hasNewMessage) {
					activity.hasNewMessage = false;
					((PersonFragment) activity.currentFragment).showNewDot();
				}
			}

			if (activity.currentFragment == null) {
			}
		}
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		// After the pager's own handling, the fragment is also removed in a separate committed
		// transaction.
		activity.getSupportFragmentManager().beginTransaction().remove((Fragment) object).commit();;
		try {
			// 把parentfragment设为空。
			Field parentField = Fragment.class.getDeclaredField("mParentFragment");
			parentField.setAccessible(true);
			// The support Fragment field is changed through reflection. If the field is missing or
			// not writable, the exception is ignored and destruction still completes.
			parentField.set(object, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}
}
