/*
 * Tests the My tab and the screens it opens: the update dialog, the customer service call, the
 * summary counts and shortcuts, avatar and nickname editing, settings, the push switch, clearing
 * the cache, the about page, and an order's pay countdown. It also provides the static helpers
 * idleNet, titleAction and nextIntent that AccountMessagesTest imports. Each test seeds or edits
 * the shared store, drives activities with Robolectric, and lets network callbacks run through
 * idleNet. It then checks views, toasts, started intents and store rows. Started activities are
 * read one at a time, so each nextIntent call takes the next one from the queue.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.main;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.myTab;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.pref;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.shows;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.tapFor;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.AboutUsActivity;
import com.jalbetia.intelligentarbagecollection.activity.ChangeInfoActivity;
import com.jalbetia.intelligentarbagecollection.activity.ForgetPwdActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyInfoActivity;
import com.jalbetia.intelligentarbagecollection.activity.OrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.SettingActivity;
import com.jalbetia.intelligentarbagecollection.dialog.MessageDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selvenor.util.AppSharePreferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import cn.jpush.android.api.JPushInterface;
import backend.Backend;
import backend.Store;

/** J4, J12, J14-J21: the update check, customer service, the My tab, profile (avatar, nickname) and settings. */
@RunWith(RobolectricTestRunner.class)
public class AccountProfileTest {

    /**
     * The backend's live store; tests edit it before opening a screen so that screen loads the
     * edited data.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppRun.backend().store();
        // Each test starts signed in as user "1".
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        // Stops one test's pending callbacks from running after its activities are gone.
        AppRun.awaitRequests();
    }

    /** Lets every request in flight come back and its callback run. */
    static void idleNet() {
        // awaitRequests reports whether every request came back, and a hang fails the test here.
        // settle(50) then lets the main thread run the callbacks those answers posted.
        assertTrue(AppRun.awaitRequests());
        AppRun.settle(50);
    }

    /** Taps a TitleBar's first action. */
    static void titleAction(Activity a, int titleId) {
        ((ViewGroup) ((ViewGroup) a.findViewById(titleId)).getChildAt(2)).getChildAt(0).performClick();
    }

    /**
     * Robolectric removes the intent it returns, so a later call sees the next start, or null once
     * none are left.
     */
    static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The picker's answer: a PNG put into the Pictures folder. */
    private static Intent photo() throws Exception {
        // A real PNG is copied from the stub backend's green.png into public Pictures, replacing
        // any earlier copy, so the upload has a readable file. The intent carries its path in a
        // "photos" list.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png");
        // The Pictures folder may not exist yet in the test's storage, so its parent is created
        // before the copy.
        photo.getParentFile().mkdirs();
        Files.copy(new File("stubs/backend/files/green.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(photo.getPath())));
    }

    @Test
    public void aNewVersionIsDownloadedAndRefusedWhenNotThisAppSigned() throws Exception {
        // Raising the config version above the app's own (the about screen shows V1.0) makes the
        // startup check offer an update.
        store.config.addProperty("version", "2.0");
        MainActivity main = main();
        // The dialog is added as a fragment after a request, so this polls the fragment list until
        // a MessageDialog turns up.
        assertTrue(AppRun.waitFor(() -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MessageDialog), 10000));
        MessageDialog dialog = (MessageDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MessageDialog).findFirst().get();
        assertEquals("发现新版本，立即更新", text(dialog.getView(), R.id.tv_msg));
        // Clearing toasts first means the wait below matches only the result of this download.
        ShadowToast.reset();
        dialog.getView().findViewById(R.id.tv_confirm).performClick();

        // The download itself completes, since the file begins with the placeholder text, but its
        // signature check fails and shows this toast.
        assertTrue(AppRun.waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        File apk = new File(Environment.getExternalStorageDirectory(), "intelligentarbagecollection.apk");
        assertTrue("downloaded", Files.readString(apk.toPath()).startsWith("Placeholder download"));
        // Drains every started activity; an ACTION_VIEW among them would mean the installer was
        // launched.
        for (Intent i; (i = nextIntent()) != null; ) {
            assertFalse("no installer", Intent.ACTION_VIEW.equals(i.getAction()));
        }
    }

    @Test
    public void callCustomerServiceFromTheMyTabAndThePasswordScreen() {
        View my = myTab(main());
        idleNet();
        my.findViewById(R.id.tv_service).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup shows the service number, and confirming it must start ACTION_DIAL with a tel:
        // URI built from that number.
        assertEquals("400-000-0000", text(pop, R.id.tv_content));
        pop.findViewById(R.id.tv_comfirm).performClick();
        Intent dial = nextIntent();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getData().toString());

        // The same call dialog is reached from the password screen and must dial the same number.
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
        idleNet();
        forget.findViewById(R.id.tv_call).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_comfirm).performClick();
        assertEquals("tel:400-000-0000", nextIntent().getData().toString());
    }

    @Test
    public void theMyTabSumsUpTheUser() {
        // Clearing orders leaves one state-1 order of type 1, so the first grid cell's badge must
        // read exactly 1.
        store.table("orders").clear();
        JsonObject order = new JsonObject();
        order.addProperty("userId", "1");
        order.addProperty("orderType", 1);
        order.addProperty("state", 1);
        store.table("orders").add(order);
        // Starts the collections row from the order's userId, so both rows belong to user "1" and
        // the collect count reads 1.
        JsonObject collect = Store.pick(order, "userId");
        collect.addProperty("productType", 1);
        collect.addProperty("goodsId", "1");
        store.table("collections").add(collect);
        JsonObject user = store.find("users", "userId", "1");
        // The second-hand count is taken from the store, so the expected text follows whatever
        // rows the fixtures hold.
        long secondhand = store.table("secondhand").stream().filter(o -> Store.s(o, "userId").equals("1")).count();

        MainActivity main = main();
        View my = myTab(main);
        // The name shows first, and idleNet then lets the count requests land before their texts
        // are read.
        assertTrue(shows(my, R.id.tv_name, "跑腿员小王"));
        idleNet();
        assertEquals("会员积分:" + user.get("point").getAsInt(), text(my, R.id.tv_total));
        assertEquals("1\n我的收藏", text(my, R.id.tv_collect));
        assertEquals(secondhand + "\n我的二手", text(my, R.id.tv_hand));
        assertEquals("unread messages", View.VISIBLE, my.findViewById(R.id.tv_message_count).getVisibility());
        GridView grid = my.findViewById(R.id.fgv);
        TextView toPay = grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_count);
        assertEquals(View.VISIBLE, toPay.getVisibility());
        assertEquals("1", toPay.getText().toString());
        // Grid position 1 has no orders, so its badge hides instead of showing 0.
        assertEquals(View.GONE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_count).getVisibility());
        assertEquals("the courier's id is kept", "1", pref("courier_id"));
        // The version was not raised here, so no update dialog may appear.
        assertTrue("no update asked", main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof MessageDialog));
    }

    @Test
    public void theMyTabShortcutsOpenTheirScreens() {
        View my = myTab(main());
        idleNet();
        String pkg = "com.jalbetia.intelligentarbagecollection.activity.";
        // ids and screens pair up by index. Each click must start pkg + screen + "Activity", and
        // both tv_name and iv_head lead to MyInfo.
        int[] ids = {R.id.tv_address, R.id.tv_total, R.id.tv_recy, R.id.tv_recy_num, R.id.tv_hand, R.id.tv_collect,
                R.id.ll_order, R.id.tv_invite, R.id.tv_setting, R.id.iv_message, R.id.tv_name, R.id.iv_head};
        String[] screens = {"AddressManage", "LeagueTable", "DoorRecy", "RecyRecord", "MyHand", "MyCollection",
                "MyOrder", "MyInvite", "Setting", "MyMessage", "MyInfo", "MyInfo"};
        for (int n = 0; n < ids.length; n++) {
            my.findViewById(ids[n]).performClick();
            assertEquals(pkg + screens[n] + "Activity", nextIntent().getComponent().getClassName());
        }
        GridView grid = my.findViewById(R.id.fgv);
        // Positions 0 to 2 open MyOrder with order_position equal to the position, 3 opens
        // MyAfterSale, and 4 opens MyErrands with station_id "1".
        for (int pos = 0; pos < 5; pos++) {
            grid.performItemClick(null, pos, pos);
            Intent i = nextIntent();
            assertEquals(pkg + (pos < 3 ? "MyOrder" : pos == 3 ? "MyAfterSale" : "MyErrands") + "Activity",
                    i.getComponent().getClassName());
            if (pos < 3) {
                assertEquals(pos, i.getIntExtra("order_position", -1));
            }
            if (pos == 4) {
                assertEquals("1", i.getStringExtra("station_id"));
            }
        }
    }

    @Test
    public void errandsNeedACourier() {
        // With isCourier 0 and no couriers, tapping errands gives a toast and starts nothing.
        store.find("users", "userId", "1").addProperty("isCourier", 0);
        store.table("couriers").clear();
        View my = myTab(main());
        assertTrue(shows(my, R.id.tv_name, "跑腿员小王"));
        idleNet();
        ShadowToast.reset();
        ((GridView) my.findViewById(R.id.fgv)).performItemClick(null, 4, 4);
        assertEquals("您还未开通跑腿服务", ShadowToast.getTextOfLatestToast());
        assertNull(nextIntent());
    }

    @Test
    public void changeTheAvatar() throws Exception {
        View my = myTab(main());
        idleNet();
        my.findViewById(R.id.iv_head).performClick();
        Intent started = nextIntent();
        // Built from the intent the head click started, so MyInfo gets the same extras as in the
        // app.
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class, started).setup().get();
        idleNet();
        info.findViewById(R.id.ll_head).performClick();
        Intent picker = nextIntent();
        // The picker is found by its own action string, and its result is fed back below with the
        // PNG from photo().
        assertEquals("com.selvenor.action.SELECT_PHOTO", picker.getAction());

        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, photo());
        // Lets the upload of the picked file come back before save is tapped.
        idleNet();
        tapFor(info, R.id.tv_save, "保存成功");
        assertTrue(info.isFinishing());
        String head = store.find("users", "userId", "1").get("headImage").getAsString();
        // The saved headImage must be a file uploaded to the running backend, under its baseUrl
        // plus /files/up.
        assertTrue(head, head.startsWith(Backend.running().baseUrl() + "/files/up"));
    }

    @Test
    public void savingBeforeTheAvatarIsUploadedIsRefused() throws Exception {
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        idleNet();
        // Saving with no picked photo is refused.
        tapFor(info, R.id.tv_save, "请先选择头像");
        info.findViewById(R.id.ll_head).performClick();
        shadowOf(info).receiveResult(nextIntent(), Activity.RESULT_OK, photo());
        // The upload's answer can only land once the main thread runs: meanwhile nothing takes the local path.
        info.findViewById(R.id.ll_my_name).performClick();
        // The nickname screen still gets the old grey.png, which shows the local path was never
        // taken as the head.
        assertTrue(nextIntent().getStringExtra("head_img").endsWith("/files/grey.png"));
        tapFor(info, R.id.tv_save, "请先选择头像");
        assertFalse(info.isFinishing());
        // The store keeps the old head, since both saves were refused.
        assertTrue(store.find("users", "userId", "1").get("headImage").getAsString().endsWith("/files/grey.png"));
    }

    @Test
    public void aFailedRefreshOfTheMyTabEnds() {
        View my = myTab(main());
        idleNet();
        SmartRefreshLayout layout = my.findViewById(R.id.smartLayout);
        AppRun.offline();
        AppRun.pull(layout, true);
        // The header shows while the offline request is pending, and the wait below checks that it
        // hides once the request fails.
        assertEquals(View.VISIBLE, layout.getRefreshHeader().getVisibility());
        assertTrue(AppRun.waitFor(() -> layout.getRefreshHeader().getVisibility() == View.GONE, 5000));
    }

    /** The pay countdown of an unpaid order (MyCountUtil) in a zone half an hour off the hour. */
    @Test
    public void anUnpaidOrderCountsDownInAHalfHourZone() {
        // The default zone is kept and restored in finally, so later tests in the same JVM run in
        // their usual zone.
        TimeZone zone = TimeZone.getDefault();
        // Asia/Kolkata is UTC+5:30, so the zone's offset includes half an hour.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        try {
            Intent detail = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                    .putExtra("order_id", OrderTest.order(1).get("orderId").getAsString());
            TextView left = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get().findViewById(R.id.tv_time_going);
            // Only 29:xx or 30:xx passes, so a countdown moved by the zone's half hour would fail.
            assertTrue(AppRun.waitFor(() -> left.getText().toString().matches("(29|30):\\d\\d"), 5000));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void changeTheNickname() {
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        idleNet();
        info.findViewById(R.id.ll_my_name).performClick();
        Intent started = nextIntent();
        ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, started).setup().get();
        // The edit screen opens filled with the current nickname.
        assertEquals("跑腿员小王", text(change.getWindow().getDecorView(), R.id.et_name));
        type(change, R.id.et_name, "小王");
        tapFor(change, R.id.tv_save, "保存成功");
        assertTrue(change.isFinishing());
        // The two activities are built separately, so change's result code and intent are handed
        // to info by hand.
        shadowOf(info).receiveResult(started, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(shows(info.getWindow().getDecorView(), R.id.tv_nick_name, "小王"));
        // The new name is kept in preferences as well as shown.
        assertEquals("小王", pref("user_name"));
        assertTrue("the head stays", store.find("users", "userId", "1").get("headImage").getAsString().endsWith("/files/grey.png"));
    }

    /**
     * Opens settings through the My tab so SettingActivity gets the same intent as in the app.
     */
    private SettingActivity settings() {
        myTab(main()).findViewById(R.id.tv_setting).performClick();
        return AppRun.next(SettingActivity.class);
    }

    @Test
    public void theSettingsHeaderAndThePushSwitch() {
        SettingActivity setting = settings();
        assertTrue(shows(setting.getWindow().getDecorView(), R.id.tv_name, "跑腿员小王"));
        CompoundButton push = setting.findViewById(R.id.sbtn);
        // Push starts on for a signed-in user.
        assertTrue(push.isChecked());
        push.performClick();
        assertEquals("已关闭消息推送", ShadowToast.getTextOfLatestToast());
        assertTrue(JPushInterface.isPushStopped(setting));
        // A fresh SettingActivity reads the switch as off, so the choice outlives the screen.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse("kept off", ((CompoundButton) again.findViewById(R.id.sbtn)).isChecked());
        push.performClick();
        assertEquals("已开启消息推送", ShadowToast.getTextOfLatestToast());
        assertFalse(JPushInterface.isPushStopped(setting));
    }

    @Test
    public void clearTheCacheButStaySignedIn() throws Exception {
        SettingActivity setting = settings();
        // A file in a subfolder of the cache directory checks that clearing reaches nested files.
        File cached = new File(setting.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        setting.findViewById(R.id.tv_clean).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());
        // Clearing the cache must leave the is_Login preference true, so the user stays signed in.
        assertEquals(true, AppSharePreferenceMgr.get(setting, "is_Login", false));
    }

    @Test
    public void aboutUs() {
        settings().findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = AppRun.next(AboutUsActivity.class);
        assertEquals("版本号:V1.0", text(about.getWindow().getDecorView(), R.id.tv_version));
        WebView web = about.findViewById(R.id.web);
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        // The web page must carry the store's aboutUs text, loaded after the view appears, hence
        // the wait above.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(store.config.get("aboutUs").getAsString()));
    }
}
