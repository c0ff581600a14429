/*
 * Follows an update from the check to the installer. VersionDownloadActivity started with action 1
 * shows the release dialog, and its positive button starts VersionDownService. The service
 * downloads the package and starts the activity again with action 3, which hands the file to an
 * installer intent. The dialog helpers come from MeJobsTest.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.valrara.chunyu.activity.VersionDownService;
import com.valrara.chunyu.activity.VersionDownloadActivity;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Job 26: a newer release is offered, downloaded and handed to the installer (the progress notification of a
 * download that takes longer is checked in UpdateRulesTest).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void newerVersionDownloadsAndOpensTheInstaller() {
        Intent check = new Intent(ChunyuApp.instance, VersionDownloadActivity.class).putExtra("action", 1);
        VersionDownloadActivity page = Robolectric.buildActivity(VersionDownloadActivity.class, check).setup().get();
        // `dialogMessage` is null-checked before `contains` because there may be no dialog yet
        // while the check is still running.
        assertTrue(Backend.await(() -> MeJobsTest.dialogMessage() != null && MeJobsTest.dialogMessage().contains("新增肤质测试")));
        assertEquals("现在更新", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        MeJobsTest.tap(AlertDialog.BUTTON_POSITIVE);

        Intent start = shadowOf(page).getNextStartedService();
        // The service is built from the started intent and given start id 1 by hand, since
        // Robolectric does not start services on its own.
        VersionDownService service = Robolectric.buildService(VersionDownService.class, start).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) ChunyuApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent[] next = new Intent[1];
        // A one-slot array lets the lambda keep the intent it found while polling.
        assertTrue(Backend.await(() -> (next[0] = shadowOf(service).getNextStartedActivity()) != null));
        assertEquals(3, next[0].getIntExtra("action", 0));
        // Notification 10 is gone once the download has completed.
        assertNull(shadowOf(notifications).getNotification(10));
        assertTrue(shadowOf(service).isStoppedBySelf());

        VersionDownloadActivity install = Robolectric.buildActivity(VersionDownloadActivity.class, next[0]).setup().get();
        Intent installer = shadowOf(install).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The file at the installer's data path must be as long as `target/resources.ap_`.
        assertEquals(new File("target/resources.ap_").length(), new File(installer.getData().getPath()).length());
    }
}
