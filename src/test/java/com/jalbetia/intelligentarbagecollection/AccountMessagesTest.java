/*
 * Drives the account screens opened from the My tab through Robolectric against the backend store
 * that AppRun serves. Each test seeds the store's "messages" or "collections" table, clicks a My
 * tab view to open a screen, and waits for its list or web content to load. It then checks rows,
 * toasts and the store's rows afterwards. setUp signs in before each test, and tearDown waits for
 * pending requests so a late callback cannot reach the next test. The row, tab and tap helpers
 * come from the sibling Account tests.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.AccountAddressTest.rowText;
import static com.jalbetia.intelligentarbagecollection.AccountAddressTest.rows;
import static com.jalbetia.intelligentarbagecollection.AccountAddressTest.swipeAndTapMenu;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.main;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.myTab;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.tapFor;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.idleNet;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.nextIntent;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.titleAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.HomeGoodDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyCollectionActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyInviteActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyMessageActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import backend.Store;

/** J28-J31: system messages (paged), the invitation and its share, collections and removing one. */
@RunWith(RobolectricTestRunner.class)
public class AccountMessagesTest {

    /**
     * The same store the app reaches over the network, so rows added here are what the screens
     * load.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppRun.backend().store();
        // Signing in first means the screens ask for user "1", the user that collect() and the
        // assertions use.
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        // Without this wait, a callback still in flight could land in the next test's activities.
        AppRun.awaitRequests();
    }

    /**
     * Adds a collections row for user "1". The list test adds types 1, 2 and 3 and expects them
     * back in that order as a good, a service and a courier, and id becomes goodsId.
     */
    private void collect(int type, String id) {
        JsonObject c = new JsonObject();
        c.addProperty("userId", "1");
        c.addProperty("productType", type);
        c.addProperty("goodsId", id);
        store.table("collections").add(c);
    }

    @Test
    public void systemMessagesComeNewestFirstAPageAtATime() {
        // createTime rises with n, so message 13 is the newest of those added here.
        for (int n = 1; n <= 13; n++) {
            JsonObject m = new JsonObject();
            m.addProperty("cityId", 0);
            m.addProperty("content", "消息" + n);
            // %02d pads n so the times compare as plain strings in time order, e.g. n=9 gives
            // "09", which sorts before "10".
            m.addProperty("createTime", String.format(Locale.ROOT, "2024-06-%02d 09:00:00", n));
            store.table("messages").add(m);
        }
        myTab(main()).findViewById(R.id.iv_message).performClick();
        MyMessageActivity messages = AppRun.next(MyMessageActivity.class);
        RecyclerView rv = messages.findViewById(R.id.rv);
        // The first page fills at 12 rows, so the newest message must sit at adapter position 0.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 12, 10000));
        // findViewHolderForAdapterPosition gives null until the RecyclerView has laid out, and
        // settling gives it that pass.
        AppRun.settle(100);
        assertEquals("消息13", ((TextView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());

        // One load-more fails and is then tried again, so the count must go from 12 to 15 with no
        // page skipped after the failure.
        AppRun.loadMoreFailsThenAgain(messages.findViewById(R.id.smartLayout));
        assertTrue("the next asks for page 2 again", AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 15, 10000));
        // Opening the list moves user 1's readTime past the newest message time; a plain string
        // compare works because every time has the same fixed-width format.
        assertTrue(store.find("users", "userId", "1").get("readTime").getAsString().compareTo("2024-06-13") > 0);
    }

    @Test
    public void theInvitationShowsAndShares() {
        myTab(main()).findViewById(R.id.tv_invite).performClick();
        MyInviteActivity invite = AppRun.next(MyInviteActivity.class);
        WebView web = invite.findViewById(R.id.web);
        // The page arrives asynchronously through loadDataWithBaseURL, so this polls until that
        // call has been made before its HTML is checked.
        assertTrue(AppRun.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 10000));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("邀请好友注册"));

        // The title action opens the share popup. The reset that follows clears older toasts, so
        // the wait below passes only on this share's toast.
        titleAction(invite, R.id.title);
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_weixin).performClick();
        assertTrue(AppRun.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    @Test
    public void myCollectionsListGoodsServicesAndCouriers() {
        // Three rows, one of each type, all pointing at id "1"; names, labels and price in the
        // list come from the items the store holds for them.
        collect(1, "1");
        collect(2, "1");
        collect(3, "1");
        myTab(main()).findViewById(R.id.tv_collect).performClick();
        MyCollectionActivity list = AppRun.next(MyCollectionActivity.class);
        assertTrue(AppRun.waitFor(() -> rows(list) == 3, 10000));
        assertEquals("环保购物袋", rowText(list, 0, R.id.tv_name));
        assertEquals("商品", rowText(list, 0, R.id.tv_type));
        assertEquals("¥9.9", rowText(list, 0, R.id.tv_price));
        assertEquals("日常保洁", rowText(list, 1, R.id.tv_name));
        assertEquals("王师傅", rowText(list, 2, R.id.tv_name));
        assertEquals("跑腿", rowText(list, 2, R.id.tv_type));

        SmartRefreshLayout layout = list.findViewById(R.id.smartLayout);
        // With the network off the pull's request fails, and the header going GONE shows the
        // refresh still ends.
        AppRun.offline();
        AppRun.pull(layout, true);
        assertTrue("a failed refresh ends", AppRun.waitFor(() -> layout.getRefreshHeader().getVisibility() == View.GONE, 5000));
    }

    @Test
    public void removeACollection() {
        collect(1, "1");
        collect(2, "1");
        myTab(main()).findViewById(R.id.tv_collect).performClick();
        MyCollectionActivity list = AppRun.next(MyCollectionActivity.class);
        assertTrue(AppRun.waitFor(() -> rows(list) == 2, 10000));
        ShadowToast.reset();
        // The swipe menu on row 1 drops that row locally before the server answers, which is why
        // the next two lines check without waiting.
        swipeAndTapMenu(list, 1);
        assertEquals("the row goes at once", 1, rows(list));
        assertEquals("环保购物袋", rowText(list, 0, R.id.tv_name));
        assertTrue(AppRun.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the answer lands, exactly one filled row must remain, and the store holds one
        // collection.
        assertTrue(AppRun.waitFor(() -> rows(list) == 1 && !rowText(list, 0, R.id.tv_name).isEmpty(), 10000));
        assertEquals(1, store.table("collections").size());
        // Deleting through the menu must not also start that row's detail activity.
        assertNull("a removed service opens no page", nextIntent());
    }

    @Test
    public void collectingTwiceIsRefused() {
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), HomeGoodDetailActivity.class).putExtra("serviceId", "1");
        // Built straight from an intent with serviceId "1", and idleNet lets its detail request
        // finish before the taps.
        HomeGoodDetailActivity service = Robolectric.buildActivity(HomeGoodDetailActivity.class, detail).setup().get();
        idleNet();
        tapFor(service, R.id.ov_collect, "收藏成功");
        // The second tap is refused with a message, so the table still holds the single row from
        // the first.
        tapFor(service, R.id.ov_collect, "您已收藏过了");
        assertEquals(1, store.table("collections").size());
    }
}
