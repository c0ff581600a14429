/*
 * Runs DownloadResult against the stub backend and records what its two listeners report in
 * events. Status calls are stored as "tag status" and progress calls as "progress/total". download
 * builds one DownloadResult for a given path and can cancel it on its first progress call. It then
 * starts the download and waits until the download reaches a status the test can judge. The single
 * test checks a complete download, a missing file and a cancelled download in sequence, sharing
 * the cache directory.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valrara.chunyu.download.DownloadResult;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** DownloadResult's states against the stand-in server, answered as VersionDownService answers them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {
    @Rule
    public Backend backend = new Backend();

    private final List<Object> events = new CopyOnWriteArrayList<>();

    private DownloadResult download(String url, File target, boolean cancelOnProgress) {
        // A one-element array lets the two lambdas, created before the object is assigned, reach
        // it once it exists.
        DownloadResult[] d = new DownloadResult[1];
        d[0] = new DownloadResult(ChunyuApp.instance, url, target.getPath(), 1, 0L, (u, status, tag) -> {
            events.add(tag + " " + status);
            // On status 2 the listener calls finish(); for the completed download the test expects
            // the last two events to be 2 then 5.
            if (status == 2) {
                d[0].finish();
            }
        });
        d[0].setListener((u, progress, total, tag) -> {
            events.add(progress + "/" + total);
            // When cancelOnProgress is set, the very first progress report cancels the download.
            if (cancelOnProgress) {
                d[0].cancel();
            }
        });
        d[0].setTag("t");
        // Clearing after construction and before start leaves only this download's events in the
        // list.
        events.clear();
        d[0].start();
        // An ending status is set just before its listener hears it; a cancel (4) is not told.
        Backend.await(() -> d[0].getStatus() == 4 || d[0].getStatus() > 4 && events.contains("t " + d[0].getStatus()));
        return d[0];
    }

    @Test
    public void completedFailedAndCancelledDownloads() {
        File target = new File(ChunyuApp.instance.getCacheDir(), "dl/video.mp4");
        File tmp = new File(target.getPath() + ".tmp");
        DownloadResult d = download("http://app.example/video/1.mp4", target, false);
        // The completed run ends at status 5 with progress 100, and its first event is status 3.
        assertEquals(5, d.getStatus());
        assertEquals(100, d.getProgress());
        assertEquals("t 3", events.get(0));
        assertTrue(events.contains("4096/4096"));
        assertEquals(Arrays.asList("t 2", "t 5"), events.subList(events.size() - 2, events.size()));
        // The 4096-byte body lands at the target path, and the .tmp file beside it is gone.
        assertEquals(4096, target.length());
        assertFalse(tmp.exists());

        // A path the stub does not serve ends at status 6 with just two events, so no progress was
        // reported.
        d = download("http://app.example/missing.apk", new File(target.getParent(), "x.apk"), false);
        assertEquals(6, d.getStatus());
        assertEquals(Arrays.asList("t 3", "t 6"), events);

        // Deleting the first file lets the last check tell whether the cancelled run created it.
        target.delete();
        d = download("http://server.example/video/2.mp4", target, true);
        // The .tmp file may be removed after cancel returns, so its removal is awaited.
        assertTrue(Backend.await(() -> !tmp.exists()));
        assertEquals(4, d.getStatus());
        assertEquals("t 3", events.get(0));
        assertFalse(events.contains("t 2") || target.exists());
    }
}
