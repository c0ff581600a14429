/*
 * When run, calls SplashActivity's requestActivityStore, requestGlobalConfig and
 * loadQuestionnaire(1), in that order.
 */
package com.valrara.chunyu.activity;

/**
 * 持有SplashActivity引用的Runnable
 * 
 */
class SplashRunnable implements Runnable {
	
	final SplashActivity activity;
	
	SplashRunnable(SplashActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
        activity.requestActivityStore();
        activity.requestGlobalConfig();
        activity.loadQuestionnaire(1);
	}

}
