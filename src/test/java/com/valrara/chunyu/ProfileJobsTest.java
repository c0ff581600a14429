/*
 * Covers completing the profile after registration, the Me tab for a guest and for a user, editing
 * the profile, and picking and framing a picture. Media answers every query with two rows that
 * point at one red JPEG, which redImage writes to the cache directory. pick searches the latest
 * dialog's view tree for a ListView and clicks rows by label. uploadAvatar runs the round trip to
 * the picture screen and waits for the avatar drawable to change. Every test starts logged out;
 * registered or backend.loggedIn sets the session a test needs, and serverUser checks what reached
 * the server.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.AccountJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.support.libs.activity.MultiImageSelectorActivity;
import com.valrara.chunyu.activity.HistoryRecordActivity;
import com.valrara.chunyu.activity.LoginActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.PersonalActivity;
import com.valrara.chunyu.activity.PictureScreenActivity;
import com.valrara.chunyu.activity.RegisterActivity;
import com.valrara.chunyu.activity.SettingActivity;
import com.valrara.chunyu.activity.SystemMessageActivity;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract.MessageNotify;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Jobs 8, 18, 19 and 20: complete and edit the profile, the Me tab, pick and frame a picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * One phone number serves registered and the loggedIn calls, so serverUser reads the account
     * each test set up.
     */
    static final String PHONE = "13800002222";

    @Rule
    public Backend backend = new Backend();

    /**
     * Starting logged out lets meTab show the guest view, and leaves the session to registered or
     * loggedIn.
     */
    @Before
    public void loggedOut() {
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** The host's image store: every row is the same red 800×600 JPEG. */
    public static class Media extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself. pickAndFramePicture
         * sets it before registering the provider.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection and order. MatrixCursor.addRow rejects a row whose length
         * differs from the column count, so a query works only when it asks for exactly two
         * columns: an id, then the path.
         */
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String order) {
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(new Object[] {1, path});
            c.addRow(new Object[] {2, path});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    static String redImage() throws Exception {
        File f = new File(ChunyuApp.instance.getCacheDir(), "red.jpg");
        // An 800×600 bitmap is filled red and written as a JPEG at quality 90. The returned path
        // is what the picture screen and Media hand on.
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** Picks a label in the shown PickerDialog. */
    static void pick(String label) {
        // The search starts at the dialog window's decor view because the code here locates the
        // list by its type alone, with no view id.
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            // Labels are compared with equals against the adapter's items, so the items must be
            // the label strings themselves. Every matching row is clicked, not only the first.
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Depth-first: returns v when it is a ListView, otherwise the first ListView found among its
     * children in order. Returns null for a leaf or for a tree that has none.
     */
    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the avatar view, answers the picture screen with a file and waits for its upload. */
    static void uploadAvatar(Activity a, int tapId, int avatarId) throws Exception {
        ImageView avatar = a.findViewById(avatarId);
        // The drawable is captured so the wait below can tell when a new image has been set.
        Drawable before = avatar.getDrawable();
        a.findViewById(tapId).performClick();
        // The tap has to start PictureScreenActivity for a result, and the test answers that
        // request itself with the red image's path.
        Intent picture = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(PictureScreenActivity.class.getName(), picture.getComponent().getClassName());
        shadowOf(a).receiveResult(picture, Activity.RESULT_OK, new Intent().putExtra("path", redImage()));
        // The check is on identity, so any new drawable object counts as the upload having been
        // shown.
        assertTrue(Backend.await(() -> avatar.getDrawable() != before));
        // Draining the started intents means that later calls to getNextStartedActivity see only
        // what comes after the upload.
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the picture screen's start is done with
        }
    }

    JSONObject serverUser() throws Exception {
        // Returns data.user from check_session, the user as the server stores it, so tests can
        // check what the app sent.
        return backend.call("user/check_session", "token", UserSession.getToken()).getJSONObject("data").getJSONObject("user");
    }

    /** A new user's session: no nickname, card or sex yet. */
    void registered() throws Exception {
        // Sends a code, registers with that code, and saves the reply as the session. The new user
        // has no nickname, card or sex.
        backend.call("verification_code/send", "phone", PHONE, "type", "1", "userType", "1");
        UserSession.saveSession(ChunyuApp.instance, backend.call("user/register", "phone", PHONE,
                "code", StubServer.lastCode(PHONE), "password", "x", "device", "d", "platform", "2"));
    }

    /** Job 8: empty nickname refused; nickname, card, sex, avatar → set_user_info → main. */
    @Test
    public void completeProfileOpensMain() throws Exception {
        registered();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("step", 2)).setup().get();
        // Submitting before anything is filled in is refused with a toast asking for a nickname.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        type(a, R.id.et_nick_name, "小红");
        type(a, R.id.et_card_number, "12345678");
        a.findViewById(R.id.rl_sex).performClick();
        // Choosing male is stored as sex 1, both on the server and in UserInfo.
        pick("男");
        assertEquals("男", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());
        uploadAvatar(a, R.id.iv_header, R.id.iv_header);
        a.findViewById(R.id.login_btn).performClick();
        // The save is asynchronous. peek waits for a started activity without consuming it, and
        // the next line then takes it.
        assertTrue(Backend.await(() -> shadowOf(a).peekNextStartedActivity() != null));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = serverUser();
        assertEquals("小红", user.getString("nick_name"));
        assertEquals("12345678", user.getString("card_id"));
        assertEquals("1", user.getString("sex"));
        // The avatar is kept as an uploaded URL under the backend base.
        assertTrue(user.getString("head_image").startsWith(backend.base() + "/upload/"));
        assertEquals(1, UserSession.getUserInfo().sex);
    }

    /**
     * Opens main and selects the fourth tab. The await result is not checked, so callers assert on
     * the tab's views themselves.
     */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.indicator_four).performClick();
        // tv_start_login exists for a guest and for a user alike, and only its visibility differs,
        // so it marks the Me page as built.
        Backend.await(() -> main.findViewById(R.id.tv_start_login) != null);
        return main;
    }

    /** Job 18: logged out → login prompt; logged in → name, avatar, unread dot and the four pages. */
    @Test
    public void meTabShowsUserAndOpensPages() throws Exception {
        MainActivity guest = meTab();
        assertTrue(guest.findViewById(R.id.tv_start_login).isShown());
        assertFalse(guest.findViewById(R.id.rl_person).isShown());
        guest.findViewById(R.id.tv_start_login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        backend.loggedIn(PHONE, "pass123");
        // One unread row for this user is put straight into the provider, which the Me tab's dot
        // should reflect.
        ContentValues unread = new ContentValues();
        unread.put(MessageNotify.MESSAGE_ID, "m1");
        unread.put(MessageNotify.IS_NEW, 1);
        unread.put(MessageNotify.USERID, UserSession.getUserId());
        ChunyuApp.instance.getContentResolver().insert(MessageNotify.CONTENT_URI, unread);
        MainActivity main = meTab();
        assertFalse(main.findViewById(R.id.tv_start_login).isShown());
        assertEquals("小美", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((ImageView) main.findViewById(R.id.person_icon)).getDrawable() != null);
        View dot = main.findViewById(R.id.setting_dot_new);
        assertTrue(dot.isShown());
        // Rows and pages are paired by index: each row must start the page in the same position.
        int[] rows = {R.id.ll_my_question, R.id.ll_my_message, R.id.ll_my_setting, R.id.rl_person};
        Class<?>[] pages = {HistoryRecordActivity.class, SystemMessageActivity.class, SettingActivity.class,
                PersonalActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(rows[i]).performClick();
            assertEquals(pages[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // After all four pages have been opened, the dot is no longer shown.
        assertFalse(dot.isShown());
    }

    /** Job 19: Me tab → personal page; empty nickname disables save; edits + avatar → 10086 → Me tab refreshed. */
    @Test
    public void editProfileRefreshesMeTab() throws Exception {
        backend.loggedIn(PHONE, "pass123");
        MainActivity main = meTab();
        main.findViewById(R.id.rl_person).performClick();
        // The edit screen is opened for a result, so its result code can be fed back to main
        // later.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class, opened).setup().get();
        // An empty nickname disables saving here, whereas registration allowed the tap and
        // answered with a toast.
        type(p, R.id.tv_name, "");
        assertFalse(p.findViewById(R.id.btn_save).isEnabled());

        type(p, R.id.tv_name, "新名字");
        p.findViewById(R.id.rl_sex).performClick();
        pick("男");
        uploadAvatar(p, R.id.rl_person_header, R.id.person_icon);
        p.findViewById(R.id.btn_save).performClick();
        assertTrue(Backend.await(p::isFinishing));
        // 10086 is the code the edit screen returns after a successful save.
        assertEquals(10086, shadowOf(p).getResultCode());
        // The result is handed to main by hand. The name updates at once, while the avatar is
        // awaited because its image loads asynchronously.
        shadowOf(main).receiveResult(opened, 10086, null);
        assertEquals("新名字", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        Drawable icon = ((ImageView) main.findViewById(R.id.person_icon)).getDrawable();
        assertTrue(Backend.await(() -> ((ImageView) main.findViewById(R.id.person_icon)).getDrawable() != icon));
        JSONObject user = serverUser();
        assertEquals("新名字", user.getString("nick_name"));
        assertEquals("1", user.getString("sex"));
        assertTrue(user.getString("head_image").startsWith(backend.base() + "/upload/"));
        // The local UserInfo holds the same head_image URL as the server.
        assertEquals(UserSession.getUserInfo().headImage, user.getString("head_image"));
    }

    /** Job 19: a sex never chosen shows 请选择 and stays unset when the profile is saved. */
    @Test
    public void unsetSexStaysUnsetOnSave() throws Exception {
        registered();
        // Opened without extras straight after registration, while the user has no sex set yet.
        PersonalActivity p = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        assertEquals("请选择", ((TextView) p.findViewById(R.id.tv_sex)).getText().toString());
        type(p, R.id.tv_name, "小红");
        type(p, R.id.tv_card, "12345678");
        p.findViewById(R.id.btn_save).performClick();
        assertTrue(Backend.await(p::isFinishing));
        // An unset sex is saved as "0", whereas choosing male gave "1" in the other tests.
        assertEquals("0", serverUser().getString("sex"));
    }

    /** Job 20: the chooser lists the images; a pick shows in the frame; save → "path" of the framed JPEG; cancel closes. */
    @Test
    public void pickAndFramePicture() throws Exception {
        // Media reads its path on every query, so the path is set before the provider is
        // registered.
        Media.path = redImage();
        // Registered under the authority "media", so the chooser's queries reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        PictureScreenActivity screen = Robolectric.buildActivity(PictureScreenActivity.class).setup().get();
        Intent choose = shadowOf(screen).getNextStartedActivityForResult().intent;
        MultiImageSelectorActivity chooser = Robolectric.buildActivity(MultiImageSelectorActivity.class, choose).setup().get();
        // The chooser's grid is taken as the first child of its content view.
        GridView grid = (GridView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        // Media's two rows give two cells, both showing the same file.
        assertEquals(2, grid.getCount());
        // Clicks the second cell, at position 1 with id 2.
        grid.performItemClick(grid.getChildAt(1), 1, 2);
        // The chooser's result code and intent are handed back to the picture screen by hand.
        shadowOf(screen).receiveResult(choose, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        // Waits until the latest dialog is no longer showing, which is when the picked image has
        // been loaded into the frame.
        assertTrue(Backend.await(() -> !ShadowDialog.getLatestDialog().isShowing()));

        screen.findViewById(R.id.picture_save_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The saved file's path comes back in the path extra, and the file is decoded to check its
        // content.
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(screen).getResultIntent().getStringExtra("path"));
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        // The centre must still be red, with red above 200 and green below 60 to allow for JPEG
        // loss.
        assertTrue(Color.red(centre) > 200 && Color.green(centre) < 60);
        assertTrue(screen.isFinishing());

        PictureScreenActivity cancelled = Robolectric.buildActivity(PictureScreenActivity.class).setup().get();
        // Cancelling the chooser finishes the picture screen, since there is nothing to frame.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());
    }
}
