/*
 * Settings screen with change-password, update-check, user-agreement and logout entries. The
 * change-password and logout entries are shown only if a session is logged in when the view is set
 * up. Quick repeated taps on the version text open a diagnostics dialog listing a manifest
 * meta-data key and this app's network traffic.
 */
package com.valrara.chunyu.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.support.libs.activity.BaseActivity;
import com.support.libs.utils.DialogUtils;
import com.valrara.chunyu.ChunyuApp;
import com.valrara.chunyu.R;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.data.AppInitializer;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.util.CommonUtils;

/**
 * 设置页面
 * 
 */
public class SettingActivity extends BaseActivity {

	private TextView versionText;
	private RelativeLayout changePasswordLayout;
	private Button exitButton;
	private long lastClickTime = 0;
	private int clickCount = 0;

	@Override
	protected int getLeftButtonResId() {
		return R.drawable.back_bk;
	}

	@Override
	public int getLayoutResource() {
		return R.layout.activity_setting_layout;
	}

	@Override
	protected void setupView() {
		setTitleText("设置");
		versionText = (TextView) findViewById(R.id.version_number_text);
		versionText.setText("版本号 1.1.0");
		versionText.setOnClickListener(this);
		changePasswordLayout = (RelativeLayout) findViewById(R.id.ll_change_password);
		changePasswordLayout.setOnClickListener(this);
		findViewById(R.id.ll_update).setOnClickListener(this);
		findViewById(R.id.ll_protocol).setOnClickListener(this);

		exitButton = (Button) findViewById(R.id.setting_exit_button);
		exitButton.setEnabled(true);
		exitButton.setSelected(true);
		exitButton.setOnClickListener(this);

		// Visibility is fixed at setup; logging out from this screen does not hide these entries.
		exitButton.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
		changePasswordLayout.setVisibility(UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.ll_change_password:
			startActivity(new Intent(this, ResetPasswordActivity.class));
			break;

		case R.id.ll_update:
			// 更新
			AppInitializer.checkUpdate(this, false);
			break;
		case R.id.ll_protocol:
			Intent intent = new Intent();
			intent.putExtra("name", "用户协议");
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("url", "http://server.example/system/agreement.html");
			startActivity(intent);
			break;
		case R.id.setting_exit_button:
			// Ends the session and clears the saved logged-in flag, but the screen stays open.
			UserSession.logout(this);
			Prefs.setLoggedIn(ChunyuApp.instance, false);
			break;
		case R.id.version_number_text:
			showDebugInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 显示调试信息
	 */
	private void showDebugInfo() {

		// A tap within 1000 ms of the previous one increments the count, and a slower tap resets
		// it to 0. So the first tap sets 0, four quick taps reach 4 and the dialog opens on the
		// fifth; a sixth quick tap gives 5 and shows nothing.
		if (System.currentTimeMillis() - lastClickTime > 1000) {
			lastClickTime = System.currentTimeMillis();
			clickCount = 0;
		} else {
			lastClickTime = System.currentTimeMillis();
			clickCount++;
		}
		if (clickCount == 4) {
			String traffic = "";
			String key = "";
			try {
				// If the meta-data or the key is missing, the exception is swallowed and key stays
				// empty.
				key = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("RONG_CLOUD_APP_KEY");
			} catch (Exception e) {
			}
			try {
				ApplicationInfo pack = getPackageManager().getApplicationInfo("com.valrara.chunyu", PackageManager.GET_ACTIVITIES);
				// Received plus sent bytes for this app's uid, converted to megabytes; 3,145,728
				// bytes gives 3.0.
				float megabytes = (TrafficStats.getUidRxBytes(pack.uid) + TrafficStats.getUidTxBytes(pack.uid)) / 1024.0f / 1024.0f;
				 // Positive totals are rounded to one decimal; zero or negative totals are printed
				 // as they are.
				 traffic = megabytes > 0 ? CommonUtils.roundToOneDecimal(megabytes) + "" : megabytes + "";
				traffic += " MB";
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}


			// The second button "进入调试" is handled by SettingDialogClickListener, which is given
			// this activity.
			DialogUtils.showDialog(this, "提示", "渠道号：5" + "\n融云key：" + key + "\n服务器：正式服"
					+"\n流量：" +traffic +  "\n编译时间：201705031400", getString(R.string.dialog_ok), "进入调试", new SettingDialogClickListener(this));
		}
	}
}
