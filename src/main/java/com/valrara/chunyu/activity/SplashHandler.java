/*
 * Moves SplashActivity to its next screen from messages: SPLASH_TIMEOUT opens LoginActivity and
 * SPLASH_FIRST_RUN opens GuideActivity. Through the activity's jumped flag, the first message to
 * act wins. Later messages, and any that arrive while the activity is finishing, do nothing.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 持有SplashActivity引用的Handler，1跳转登录页，2跳转引导页
 * 
 */
class SplashHandler extends Handler {
	
	final SplashActivity activity;
	
	SplashHandler(SplashActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
        if (msg.what == SplashActivity.SPLASH_TIMEOUT && !activity.isFinishing()) {
            if (!activity.jumped) {
                // Set before starting the next screen, so a later message cannot start a second
                // one.
                activity.jumped = true;
                activity.startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
            }
        } else if (msg.what == SplashActivity.SPLASH_FIRST_RUN && !activity.isFinishing() && !activity.jumped) {
            activity.jumped = true;
            activity.startActivity(new Intent(activity, GuideActivity.class));
            activity.finish();
        }
    }
}
