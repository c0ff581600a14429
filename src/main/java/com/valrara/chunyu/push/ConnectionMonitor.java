/*
 * Keeps each connection status the Rong IM client reports in the static status field, and on
 * KICKED_OFFLINE_BY_OTHER_CLIENT, while the app is not in the background, sets the kicked-offline
 * flag in Prefs.
 */
package com.valrara.chunyu.push;

import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.util.CommonUtils;

import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;

/***
 * <p/>
 * Note: IM的链接状态回调监听器
 */
public final class ConnectionMonitor implements ConnectionStatusListener {

	private static ConnectionMonitor instance = null;
	public static ConnectionStatus status;

	public static ConnectionMonitor getInstance() {

		if (instance == null)
			instance = new ConnectionMonitor();
		return instance;

	}

	@Override
	public void onChanged(ConnectionStatus connectionStatus) {

		status = connectionStatus;

		if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT && ChunyuApp.instance != null) {
			// isAppInBackground also returns false when no process has the package name, so the
			// flag is set then too.
			if (!CommonUtils.isAppInBackground(ChunyuApp.instance))
				Prefs.setKickedOffline(ChunyuApp.instance, true);
		}

	}

}
