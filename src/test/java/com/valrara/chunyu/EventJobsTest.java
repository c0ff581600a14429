/*
 * Covers the event screens end to end against the stub backend: sign-up status, the sign-up form,
 * QR check-in, the course video, the ranking and the point tasks. Each test starts logged out,
 * logs a fresh user in through Backend.loggedIn, and uses Backend.call for server-side setup such
 * as applying or scanning. It then builds activities with Robolectric and follows the intents they
 * start by hand. The static helpers texts, text, joinedAt and scan are shared by the tests.
 * Results are checked on screen and again by asking the backend for the customer's status.
 */
package com.valrara.chunyu;

import static com.valrara.chunyu.Backend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.valrara.chunyu.activity.JoinActivity;
import com.valrara.chunyu.activity.JoinInfoActivity;
import com.valrara.chunyu.activity.JoinRankingActivity;
import com.valrara.chunyu.activity.MainActivity;
import com.valrara.chunyu.activity.PointTaskActivity;
import com.valrara.chunyu.activity.SplashActivity;
import com.valrara.chunyu.data.StoreRepository;
import com.valrara.chunyu.data.UserSession;
import com.valrara.chunyu.provider.ChunyuContract;
import com.valrara.chunyu.widget.SignInNoticeDialog;
import com.valrara.chunyu.widget.VideoPlayDialog;
import com.valrara.chunyu.zxing.activity.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 27–32: event sign-up status and form, QR check-in, course video, ranking, point tasks. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void cleanSession() {
        // Clears the session before each test so each one starts logged out, whatever an earlier
        // test stored.
        UserSession.clearSession(ChunyuApp.instance);
    }

    /** Texts of the views with this id in the tree, in layout order. */
    static List<String> texts(View v, int id) {
        // Collects depth-first, so for a list the order follows its rows. Views with the id that
        // are not TextViews add nothing, but their children are still searched.
        List<String> out = new ArrayList<>();
        if (v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i), id));
        }
        return out;
    }

    static String text(Activity a, int id) {
        // A missing id fails with a NullPointerException and a non-TextView with a
        // ClassCastException, either of which fails the test at once.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The logged-in user signs up at a store (backend setup); returns the event page. */
    static JoinActivity joinedAt(Backend backend, String storeId) throws Exception {
        // The apply goes straight to the backend with the session token, so the screen built next
        // finds the user already signed up.
        backend.call("activity/activity_apply", "token", UserSession.getToken(), "name", "王小美", "store_id", storeId);
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // The check-in button marks the status page, so waiting for it waits for the status load
        // to finish.
        assertTrue(await(() -> join.findViewById(R.id.join_code_btn) != null));
        return join;
    }

    /** Job 27: not signed up → start page with the 报名 button; signed up → the course status page. */
    @Test
    public void signUpStatusShowsStartPageThenCoursePage() throws Exception {
        backend.loggedIn("13800000001", "secret1");
        JoinActivity start = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // A user with no application gets the start page, recognised by its sign-up button.
        assertTrue(await(() -> start.findViewById(R.id.join_start_btn) != null));
        assertEquals("立即报名", text(start, R.id.join_start_btn));
        assertTrue(start.findViewById(R.id.join_start_btn).isEnabled());
        // The banner's drawable is awaited, because it arrives after the page itself.
        assertTrue(await(() -> ((ImageView) start.findViewById(R.id.join_banner_img)).getDrawable() != null));

        JoinActivity status = joinedAt(backend, "101");
        assertEquals("报名信息", text(status, R.id.title_text));
        assertEquals("四季基础护肤课", text(status, R.id.course_title_tv));
        assertTrue(text(status, R.id.course_time_tv) // the seed's 2024-01-01 00:00 UTC in this zone
                .startsWith(new java.text.SimpleDateFormat("yyyy年MM月dd日").format(1704067200000L)));
        assertEquals("门店地址: 上海市静安区南京西路100号", text(status, R.id.course_store_adress_tv));
        assertEquals("王小美", text(status, R.id.join_info_name));
        assertEquals("静安店", text(status, R.id.join_info_store));
        assertEquals("请扫码签到", text(status, R.id.join_code_btn));
    }

    /** Job 28: avatar, store from the splash-loaded list (→ course info), name → signed up, new event page. */
    @Test
    public void signUpFormAppliesWithAvatarStoreAndName() throws Exception {
        backend.loggedIn("13800000002", "secret1");
        // Building the splash screen is what loads the store list into StoreRepository; the form's
        // store dialog reads it from there.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(await(() -> StoreRepository.getStores(ChunyuApp.instance).size() == 4));
        JoinActivity start = Robolectric.buildActivity(JoinActivity.class).setup().get();
        assertTrue(await(() -> start.findViewById(R.id.join_start_btn) != null));
        start.findViewById(R.id.join_start_btn).performClick();
        // The click only records the intent in Robolectric; the form activity is built from that
        // intent by hand.
        Intent form = shadowOf(start).getNextStartedActivity();
        JoinInfoActivity info = Robolectric.buildActivity(JoinInfoActivity.class, form).setup().get();

        // Submitting the empty form shows the toast asking for all three fields.
        info.findViewById(R.id.join_info_btn).performClick();
        assertEquals("请上传头像、填写姓名并选择门店", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.iv_header).performClick();
        File avatar = File.createTempFile("avatar", ".jpg");
        Files.write(avatar.toPath(), new byte[] {1, 2, 3});
        // The avatar picker's result is faked by returning the started intent with RESULT_OK and a
        // path extra pointing at a three-byte temp file.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("path", avatar.getPath()));
        info.findViewById(R.id.choose_store_tv).performClick();
        // The store chooser is the latest dialog; the looper is idled so its list is bound before
        // its rows are read.
        Dialog stores = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup list = stores.findViewById(R.id.choose_store_right_recycle);
        assertEquals(Arrays.asList("静安店", "徐汇店", "线上课堂", "朝阳店"), texts(list, R.id.choose_store_tv));
        // Child 1 is the second store listed; picking it and confirming with the right button sets
        // the form's store and loads that store's course.
        list.getChildAt(1).performClick();
        stores.findViewById(R.id.btn_right).performClick();
        assertEquals("徐汇店", text(info, R.id.choose_store_tv));
        assertTrue(await(() -> text(info, R.id.course_title_tv).equals("彩妆入门课")));
        ((TextView) info.findViewById(R.id.et_name)).setText("王小美");
        // headUrl is a private field of the form, read by reflection; submitting waits until it
        // holds an upload path, that is, until the avatar upload has answered.
        assertTrue(await(() -> String.valueOf((Object) ReflectionHelpers.getField(info, "headUrl")).contains("/upload/")));
        info.findViewById(R.id.join_info_btn).performClick();

        // Success finishes the form, shows a toast and starts the event page again.
        assertTrue(await(info::isFinishing));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertEquals(JoinActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        JSONObject status = backend.call("activity/activity_customer_status", "token", UserSession.getToken())
                .getJSONObject("data");
        // The backend stored store id 102, the second entry that was picked in the dialog.
        assertEquals("102", status.getJSONObject("store").getString("store_id"));
        String headImg = status.getJSONObject("customer").getString("head_img");
        assertTrue(headImg.startsWith(backend.base() + "/upload/"));
        // The session's user info has to come to match the stored head image; it is awaited
        // because that update arrives later.
        assertTrue(await(() -> headImg.equals(UserSession.getUserInfo().headImage)));
    }

    /** Taps the check-in button and shows the camera a QR code with this text; the scan result goes back. */
    static void scan(JoinActivity join, String code) throws Exception {
        join.findViewById(R.id.join_code_btn).performClick();
        Intent intent = shadowOf(join).getNextStartedActivity();
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        // The capture activity's camera is a private field, and its preview size fixes the size of
        // the frame built below.
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The code is encoded at exactly the preview size, so the matrix lines up with the frame
        // pixel for pixel.
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame is a width×height luminance plane followed by half as many chroma bytes;
        // at 640×480 that is 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame reads as grey-scale; the loop below overwrites the
        // luminance plane.
        Arrays.fill(nv21, (byte) 128);
        // Dark modules become luminance 0 and light ones 255.
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                nv21[y * size.width + x] = qr.get(x, y) ? 0 : (byte) 255;
        // Feeding the frame to the preview callback makes the capture activity decode it and
        // finish with its result.
        shadowOf(camera).invokePreviewCallback(nv21);
        assertTrue(capture.isFinishing());
        // The result is handed back to the event page by hand, since no real activity stack
        // exists.
        shadowOf(join).receiveResult(intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    /** Job 29: a code without "beauty" → toast; the store's code → signed in, notice dialog, button disabled. */
    @Test
    public void checkInByQrCode() throws Exception {
        backend.loggedIn("13800000003", "secret1");
        JoinActivity join = joinedAt(backend, "101");
        // A code lacking "beauty" is rejected with a format toast.
        scan(join, "hello");
        assertEquals("二维码格式有误！", ShadowToast.getTextOfLatestToast());

        scan(join, "beauty-store-101");
        // A valid scan answers through the backend, so the notice dialog is awaited.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof SignInNoticeDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("您已经签到了", text(join, R.id.join_code_btn));
        assertFalse(join.findViewById(R.id.join_code_btn).isEnabled());
        // The backend confirms that the scan flag is set for this user.
        assertEquals("1", backend.call("activity/activity_customer_status", "token", UserSession.getToken())
                .getJSONObject("data").getString("is_scan"));
    }

    /** Job 30: the online course's video played to its end → watch_video → 5 points. */
    @Test
    public void courseVideoEarnsPoints() throws Exception {
        backend.loggedIn("13800000004", "secret1");
        // Store 201 is the seed's online course, where the video task takes the place of the scan.
        JoinActivity join = joinedAt(backend, "201");
        assertEquals("观看完视频即可获得5积分", text(join, R.id.join_code_hint_tv));
        // ShadowMediaPlayer needs media info for the exact URL the dialog will play: a 6-minute
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(join, Uri.parse(backend.base() + "/video/course201.mp4")),
                new ShadowMediaPlayer.MediaInfo(6 * 60 * 1000, 0));
        join.findViewById(R.id.join_complete_video).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video instanceof VideoPlayDialog);
        video.findViewById(R.id.jc_start).performClick();
        // Start first warns about mobile data; confirming brings a second alert, which is
        // dismissed by its positive button.
        AlertDialog mobileData = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您当前正在使用移动网络，继续播放将消耗流量", shadowOf(mobileData).getMessage());
        mobileData.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 我知道了
        // Seven virtual minutes run past the 6-minute video, so playback completes and the watch
        // report goes out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7));
        assertTrue(await(() -> text(join, R.id.join_code_hint_tv).equals("您已获得了5积分")));
        assertEquals("1", backend.call("activity/activity_customer_status", "token", UserSession.getToken())
                .getJSONObject("data").getString("watch_video"));
    }

    /** Job 31: after the results are out, the ranking shows the user's header and every signed-up user's score. */
    @Test
    public void rankingListsSignedUpUsers() throws Exception {
        // Two other users sign up at other stores without scanning, so each should rank with 0
        // points.
        String[][] others = {{"13800000011", "201", "李四"}, {"13800000012", "102", "张三"}};
        for (String[] o : others) {
            String token = backend.newUser(o[0], "secret1").getJSONObject("data").getString("token");
            backend.call("activity/activity_apply", "token", token, "name", o[2], "store_id", o[1]);
        }
        backend.loggedIn("13800000005", "secret1");
        backend.call("activity/activity_apply", "token", UserSession.getToken(), "name", "王小美", "store_id", "101");
        // Scanning the code of the user's own store earns 10 points, putting this user first.
        backend.call("activity/activity_scan_code", "token", UserSession.getToken(), "code", "beauty-store-101");
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        assertTrue(await(() -> join.findViewById(R.id.join_ranking_btn) != null));
        assertEquals("您已获得10积分", text(join, R.id.join_code_hint_tv));
        join.findViewById(R.id.join_ranking_btn).performClick();

        Activity ranking = Robolectric.buildActivity(JoinRankingActivity.class,
                shadowOf(join).getNextStartedActivity()).setup().get();
        View root = ranking.getWindow().getDecorView();
        // Three ranking rows are expected: the logged-in user and the two others.
        assertTrue(await(() -> texts(root, R.id.ranking_info_name).size() == 3));
        assertEquals(Arrays.asList("王小美"), texts(root, R.id.join_info_name));
        assertEquals(Arrays.asList("静安店"), texts(root, R.id.join_info_store));
        assertEquals("王小美", texts(root, R.id.ranking_info_name).get(0));
        // Scores are listed highest first: 10, then the two zeros.
        assertEquals(Arrays.asList("10 分", "0 分", "0 分"), texts(root, R.id.ranking_info_point));

        // A row that showed a medal shows none when it is reused for rank 6.
        ContentValues row = new ContentValues();
        row.put("name", "赵六");
        // Three more copies of one row inserted through the provider bring the list to six ranks,
        // which the adapter picks up.
        ChunyuApp.instance.getContentResolver().bulkInsert(ChunyuContract.RankingInfo.CONTENT_URI, new ContentValues[] {row, row, row});
        RecyclerView list = ranking.findViewById(R.id.recycler_view);
        RecyclerView.Adapter rows = list.getAdapter();
        assertTrue(await(() -> rows.getItemCount() == 7)); // the header, then ranks 1 to 6
        // A holder bound to position 1, rank 1, shows a medal; rebinding the same holder to rank 6
        // must clear it, as happens when a row is recycled.
        RecyclerView.ViewHolder holder = rows.onCreateViewHolder(list, rows.getItemViewType(1));
        rows.onBindViewHolder(holder, 1);
        ImageView medal = holder.itemView.findViewById(R.id.ranking_info_img);
        assertNotNull(medal.getDrawable());
        rows.onBindViewHolder(holder, 6);
        assertNull(medal.getDrawable());
    }

    /** Job 32: tasks loaded at main start are listed with names, points and the done marker. */
    @Test
    public void pointTasksShowNamesPointsAndStatus() throws Exception {
        backend.loggedIn("13800000006", "secret1");
        backend.call("activity/activity_apply", "token", UserSession.getToken(), "name", "王小美", "store_id", "101");
        backend.call("activity/activity_scan_code", "token", UserSession.getToken(), "code", "beauty-store-101");
        // Building the main screen loads the point task list, which the task page reads for its
        // names.
        Robolectric.buildActivity(MainActivity.class).setup();
        JoinActivity join = Robolectric.buildActivity(JoinActivity.class).setup().get();
        // The title bar's right text opens the point task page.
        join.findViewById(R.id.title_right_text).performClick();
        Intent tasks = shadowOf(join).getNextStartedActivity();
        assertEquals(PointTaskActivity.class.getName(), tasks.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(PointTaskActivity.class, tasks).setup().get();
        View root = page.getWindow().getDecorView();
        // The page's progress refresh may answer before main's task load: rows without names first.
        List<String> names = Arrays.asList("到店签到", "观看课程视频", "评论视频", "点赞视频", "完成肤质测试", "提交意见反馈");
        // Comparing against the full list of six names waits out the rows first drawn without
        // names.
        assertTrue(await(() -> texts(root, R.id.point_task_title).equals(names)));
        // The first row offers 10 points, the amount the scan earned above.
        assertEquals("获得10积分", texts(root, R.id.point_task_number).get(0));
        ViewGroup list = root.findViewById(R.id.recycler_view);
        // This user scanned but watched no video; the done marker is checked on children 1 and 2
        // only.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.point_task_item_tv).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.point_task_item_tv).getVisibility());
    }
}
