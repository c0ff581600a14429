/*
 * A debug preference screen that writes diagnostic dumps to files and shows build and runtime
 * information. Clicking one of the four dump preferences starts a DumpTask with type 1 to 4. The
 * task builds an hour-stamped file path under AppConfig.logDirectory, shows a loading indicator,
 * writes logcat, battery stats, the last ANR or provider table rows in the background, and on
 * success asks whether to open the file. The version-info preference shows a dialog with the
 * channel, an app key from manifest metadata, the server, the app's network traffic and the build
 * time. Changing the tracing preference toggles AppConfig.tracingEnabled.
 */
package com.valrara.chunyu.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.support.libs.activity.BasePreferenceActivity;
import com.support.libs.utils.DialogUtils;
import com.support.libs.utils.ShellUtils;
import com.valrara.chunyu.ApiClient;
import com.valrara.chunyu.R;
import com.valrara.chunyu.config.AppConfig;
import com.valrara.chunyu.provider.DataProvider;
import com.valrara.chunyu.util.CommonUtils;
import com.valrara.chunyu.util.FileUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DiagnosisActivity extends BasePreferenceActivity {
    
    @Override
    protected int getXmlResource() {
        // Besides returning the resource, the method stores it in the base class field
        // mPreferenceXmlResourceId.
        mPreferenceXmlResourceId = R.xml.preference_diagnosis;
        return R.xml.preference_diagnosis;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("调试");
        
        if (!TextUtils.equals("release", "release")) {
            if (getPreferenceScreen() != null) {
                Preference pref = findPreference("pref_enable_tracing");
                if (pref != null) {
                    pref.setEnabled(false);
                }
            }
        }
    }
    
    @Override
    protected void internalOnSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (TextUtils.equals(key, "pref_enable_tracing")) {
            // The flag is flipped rather than read from sharedPreferences, so it matches the
            // stored setting only if both start equal and every change passes through here once.
            AppConfig.tracingEnabled = !AppConfig.tracingEnabled;
        }
    }
    
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The four dump keys and the version key are handled here; every other key goes to the
        // base class, whose answer is returned.
        boolean handled = false;
        String key = preference.getKey();
        if ("key_pref_dump_log".equals(key)) {
            new DumpTask(this, 1).execute();
            handled = true;
        } else if ("key_pref_dump_batterystats".equals(key)) {
            new DumpTask(this, 2).execute();
            handled = true;
        } else if ("key_pref_dump_lastanr".equals(key)) {
            new DumpTask(this, 3).execute();
            handled = true;
        } else if ("key_pref_dump_database".equals(key)) {
            new DumpTask(this, 4).execute();
            handled = true;
        } else if ("key_pref_version_info".equals(key)) {
            String appKey = "";
            // A missing metaData bundle or key throws or yields nothing; the exception is
            // swallowed and appKey stays empty.
            try {
                ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
                appKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");   
            } catch (Exception e) {
            }

            String trafficText = "";
            ApplicationInfo info;
            try {
                info = getPackageManager().getApplicationInfo("com.valrara.chunyu", PackageManager.GET_ACTIVITIES);
                // Received plus transmitted bytes for the app's uid, converted to megabytes. For
                // example, 3,670,016 bytes gives 3.5 MB, which is passed through
                // CommonUtils.roundToOneDecimal. A value of zero or less is printed unrounded, and
                // if the package lookup fails, trafficText stays empty.
                long bytes = TrafficStats.getUidRxBytes(info.uid) + TrafficStats.getUidTxBytes(info.uid);
                float megabytes = bytes / 1024.0f / 1024.0f;
                trafficText = String.valueOf(megabytes > 0.0f ? CommonUtils.roundToOneDecimal(megabytes) : megabytes) + " MB";
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            DialogUtils.showDialog(this, "提示", "渠道号：5" + "\n融云key：" + appKey + "\n服务器：正式服" + "\n流量：" + trafficText + "\n编译时间：201705031400", getString(R.string.dialog_ok), null,
                    new DiagnosisCancelListener(this));
            handled = true;
        } else {
            handled = super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return handled;
    }
    
    /**
     * The task is a static class that holds the activity only through a WeakReference, so a
     * running dump does not keep a closed activity reachable.
     */
    static final class DumpTask extends AsyncTask<Void, Void, Boolean> {
        final WeakReference<Activity> activityRef;
        private final int DUMP_TYPE_LOGCAT = 1;
        private final int DUMP_TYPE_BATTERY = 2;
        private final int DUMP_TYPE_ANR = 3;
        private final int DUMP_TYPE_DATA_BASE = 4;
        String dumpPath;
        
        private final int dumpType;
        
        public DumpTask(Activity activity, int type) {
            super();
            dumpType = type;
            activityRef = new WeakReference<Activity>(activity);
            // The path is logDirectory + "<name>-" + the yyyyMMddHH time + ".txt", for example
            // logDirectory + "logcat-<yyyyMMddHH>.txt". Two dumps of the same type within one hour
            // share a path, and the shell redirect overwrites the earlier file.
            String strFormat = AppConfig.logDirectory + "%1$s-";
            Calendar c = Calendar.getInstance();
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHH");
            strFormat += f.format(c.getTime()) + ".txt";
            // An unknown type leaves dumpPath null; doInBackground then returns false and no
            // dialog is shown.
            switch (dumpType) {
            case DUMP_TYPE_LOGCAT:
                dumpPath = String.format(strFormat, "logcat");
                break;
            case DUMP_TYPE_BATTERY:
                dumpPath = String.format(strFormat, "batterystats");
                break;
            case DUMP_TYPE_ANR:
                dumpPath = String.format(strFormat, "lastanr");
                break;
            case DUMP_TYPE_DATA_BASE:
                dumpPath = String.format(strFormat, "database");
                break;
            default:
                break;
            }
        }
        
        @Override
        protected void onPreExecute() {
            // If showLoading throws, for example because the activity has already been collected,
            // the exception is ignored and the dump still runs.
            try {
                ApiClient.showLoading(activityRef.get());
            } catch (Exception e) {
            }
        }
        
        @Override
        protected void onCancelled() {
            // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the loading
            // indicator must also be dismissed here.
            ApiClient.dismissLoading();
        }
        
        @Override
        protected Boolean doInBackground(Void... arg0) {
            Boolean res = false;
            switch (dumpType) {
            case DUMP_TYPE_LOGCAT:
                res = dumpLogcat();
                break;
            case DUMP_TYPE_BATTERY:
                res = dumpBatteryStats();
                break;
            case DUMP_TYPE_ANR:
                res = dumpLastAnr();
                break;
            case DUMP_TYPE_DATA_BASE:
                res = dumpDatabase();
                break;
            default:
                break;
            }
            return res;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // The result is never null because every branch of doInBackground returns a primitive
            // boolean. The prompt appears only when the activity still exists and the dump
            // succeeded, and the listener gets this task, which carries dumpPath.
            ApiClient.dismissLoading();
            Activity activity = activityRef.get();
            if (activity != null && result) {
                DialogUtils.showDialog(activity, "提示", "是否打开文件？", "是", "否", new OpenFileClickListener(this));
            }
        }
        
        /**
         * The logcat options print a thread-time format (-v threadtime), dump and exit (-d),
         * include all tags at verbose level (*:V) and read the main and system buffers. Whether
         * READ_LOGS is granted decides the second argument to execCommand, and success means exit
         * code 0.
         */
        private boolean dumpLogcat() {
            Activity activity = activityRef.get();
            PackageManager pm = activity.getPackageManager();
            String packageName = "com.valrara.chunyu";
            int permission_READ_LOGS = pm.checkPermission(android.Manifest.permission.READ_LOGS, packageName);
            boolean hasPermission = permission_READ_LOGS == PackageManager.PERMISSION_GRANTED;
            ShellUtils.CommandResult res = ShellUtils.execCommand("logcat -v threadtime -d *:V -b main -b system > " + dumpPath, !hasPermission, false);
            return res.result == 0;
        }
        
        private boolean dumpBatteryStats() {
            // The dumpsys output is redirected into dumpPath, and success depends only on the
            // shell's exit code.
            ShellUtils.CommandResult res = ShellUtils.execShell("dumpsys batterystats > " + dumpPath, true);
            return res.result == 0;
        }
        
        private boolean dumpLastAnr() {
            // The contents of /data/anr are zipped to a name built from dumpPath without its
            // extension plus ".zip". The zip outcome does not affect the result, which depends
            // only on the dumpsys command.
            FileUtils.zipFolder("/data/anr", FileUtils.getFileNameWithoutExtension(dumpPath) + ".zip");
            ShellUtils.CommandResult res = ShellUtils.execShell("dumpsys window lastanr > " + dumpPath, true);
            return res.result == 0;
        }
        
        /**
         * Each provider URI is queried in turn, and each row becomes one line such as "table
         * name=[segments], data: col=value ...". A failure on one URI is logged and the loop moves
         * to the next. The file is written only when at least one row was read, so all-empty
         * tables return false and no open prompt is shown.
         */
        private boolean dumpDatabase() {
            boolean flag = false;
            try {
                Cursor cursor = null;
                Activity activity = activityRef.get();
                ContentResolver cr = activity.getContentResolver();
                List<String> list = new ArrayList<String>();
                for (Uri uri : DataProvider.CONTENT_URIS) {
                    try {
                        cursor = cr.query(uri, null, null, null, null);
                        if (cursor != null && cursor.getCount() > 0) {
                            int columnCount = cursor.getColumnCount();
                            while (cursor.moveToNext()) {
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < columnCount; i++) {
                                    sb.append(" " + cursor.getColumnName(i) + "=" + cursor.getString(i));
                                }
                                list.add("table name=" + uri.getPathSegments() + ", data:" + sb.toString());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (list.size() > 0) {
                    FileUtils.writeLines(dumpPath, list);
                }
                flag = list.size() > 0;
            } catch (Exception e) {
            }
            return flag;
        }
        
    }
}
