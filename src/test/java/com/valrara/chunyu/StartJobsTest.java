/*
 * Covers the splash's three start paths, with helpers that other test classes reuse. `next` gives
 * the class name of the next activity an activity started, or null. `swipeLeft` synthesises a
 * horizontal drag, and `count` counts provider rows matching a where clause. One test sends a
 * stored session to MainActivity. One waits for the splash to fill the question and store tables
 * and the activity-image pref. One follows the first-run timer into the guide and pages through it
 * to login.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrara.chunyu.activity.GuideActivity;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.SplashActivity;
import com.valrara.chunyu.prefs.Prefs;
import com.valrara.chunyu.provider.ChunyuContract;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1–3: splash routing, splash preload, first-run guide. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Robolectric's `getNextStartedActivity` removes the intent it returns, so a second call gives
     * the following start or null.
     */
    static String next(Activity a) {
        android.content.Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** A finger drag from right to left across the view, then the animation's time. */
    static void swipeLeft(View v) {
        // A down, ten moves 10 ms apart and an up at 110 ms take the finger from 90% to 10% of the
        // width at mid-height. For a 1000 px view the moves step by 80 px: 820, 740, and so on
        // down to 100.
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f, from = v.getWidth() * 0.9f, to = v.getWidth() * 0.1f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        // One second of looper time lets the pager's settle animation finish, so `getCurrentItem`
        // reflects the swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static int count(Uri uri, String where) {
        // The where clause may be null, which counts every row of the table.
        try (Cursor c = ChunyuApp.instance.getContentResolver().query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void splashWithStoredSessionOpensMain() throws Exception {
        // Marking the first run as done makes the splash route by session instead of opening the
        // guide.
        Prefs.putBoolean(ChunyuApp.instance, "pref_key_pref_first_run", false);
        backend.loggedIn("13800000001", "secret1");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(R.layout.activity_splash_layout, splash.getLayoutResource());
        assertTrue(await(() -> splash.isFinishing()));
        assertEquals(MainActivity.class.getName(), next(splash));
    }

    @Test
    public void splashPreloadsStoresActivityImageAndQuestionnaires() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(await(() -> count(ChunyuContract.Question.CONTENT_URI, "test_type=3") > 0));
        Backend.settle(); // the stores and the activity image come by requests of their own
        assertTrue(count(ChunyuContract.Question.CONTENT_URI, "test_type=1") > 0);
        assertTrue(count(ChunyuContract.Question.CONTENT_URI, "test_type=2") > 0);
        // More than one store row must be stored, not just a single entry.
        assertTrue(count(ChunyuContract.Store.CONTENT_URI, null) > 1);
        assertTrue(Prefs.getString(ChunyuApp.instance, "key_pref_activity_img", "").endsWith("/img/activity_notice.png"));
    }

    @Test
    public void firstRunGuideSwipesToLogin() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        java.lang.reflect.Field handler = SplashActivity.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // The private handler is read by reflection, so the field name must match
        // SplashActivity's; message 1 must not be pending on a first run.
        assertFalse(((android.os.Handler) handler.get(splash)).hasMessages(1)); // only the first-run timer runs
        // After 2000 ms of looper time the first-run timer has fired and the splash has started
        // the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(GuideActivity.class.getName(), next(splash));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Opening the guide clears the first-run flag, so reading it with a default of true must
        // give false.
        assertFalse(Prefs.getBoolean(guide, "pref_key_pref_first_run", true));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_list);
        ViewGroup dots = (ViewGroup) guide.findViewById(R.id.guide_dots);
        // Two swipes move from page 0 to 1 and from 1 to 2; after each, the dot at the new index
        // is selected and the previous dot is not.
        for (int page = 1; page < 3; page++) {
            swipeLeft(pager);
            assertEquals(page, pager.getCurrentItem());
            assertTrue(dots.getChildAt(page).isSelected());
            assertFalse(dots.getChildAt(page - 1).isSelected());
        }
        // `getChildAt(2)` expects the pager to hold the third page as its third child; that page's
        // login button starts LoginActivity and finishes the guide.
        pager.getChildAt(2).findViewById(R.id.guide_login_btn).performClick();
        assertEquals(LoginActivity.class.getName(), next(guide));
        assertTrue(guide.isFinishing());
    }
}
