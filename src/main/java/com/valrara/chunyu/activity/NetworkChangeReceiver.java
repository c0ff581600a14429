/*
 * Receives network change broadcasts for VersionDownService, checks whether a network is
 * available, and logs the result only when AppConfig.debug is set; nothing else is done with it
 * here.
 */
package com.valrara.chunyu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrara.chunyu.config.AppConfig;
import com.support.libs.utils.LogUtils;
import com.support.libs.utils.NetworkUtils;

/**
 * 持有VersionDownService引用的网络状态广播接收类
 * 
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	
	final VersionDownService service;
	
	NetworkChangeReceiver(VersionDownService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This check runs on every broadcast, even when debug logging is off.
		boolean isAvailable = NetworkUtils.isNetworkAvailable(context);
        if (AppConfig.debug) {
            LogUtils.log("dev", "网络状态发生改变：" + isAvailable);
        }
	}

}
