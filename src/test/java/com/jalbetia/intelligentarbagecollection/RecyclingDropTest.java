/*
 * Drives the app under Robolectric against a running local backend to check QR-code garbage drops,
 * their timeout, drop statistics, recycling records and the points leaderboard. Each test starts
 * from a fresh backend with a signed-in user, via setUp. Drops are made in one of two ways: either
 * the app shows its QR code and the test reads that pending code from the store, or drop fetches a
 * code over HTTP. Either way, take then posts it as station 1 would, with the scale's weights.
 * Tests edit store rows inside a lock on the store to age codes or drops.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.LeagueTableActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.RecyRecordActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;

import backend.Backend;
import backend.Store;

/** C4, C5, C8, C9: drop garbage with the QR code (the station device of the backend takes it), statistics, records, leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class RecyclingDropTest {

    /**
     * Set by start, so only tests that call start may use it.
     */
    private MainActivity main;
    private JsonObject user;

    @Before
    public void setUp() {
        AppRun.backend();
        // Keeps the signed-in user's JSON, whose userId, token and nickName the drops and the
        // leaderboard check read.
        user = AppRun.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test through AppRun, so request work a test set off is waited on before
        // the next one begins.
        AppRun.awaitRequests();
    }

    /**
     * Opens MainActivity and blocks until its total view shows exactly the expected points text.
     * This proves the user's points have loaded before any clicks. For example, start("300分") with
     * a drop of 2 kg and 0.5 kg already made would fail, since the page then shows "330分".
     */
    private void start(String points) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView total = main.findViewById(R.id.tv_total);
        // If the text never matches within the wait, the test fails here instead of later on a
        // stale view.
        assertTrue(AppRun.waitFor(() -> points.equals(total.getText().toString()), 10000));
        AppRun.settle(300);
    }

    /**
     * Posts a URL-encoded form to the running backend and parses the whole reply body as a JSON
     * object. An IOException becomes an unchecked IllegalStateException so callers and lambdas
     * need no throws clause.
     */
    private static JsonObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.running().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** What station 1 does with a code and its scale's weights ("weight_<typeId>=kg&..."). */
    private static JsonObject take(String code, String weights) {
        return post("/device/station/take", "code=" + code + "&stationId=1&" + weights);
    }

    /** A drop as the user makes it (a code from GetQrCode, shown to station 1). */
    private JsonObject drop(String weights) {
        String url = post("/api/Dustbin/GetQrCode", "userId=" + user.get("userId").getAsString()
                + "&token=" + user.get("token").getAsString()).get("data").getAsString();
        // Keeps everything after the first "code=" in the returned URL as the code, because the
        // station takes the bare code and not the link.
        return take(url.substring(url.indexOf("code=") + 5), weights);
    }

    /** The code of the QR image the app shows (the user's pending drop). */
    private static JsonObject pending() {
        Store store = Backend.running().store();
        // Takes the same monitor the tests hold when they edit rows, so the scan never runs
        // alongside one of those edits.
        synchronized (store) {
            for (JsonObject o : store.table("recyclings")) {
                // Returns the first row with state 0. If there are several pending rows, later
                // ones are never reached; if there are none, the method returns null.
                if (Store.i(o, "state") == 0) {
                    return o;
                }
            }
        }
        return null;
    }

    private static PopupWindow popup(int viewId) {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Matches only the latest popup window, and only while it is showing and holds the given
        // view. This lets a waitFor loop tell the QR popup from the points popup.
        return p != null && p.isShowing() && p.getContentView().findViewById(viewId) != null ? p : null;
    }

    private static String text(PopupWindow p, int id) {
        return ((TextView) p.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void aStationTakesTheShownQrCodeAndThePointsArrive() {
        start("300分");
        main.findViewById(R.id.ll_qr).performClick();
        assertTrue(AppRun.waitFor(() -> popup(R.id.iv_qr) != null, 5000));
        PopupWindow qr = popup(R.id.iv_qr);

        // The code comes from the store row, not from the QR image. A codeState of 1 in the reply
        // is what the test takes as the station accepting it.
        assertEquals(1, take(Store.s(pending(), "qrCode"), "weight_1=2&weight_3=0.5").get("codeState").getAsInt());
        assertTrue(AppRun.waitFor(() -> popup(R.id.tv_i_know) != null, 10000));
        PopupWindow points = popup(R.id.tv_i_know);
        // The QR popup must already be closed once the points popup has appeared.
        assertFalse(qr.isShowing());
        assertEquals("恭喜您获得可回收物、有害垃圾\n置换积分", text(points, R.id.tv_name));
        // The popup's figure of 30 is the points for this drop alone. The main page total then
        // rises from 300 to 330.
        assertEquals("30", text(points, R.id.tv_total));
        TextView total = main.findViewById(R.id.tv_total);
        assertTrue(AppRun.waitFor(() -> "330分".equals(total.getText().toString()), 5000));
        points.getContentView().findViewById(R.id.tv_i_know).performClick();
        assertFalse(points.isShowing());
    }

    @Test
    public void aQrCodeTimesOutAfterAMinute() {
        start("300分");
        main.findViewById(R.id.ll_qr).performClick();
        assertTrue(AppRun.waitFor(() -> popup(R.id.iv_qr) != null, 5000));
        PopupWindow qr = popup(R.id.iv_qr);
        // Moves the main looper's clock forward 60 seconds without real waiting, so the app's own
        // timer fires, shows its toast and closes the QR popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("系统超时", ShadowToast.getTextOfLatestToast());
        assertFalse(qr.isShowing());

        JsonObject code = pending(); // a minute later at the station too
        synchronized (Backend.running().store()) {
            // The backend's expiry is checked on its own row, so the test ages createTime by 61
            // seconds to match the app-side timeout. The take below then fails with an
            // expired-code message.
            code.addProperty("createTime", LocalDateTime.now().minusSeconds(61).format(Store.TIME));
        }
        assertEquals("二维码已过期", take(Store.s(code, "qrCode"), "weight_1=2").get("message").getAsString());
        AppRun.settle(1000);
        // A refused take must leave the total unchanged at 300.
        assertEquals("300分", ((TextView) main.findViewById(R.id.tv_total)).getText().toString());
    }

    @Test
    public void statisticsForTodayThreeAndSevenDays() {
        drop("weight_1=2");
        drop("weight_2=1");
        drop("weight_3=1.5");
        Store store = Backend.running().store();
        synchronized (store) {
            // Row 0 stays at today's time, row 1 is moved back 2 days and row 2 back 5 days. So
            // today sums only 2.0 kg, three days adds 1.0 kg for 3.0 kg, and seven days adds 1.5
            // kg for 4.5 kg.
            store.table("recyclings").get(1).addProperty("finishTime", LocalDateTime.now().minusDays(2).format(Store.TIME));
            store.table("recyclings").get(2).addProperty("finishTime", LocalDateTime.now().minusDays(5).format(Store.TIME));
        }
        // The three drops together raise the starting 300 to 355.
        start("355分");
        main.findViewById(R.id.iv_1).performClick();
        assertEquals("您今天投放垃圾总量2.0kg\n其中可回收物2.0kg", text(popup(R.id.tv_content), R.id.tv_content));
        main.findViewById(R.id.iv_3).performClick();
        assertEquals("您近三天投放垃圾总量3.0kg\n其中可回收物2.0kg,厨余垃圾1.0kg", text(popup(R.id.tv_content), R.id.tv_content));
        main.findViewById(R.id.iv_7).performClick();
        assertEquals("您近七天投放垃圾总量4.5kg\n其中可回收物2.0kg,厨余垃圾1.0kg,有害垃圾1.5kg",
                text(popup(R.id.tv_content), R.id.tv_content));
        // Checks the popup's layout height rather than its text, so a multi-line summary is not
        // clipped.
        assertEquals("its height wraps all its lines", ViewGroup.LayoutParams.WRAP_CONTENT, popup(R.id.tv_content).getHeight());
    }

    @Test
    public void recyclingRecordsFromTheMyTab() {
        drop("weight_1=2&weight_3=0.5");
        start("330分");
        ((RadioButton) main.findViewById(R.id.rbtn4)).setChecked(true);
        TextView count = main.findViewById(R.id.tv_recy_num);
        // Waits for the record count to start with "1\n", showing the single drop has loaded on
        // the My tab before the count is clicked.
        assertTrue(AppRun.waitFor(() -> count.getText().toString().startsWith("1\n"), 5000));
        count.performClick();
        RecyRecordActivity records = AppRun.next(RecyRecordActivity.class);
        RecyclerView rv = records.findViewById(R.id.rv);
        // One drop gives two rows here. The first row carries a type with its weight and points
        // (20 for 2.0 kg); the second carries the running balance and the station name.
        assertTrue(AppRun.waitFor(() -> rv.getChildCount() == 2, 5000));
        assertEquals("可回收物:2.0kg", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_type)).getText().toString());
        assertEquals("积分:20分", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_total)).getText().toString());
        assertEquals("余额330分", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_my_total)).getText().toString());
        assertEquals("东城社区回收站", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
    }

    /** A refresh of the records that fails shows none of the old rows. */
    @Test
    public void recordsRefreshThatFails() {
        drop("weight_1=2&weight_3=0.5");
        RecyRecordActivity records = Robolectric.buildActivity(RecyRecordActivity.class).setup().get();
        RecyclerView rv = records.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> rv.getChildCount() == 2, 5000));
        // The backend goes offline only after the rows have loaded, so the next refresh is the one
        // that fails.
        AppRun.offline();
        // The first row seen during the failed refresh must lack a type view, meaning the old rows
        // are gone.
        assertNull(ErrandTest.firstRowWhileRefreshing(records.findViewById(R.id.smartLayout), rv).findViewById(R.id.tv_type));
    }

    /** A failed load more of the records, then one back online, brings page 2. */
    @Test
    public void recordsLoadMoreAfterAFailedOne() {
        drop("weight_1=2&weight_3=0.5");
        // The single drop's record is multiplied through ShopTest so the list holds more than one
        // page.
        ShopTest.copies("recyclings", 6);
        RecyRecordActivity records = Robolectric.buildActivity(RecyRecordActivity.class).setup().get();
        RecyclerView rv = records.findViewById(R.id.rv);
        // Twelve rows must be shown before the shared load-more check runs, which is handed 14 as
        // its target.
        assertTrue(AppRun.waitFor(() -> ShopTest.rows(rv) == 12, 5000));
        ShopTest.loadMoreAfterAFailedOne(records.findViewById(R.id.smartLayout), rv, 14);
    }

    @Test
    public void theLeaderboardRanksByPoints() {
        drop("weight_1=2");
        start("320分");
        main.findViewById(R.id.tv_total).performClick();
        LeagueTableActivity board = AppRun.next(LeagueTableActivity.class);
        TextView ranking = board.findViewById(R.id.tv_ranking);
        // The user ranks first with 320 points after one 2 kg drop on top of 300.
        assertTrue(AppRun.waitFor(() -> "我的排名:第1名".equals(ranking.getText().toString()), 5000));
        assertEquals("320", ((TextView) board.findViewById(R.id.tv_total)).getText().toString());
        RecyclerView rv = board.findViewById(R.id.rv);
        // Expects three rows, the user's own row first by points and a row with a fixed nickname
        // second. Only the presence of the third row is checked.
        assertEquals(3, rv.getChildCount());
        assertEquals(user.get("nickName").getAsString(), ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("环保达人", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(rv.getChildAt(2));
    }
}
