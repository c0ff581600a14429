/*
 * Drives the app the way a launch would, outside the normal test run. run decides whether to start
 * its own Backend. walk advances the main looper in 50 ms steps and moves on to each newly started
 * activity. start builds each activity through Robolectric and tracks its controller in open.
 * texts and shot report what the final screen shows. The open list is the state these methods
 * share: start prunes finishing activities from it, and run destroys all of it between the two
 * launches.
 */
package com.valrara.chunyu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command, not a regular test (no surefire pattern matches its name):
 * mvn -q test -Dtest=AppStart [-Dapp.session=true] [-Dapp.seconds=4] [-Dchunyu.server=http://host:port]
 * Starts the backend stand-in unless chunyu.server is given, launches the manifest's launcher with the
 * virtual clock running, follows every activity it starts until the screen holds still (bounded), prints
 * each step and the last screen's texts and writes target/screenshots/app-start.png. A fresh install walks
 * splash → guide. With app.session=true (and the stand-in started here) it then logs a user in through
 * the guide and the login screen and launches again: splash → main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * Set in run before any walk; walk reads it to ask Robolectric for the next started activity.
     */
    private Application app;
    /**
     * Controllers of activities started and not yet destroyed, in start order, kept so they can be
     * paused, stopped and destroyed later.
     */
    private final List<ActivityController<? extends Activity>> open = new ArrayList<>();

    @Test
    public void run() throws Throwable {
        Backend own = null;
        // A given chunyu.server means an external backend. Only when it is absent is a Backend
        // created, with before() called by hand because no @Rule applies here.
        if (System.getProperty("chunyu.server") == null) {
            own = new Backend();
            own.before();
        }
        System.out.println("APP chunyu.server=" + System.getProperty("chunyu.server") + (own != null ? " (stand-in started here)" : " (given)"));
        // The session walk needs own because it registers its user with own.newUser; with an
        // external server it is turned off and a message says so.
        boolean session = Boolean.getBoolean("app.session") && own != null;
        if (Boolean.getBoolean("app.session") && !session) {
            System.out.println("APP app.session needs the stand-in started here (no -Dchunyu.server): skipped");
        }
        try {
            app = RuntimeEnvironment.getApplication();
            // The launch intent comes from the manifest's launcher entry; the same intent starts
            // both walks.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("APP launcher: " + launch.getComponent().getClassName());
            System.out.println("APP walk 1: fresh install");
            // When a second walk follows, the first screenshot is named app-start-fresh so that
            // app-start from the second walk does not overwrite it.
            Activity top = walk(start(launch), session ? "app-start-fresh" : "app-start");
            if (session) {
                String phone = "13900000001", password = "secret1";
                own.newUser(phone, password);
                System.out.println("APP setup: user " + phone + " registered on the backend; logging in through the app");
                // walk returned the guide screen; the pager jumps to its last page and the looper
                // is idled so the page change is processed before the button search.
                ViewPager pager = (ViewPager) top.findViewById(R.id.guide_list);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("APP user: guide's last page, taps 立即登录");
                // shown() is used because pager pages share ids, so findViewById could return a
                // button on a page that is not shown.
                shown(top.getWindow().getDecorView(), R.id.guide_login_btn).performClick();
                // A null shot name makes walk follow and report the screens without writing an
                // image.
                top = walk(top, null);
                ((EditText) top.findViewById(R.id.login_phone)).setText(phone);
                ((EditText) top.findViewById(R.id.login_password)).setText(password);
                System.out.println("APP user: types phone and password, taps 登录");
                top.findViewById(R.id.login_btn).performClick();
                top = walk(top, null);
                System.out.println("APP the user closes the app (" + open.size() + " open activities destroyed)");
                // Tearing down every tracked controller imitates closing the app, so the second
                // launch starts from the stored session alone.
                for (ActivityController<? extends Activity> c : open) {
                    c.pause().stop().destroy();
                }
                open.clear();
                System.out.println("APP walk 2: stored session");
                walk(start(launch), "app-start");
            }
        } finally {
            // The Backend is stopped even if a walk throws, and only when it was started here.
            if (own != null) {
                own.after();
            }
        }
    }

    /**
     * Advances the virtual clock with real time, follows started activities, and stops once the screen
     * has held still for 1 s after app.seconds of virtual time (at most 20 s); prints and shoots the end.
     */
    private Activity walk(Activity top, String shot) throws Exception {
        // With the default app.seconds of 4, virtualMs is 4000; end caps the whole walk at 20 s of
        // real time.
        long virtualMs = Long.getLong("app.seconds", 4) * 1000, end = System.currentTimeMillis() + 20000;
        long still = System.currentTimeMillis();
        String last = "";
        // t counts virtual milliseconds. Each step idles the looper 50 ms ahead and also sleeps 50
        // ms of real time so background answers can arrive. After 80 steps t is 4000, and the stop
        // test can begin to pass.
        for (long t = 50; System.currentTimeMillis() < end; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            // A newly started activity is built at once, and the stillness clock restarts because
            // a new screen appeared.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                System.out.println("APP t=" + t + "ms " + top.getClass().getSimpleName()
                        + (top.isFinishing() ? " (finished)" : "") + " -> " + next.getComponent().getClassName());
                top = start(next);
                still = System.currentTimeMillis();
                // continue skips the text comparison on the step where the screen changed.
                continue;
            }
            String texts = texts(top.getWindow().getDecorView(), new StringBuilder()).toString();
            // Any change in the visible texts restarts the stillness clock. The walk stops once
            // texts have held for over 1 s of real time and virtualMs of virtual time have passed,
            // or when the 20 s cap is reached.
            if (!texts.equals(last)) {
                last = texts;
                still = System.currentTimeMillis();
            } else if (t >= virtualMs && System.currentTimeMillis() - still > 1000) {
                break;
            }
        }
        System.out.println("APP top activity: " + top.getClass().getName());
        System.out.println("APP texts on screen: " + last);
        // Dialogs have their own window, so the latest dialog's texts are read from its decor view
        // and reported separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("APP dialog on top: " + dialog.getClass().getSimpleName() + ": " + texts(dialog.getWindow().getDecorView(), new StringBuilder()));
        }
        if (shot != null) {
            shot(top, shot);
        }
        return top;
    }

    /** Starts the activity the way the system would: pauses and stops the one below, destroys it if finished. */
    private Activity start(Intent intent) throws Exception {
        // Iterates over a copy because finished controllers are removed from open inside the loop.
        for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                open.remove(c);
            }
        }
        // The class named in the intent is loaded and checked to be an Activity; setup() then
        // takes it through create, start and resume.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        open.add(c);
        return c.get();
    }

    /** The shown text (or [hint]) of each text view on screen, in view order. */
    private static StringBuilder texts(View v, StringBuilder out) {
        // A view that is hidden, by itself or by an ancestor, or that has no visible rectangle is
        // skipped together with its whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Empty text falls back to the hint in brackets, so an empty field hinted Phone gives
            // [Phone]; with neither text nor hint nothing is added.
            String s = t.getText().length() > 0 ? t.getText().toString() : t.getHint() == null ? "" : "[" + t.getHint() + "]";
            if (!s.isEmpty()) {
                // Entries are joined with " | ", and the first one gets no separator.
                out.append(out.length() > 0 ? " | " : "").append(s);
            }
        }
        // Children are visited depth-first, so the output follows view order; for a view that is
        // not a group the loop does not run.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** The first shown view with this id (pager pages share ids). */
    private static View shown(View v, int id) {
        // Returns the first match in depth-first order, or null when no shown view has the id.
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shown(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Draws the decor view into an ARGB bitmap of its current size, writes it as a PNG under
     * target/screenshots, and fails if the image is nearly blank.
     */
    static File shot(Activity a, String name) throws Exception {
        // Idles first so that pending main-thread work runs before the capture.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        // mkdirs does nothing when the directory already exists.
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Set<Integer> colours = new HashSet<>();
        // Samples every second pixel in both directions, a quarter of all pixels, and counts the
        // distinct colours.
        for (int y = 0; y < bmp.getHeight(); y += 2)
            for (int x = 0; x < bmp.getWidth(); x += 2) colours.add(bmp.getPixel(x, y));
        System.out.println("APP screenshot: " + f.getAbsolutePath() + " " + decor.getWidth() + "x" + decor.getHeight()
                + ", " + colours.size() + " colours");
        // The check requires more than 10 distinct colours, so a blank or flat screen fails the
        // run.
        assertTrue(colours.size() > 10);
        return f;
    }
}
