/*
 * Drives JoinActivity against the Backend rule's stub server to check three event rules: a closed
 * sign-up window, a course that has not begun or has ended, and the watched-time report after an
 * unplayed video. Each test logs a user in through Backend.loggedIn and reads button labels,
 * enabled state and visibility from the page. The sign-up test writes edited copies of the seed
 * file and cycles the rule so each case runs on its own data. The video test checks both the
 * page's hint and the status the server itself records.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static com.valrara.chunyu.EventJobsTest.joinedAt;
import static com.valrara.chunyu.EventJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.valrara.chunyu.activity.JoinActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.widget.VideoPlayDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start page's sign-up window, the status page's course states and the watched-time report. */
@RunWith(RobolectricTestRunner.class)
public class EventRulesTest {
    /**
     * A JUnit rule whose before and after run around each test; the sign-up test also calls them
     * directly after pointing stubserver.data at an edited seed.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        // Each test starts logged out, so a login from an earlier test never reaches the page.
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Before or after the sign-up window the start page's button says so and is disabled. */
    @Test
    public void signUpWindowClosedDisablesTheButton() throws Throwable {
        // The default seed is read once; every case writes a changed copy elsewhere and the
        // original file is never modified.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8);
        // Each case is {text to find, its replacement, expected button label}: the first swaps
        // apply_start's value for the larger number, the second swaps apply_end's for the smaller.
        // If the text to find were absent, replace would return the seed unchanged and the case
        // would run on default data.
        String[][] cases = {{"\"apply_start\": 1704067200000", "\"apply_start\": 4102444800000", "报名未开始"},
                {"\"apply_end\": 4102444800000", "\"apply_end\": 1704067200000", "报名已截止"}};
        // The finally block removes the property even when an assertion fails, so it never
        // outlives this test.
        try {
            for (String[] c : cases) {
                // A new temp file for each case, so the second case never reads the first case's
                // edit.
                File file = File.createTempFile("seed", ".json");
                Files.write(file.toPath(), seed.replace(c[0], c[1]).getBytes(StandardCharsets.UTF_8));
                System.setProperty("stubserver.data", file.getPath());
                // after() then before() cycle the rule once the property names the edited file;
                // the session is cleared next so the previous case's login is dropped before
                // logging in again.
                backend.after();
                backend.before();
                UserSession.clearSession(ChunyuApp.instance);
                backend.loggedIn("13800000030", "secret1");
                JoinActivity start = Robolectric.buildActivity(JoinActivity.class).setup().get();
                // The button can be absent until the page's data arrives, so this polls for it; a
                // false result fails the case.
                assertTrue(await(() -> start.findViewById(R.id.join_start_btn) != null));
                assertEquals(c[2], text(start, R.id.join_start_btn));
                assertFalse(start.findViewById(R.id.join_start_btn).isEnabled());
            }
        } finally {
            System.clearProperty("stubserver.data");
        }
    }

    /** A course not yet started or already ended can't be checked in; the ended one offers its video and ranking. */
    @Test
    public void courseNotStartedOrEndedDisablesCheckIn() throws Exception {
        backend.loggedIn("13800000031", "secret1");
        // joinedAt comes from EventJobsTest; event "102" is the case whose check-in button must
        // read as not yet begun and stay disabled.
        JoinActivity later = joinedAt(backend, "102");
        assertEquals("课程未开始", text(later, R.id.join_code_btn));
        assertFalse(later.findViewById(R.id.join_code_btn).isEnabled());

        // A second user is logged in after clearing, so the ended-course page is not built from
        // the first user's state.
        UserSession.clearSession(ChunyuApp.instance);
        backend.loggedIn("13800000032", "secret1");
        JoinActivity ended = joinedAt(backend, "202");
        assertEquals("课程已结束", text(ended, R.id.join_code_btn));
        assertFalse(ended.findViewById(R.id.join_code_btn).isEnabled());
        // For an ended course, check-in stays disabled while the video entry and the ranking
        // button must both be VISIBLE.
        assertEquals(View.VISIBLE, ended.findViewById(R.id.join_complete_video_layout).getVisibility());
        assertEquals(View.VISIBLE, ended.findViewById(R.id.join_ranking_btn).getVisibility());
        assertEquals("观看完视频即可获得5积分", text(ended, R.id.join_code_hint_tv));
    }

    /** Closing the course video before anything played reports no watched time and earns nothing. */
    @Test
    public void closingTheVideoUnwatchedEarnsNothing() throws Exception {
        backend.loggedIn("13800000033", "secret1");
        JoinActivity join = joinedAt(backend, "201");
        join.findViewById(R.id.join_complete_video).performClick();
        // The click shows a VideoPlayDialog, which Robolectric reports as the latest dialog.
        VideoPlayDialog video = (VideoPlayDialog) ShadowDialog.getLatestDialog();
        // Back is pressed before anything has played, so there is no watched time to report.
        video.onBackPressed();
        assertFalse(video.isShowing());
        // Here await is expected to return false: the hint must never change to the points-earned
        // text within its wait.
        assertFalse(await(() -> text(join, R.id.join_code_hint_tv).equals("您已获得了5积分")));
        // The server is asked directly with the current token, so the check covers the stored
        // report as well as the page; watch_video must be "0".
        assertEquals("0", backend.call("activity/activity_customer_status", "token", UserSession.getToken())
                .getJSONObject("data").getString("watch_video"));
    }
}
