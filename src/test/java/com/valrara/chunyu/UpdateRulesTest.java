/*
 * Covers the update check's other outcomes and VersionDownService's handling of a paused or failed
 * download. `check` opens the version page with action 1 and waits for it to finish. The first
 * test restarts the stub server from a copy of its data with an older version, then points the app
 * at a closed port, and each case ends with its own toast. The second test keeps a download
 * running against a slow handler, starts it again, pauses it from its notification and then tries
 * a missing file. Each time the notification, the task list and the activity starts are checked.
 */
package com.valrara.chunyu;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valrara.chunyu.activity.VersionDownService;
import com.valrara.chunyu.activity.VersionDownloadActivity;
import com.valrara.chunyu.prefs.Prefs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Job 26's other branches: no newer release, no server, and a download paused or failed in VersionDownService. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {
    @Rule
    public Backend backend = new Backend();

    private VersionDownloadActivity check() {
        Intent intent = new Intent(ChunyuApp.instance, VersionDownloadActivity.class).putExtra("action", 1);
        VersionDownloadActivity page = Robolectric.buildActivity(VersionDownloadActivity.class, intent).setup().get();
        assertTrue(Backend.await(page::isFinishing));
        return page;
    }

    @Test
    public void noNewerReleaseOrNoServerEndsTheCheckWithAToast() throws Exception {
        // The copy of `stubs/server/data.json` has its version replaced by 1.1.0; `replace`
        // changes nothing if that exact text is absent.
        Path seed = Files.createTempFile("seed", ".json");
        Files.write(seed, new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), UTF_8)
                .replace("\"version\": \"1.2.0\"", "\"version\": \"1.1.0\"").getBytes(UTF_8));
        System.setProperty("stubserver.data", seed.toString());
        // The old server is stopped only after the new one has started from the seed;
        // `chunyu.server` is then repointed at the new base.
        HttpServer old = backend.server;
        backend.server = StubServer.start();
        old.stop(0);
        System.clearProperty("stubserver.data");
        System.setProperty("chunyu.server", backend.base());
        check();
        assertEquals("已经是最新版本啦！", ShadowToast.getTextOfLatestToast());

        // Nothing listens on port 1, so the version request fails.
        System.setProperty("chunyu.server", "http://127.0.0.1:1");
        check();
        assertEquals("获取版本信息失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausedAndFailedDownloadsDropTheirNotification() {
        CountDownLatch release = new CountDownLatch(1);
        // The handler declares 100000 bytes, sends 1000 and then waits up to five seconds on the
        // latch, so the download stays in progress with part of the file received.
        backend.server.createContext("/slow.apk", ex -> {
            ex.sendResponseHeaders(200, 100000);
            ex.getResponseBody().write(new byte[1000]);
            ex.getResponseBody().flush();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // ends the reply
            }
            ex.close();
        });
        Intent start = new Intent(ChunyuApp.instance, VersionDownService.class).putExtra("action", "start")
                .putExtra("notificationId", 10).putExtra("url", backend.base() + "/slow.apk").putExtra("name", "9.9.9");
        VersionDownService service = Robolectric.buildService(VersionDownService.class, start).create().startCommand(0, 1).get();
        NotificationManager notifications = (NotificationManager) ChunyuApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits until notification 10 exists and its inflated view shows a non-empty download
        // rate.
        assertTrue(Backend.await(() -> shadowOf(notifications).getNotification(10) != null && ((TextView) shadowOf(notifications)
                .getNotification(10).contentView.apply(ChunyuApp.instance, null).findViewById(R.id.download_rate)).getText().length() > 0));
        // Start id 2 repeats the start for the same download; the service answers with the
        // in-progress toast.
        service.onStartCommand(start, 0, 2);
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        // The notification opens the delete dialog; 删除 pauses this download.
        Intent open = shadowOf(shadowOf(notifications).getNotification(10).contentIntent).getSavedIntent();
        VersionDownloadActivity dialog = Robolectric.buildActivity(VersionDownloadActivity.class, open).setup().get();
        MeJobsTest.tap(AlertDialog.BUTTON_POSITIVE);
        // The intent started by the dialog is handed to the service by hand with start id 3, after
        // which the service stops itself.
        service.onStartCommand(shadowOf(dialog).getNextStartedService(), 0, 3);
        assertTrue(Backend.await(() -> shadowOf(service).isStoppedBySelf()));
        // Releasing the latch lets the slow handler close its exchange.
        release.countDown();
        assertNull(shadowOf(notifications).getNotification(10));
        // The static `downloadTasks` must be empty once the paused download is dropped.
        assertTrue(VersionDownService.downloadTasks.isEmpty());

        // A copy of the start intent points at a file the server does not have, so the download
        // fails without starting the installer and leaves `pref_download_apk_state` at 1.
        Intent missing = new Intent(start).putExtra("url", backend.base() + "/apk/none.apk");
        VersionDownService failed = Robolectric.buildService(VersionDownService.class, missing).create().startCommand(0, 1).get();
        assertTrue(Backend.await(() -> shadowOf(failed).isStoppedBySelf()));
        assertNull(shadowOf(notifications).getNotification(10));
        assertNull(shadowOf(failed).getNextStartedActivity());
        assertEquals(1, Prefs.getInt(ChunyuApp.instance, "pref_download_apk_state", 0));
    }
}
