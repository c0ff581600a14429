package com.valrara.chunyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valrara.chunyu.fragment.PersonFragment;

/**
 * 消息更新广播接收器
 *
 */
class MainMessageReceiver extends BroadcastReceiver {

	final MainActivity activity;
	MainMessageReceiver(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the new system message action is handled.
		if (intent != null && TextUtils.equals(intent.getAction(), "intent.action.receive.new.system.message")) {
			// If the person page is current, the dot shows now. Otherwise hasNewMessage is set so the
			// adapter shows it when that page becomes current.
			if (activity.currentFragment != null && activity.currentFragment instanceof PersonFragment) {
				((PersonFragment) activity.currentFragment).showNewDot();
				activity.hasNewMessage = false;
			} else {
				activity.hasNewMessage = true;
			}
		}
	}
}
