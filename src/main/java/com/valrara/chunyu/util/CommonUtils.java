/*
 * Static helpers on top of BaseUtils: network checks, APK validation, rounding, string-to-number
 * parsing with 0 as the fallback, and formatting of durations, dates and relative times. The int
 * parsers share parseInt, which trims its input and returns 0 on any exception; DATE_FORMAT is the
 * yyyy.MM.dd pattern that formatTimeAgo falls back to.
 */
package com.valrara.chunyu.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.support.libs.utils.BaseUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class CommonUtils extends BaseUtils {
	

	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy.MM.dd");

	/**
	 * 判断是否是有效的安装包
	 */
	public static boolean isValidApkFile(Context context, String archiveFilePath) {
		boolean isValid = false;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);

			if (info != null) {
				// applicationInfo must also be present; a path that cannot be parsed gives null
				// info or an exception, and both leave the result false.
				isValid = (info.applicationInfo == null ? false : true);
			}
		} catch (Exception e) {

		}
		return isValid;
	}

	/**
	 * 保留一位小数
	 */
	public static float roundToOneDecimal(double f) {
		// Math.round on the scaled double rounds half up to a long: 3.14159 becomes 31.4159,
		// rounds to 31 and returns 3.1f; -1.25 becomes -12.5, rounds to -12 and gives -1.2f.
		return Math.round(f * 10) / 10.0f;
	}

	/**
	 * 网络类型：1 为wifi，2 为其他网络，0 为未联网
	 */
	public static int getNetworkType(Context context) {
		int netType = 0;
		// Wi-Fi is checked first, so a device on Wi-Fi reports 1 even though isNetworkConnected
		// would also be true.
		if (isWifiConnected(context)) {
			netType = 1;
		} else if (isNetworkConnected(context)) {
			netType = 2;
		}

		return netType;
	}

	/**
	 * 判断是否为联网状态
	 */
	public static boolean isNetworkConnected(final Context context) {

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {

			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// Needs an active network that is both connected and in state CONNECTED; a missing
			// connectivity service or no active network gives false.
			if (info != null && info.isConnected() && info.getState() == NetworkInfo.State.CONNECTED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是wifi联网状态
	 */
	public static boolean isWifiConnected(final Context context) {

		NetworkInfo mWifi = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi != null && mWifi.isConnected();
	}

	public static String formatDuration(final int milliseconds) {

		String durationString = "00:00";
		// Zero, negative values and anything from 24 hours up keep the 00:00 default.
		if (milliseconds > 0 && milliseconds < (24 * 60 * 60 * 1000)) {
			int seconds = (milliseconds / 1000) % 60;
			int minutes = (milliseconds / (1000 * 60)) % 60;
			// The hour field appears only when non-zero: 3,725,000 ms gives 1 h, 2 min and 5 s,
			// printed 1:02:05, while 65,000 ms prints 01:05.
			int hour = (milliseconds / (1000 * 60 * 60));

			StringBuilder formatBuilder = new StringBuilder();
			java.util.Formatter formatter = new java.util.Formatter(formatBuilder, Locale.getDefault());

			if (hour > 0) {
				durationString = formatter.format("%d:%02d:%02d", hour, minutes, seconds).toString();
			} else {
				durationString = formatter.format("%02d:%02d", minutes, seconds).toString();
			}
		}

		return durationString;
	}

	/**
	 * 格式化离现在的时间
	 */
	public static String formatTimeAgo(long dateTime) {

		String timeString = "";

		if (dateTime == 0) {
			return timeString;
		}

		try {

			long timeInterval = System.currentTimeMillis() - dateTime;
			// The l suffix makes the last multiplication long; 365 days in ms is 31,536,000,000,
			// beyond the int range.
			if (timeInterval > 365 * 24 * 60 * 60 * 1000l) {
				// 年
				timeString = (timeInterval / (365 * 24 * 60 * 60 * 1000l)) + "年前";
			} else if (timeInterval > 30 * 24 * 60 * 60 * 1000l) {
				// 月
				timeString = (timeInterval / (30 * 24 * 60 * 60 * 1000l)) + "月前";
			} else if (timeInterval > 24 * 60 * 60 * 1000l) {
				// 日，超过3天显示日期
				long days = timeInterval / (24 * 60 * 60 * 1000l);
				// 26 hours gives days 1 and 1天前; 5 days leaves timeString empty, so the yyyy.MM.dd
				// date below is shown instead.
				if (days <= 3) {
					timeString = days + "天前";
				}
			} else if (timeInterval > 60 * 60 * 1000l) {
				// 小时
				timeString = (timeInterval / (60 * 60 * 1000l)) + "小时前";
			} else {
				// Intervals up to one hour land here, and so do negative intervals from future
				// timestamps.
				timeString = "刚刚";
			}
		} catch (Exception e) {
		}

		if (TextUtils.isEmpty(timeString)) {
			timeString = DATE_FORMAT.format(dateTime);
		}

		return timeString;
	}

	public static String formatMinutesSeconds(long minutes, long seconds) {

		String minute = String.valueOf(minutes);
		String second = String.valueOf(seconds);
		// Values below 10 get a leading zero and larger ones stay whole: 3 and 7 give 03:07.
		if (minutes < 10) {
			minute = "0" + minute;
		}
		if (seconds < 10) {
			second = "0" + second;
		}
		return minute + ":" + second;
	}

	/**
	 * 判断应用是否处于后台
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// Only the process named after the package decides: IMPORTANCE_BACKGROUND gives true and
		// any other importance false; with no matching process the loop ends and false is
		// returned.
		for (RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					Log.i("后台", appProcess.processName);
					return true;
				} else {
					Log.i("前台", appProcess.processName);
					return false;
				}
			}

		}
		return false;
	}

	/**
	 * Age from the "age" param; 0 when it is no number.
	 */
	public static int convertAge(String age) {
		return parseInt(age);
	}

	/**
	 * "1" gives 1 (男), "2" gives 2 (女); 0 when it is no number.
	 */
	public static int convertSex(String sex) {
		return parseInt(sex);
	}

	/**
	 * Questionnaire stage of a group: groups 1..3 are stages 1..3.
	 */
	public static int getGroupStage(String groupId) {
		// Returns the parsed number unchanged, so "2" gives stage 2 and a non-number gives 0.
		return parseInt(groupId);
	}

	/**
	 * View count of a video; 0 when it is no number.
	 */
	public static long parseViewCount(String count) {
		try {
			// trim lets " 42 " parse; null throws inside the try and also yields 0.
			return Long.parseLong(count.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatDate(long millis, String pattern) {
		// Builds a new formatter on each call, using the device's default locale.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new java.util.Date(millis));
	}

	private static int parseInt(String value) {
		try {
			// Catching Exception covers both NumberFormatException and the NullPointerException
			// from trimming null, so convertAge, convertSex and getGroupStage return 0 for either.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

}
