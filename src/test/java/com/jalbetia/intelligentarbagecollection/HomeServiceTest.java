/*
 * Robolectric tests of the home-service screens: a category's list of services, a service's page,
 * and the booking form. They reach these screens from cell 1 of the shop tab's category grid. Each
 * test starts from a fresh backend with the seeded user signed in. It follows started intents with
 * AppRun.next and checks the shown text and the store's orders, comments, collections and user
 * points. The helpers cleaning, service and booking each start from the one before, so every
 * booking test first walks through the list and the service page. Some tests change the signed-in
 * user's points on the store object between taps to see what the backend refuses.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.ErrandTest.firstRowWhileRefreshing;
import static com.jalbetia.intelligentarbagecollection.ErrandTest.serviceCategories;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.text;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.waitRows;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.waitText;
import static com.jalbetia.intelligentarbagecollection.ShopTest.copies;
import static com.jalbetia.intelligentarbagecollection.ShopTest.loadMoreAfterAFailedOne;
import static com.jalbetia.intelligentarbagecollection.ShopTest.store;
import static com.jalbetia.intelligentarbagecollection.ShopTest.tapRow;
import static com.jalbetia.intelligentarbagecollection.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.HomeCleanActivity;
import com.jalbetia.intelligentarbagecollection.activity.HomeCommentListActivity;
import com.jalbetia.intelligentarbagecollection.activity.HomeGoodDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.HomeWriteActivity;
import com.jalbetia.intelligentarbagecollection.activity.PayOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.PaySucceedActivity;
import com.jalbetia.intelligentarbagecollection.fragment.HomeCleanCommenFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Store;

/** D4-D6: home services of a category, a service's page (comments, share, favourite), booking one. */
@RunWith(RobolectricTestRunner.class)
public class HomeServiceTest {

    @Before
    public void setUp() {
        // Resets the store, so point balances and orders changed by another test never carry over.
        AppRun.backend();
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    /** The services of category 1 (家庭保洁), from the shop tab. */
    private HomeCleanActivity cleaning() {
        // Cell 1 of the grid is service category 1.
        serviceCategories().performItemClick(null, 1, 1);
        HomeCleanActivity list = AppRun.next(HomeCleanActivity.class);
        waitRows(list.findViewById(R.id.recycle), 1);
        return list;
    }

    private HomeGoodDetailActivity service() {
        tapRow(cleaning().findViewById(R.id.recycle), 0);
        HomeGoodDetailActivity page = AppRun.next(HomeGoodDetailActivity.class);
        // The page is ready once the detail request has filled in the title of service 1.
        waitText(page, R.id.tv_title, "日常保洁");
        return page;
    }

    /** The booking form of service 1 (80 yuan) from its page, once the points and the address are applied. */
    private HomeWriteActivity booking(String points) {
        // ll_car is the page's book button.
        service().findViewById(R.id.ll_car).performClick();
        HomeWriteActivity form = AppRun.next(HomeWriteActivity.class);
        // The available points come from a request. Callers pass the user's balance: the seeded
        // 300, or a value they set first.
        waitText(form, R.id.tv_available_total, "可用" + points + "积分");
        // The address is filled in by a separate answer, so the test also waits for that.
        assertTrue(AppRun.waitFor(() -> text(form, R.id.tv_address).length() > 0, 5000));
        return form;
    }

    private static void pickTime(HomeWriteActivity form) {
        form.findViewById(R.id.ll_time_select).performClick();
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ViewGroup) ((ViewGroup) pop).getChildAt(0)).getChildAt(2).performClick();
        assertTrue(text(form, R.id.tv_data_num).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    /** Waits for the screen the order's answer starts. */
    private static void started() {
        // peek leaves the intent queued, so AppRun.next can still take it and check its class.
        assertTrue(AppRun.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
    }

    private static JsonObject user() {
        // User 1 is the signed-in user, whose point balance the booking spends.
        return store().find("users", "userId", "1");
    }

    @Test
    public void categoryListsItsServices() {
        HomeCleanActivity list = cleaning();
        RecyclerView rv = list.findViewById(R.id.recycle);
        assertEquals("日常保洁", text(rv, 0, R.id.tv_title));
        // The list shows service 1's price of 80.0 per 2 hours and its count of 20.
        assertEquals("¥80.0元 /2小时", text(rv, 0, R.id.tv_price));
        assertEquals("服务20件", text(rv, 0, R.id.tv_num));
        // The row's own book button goes straight to the form, and passes serviceId "1" and price
        // 80.0 as extras.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_make).performClick();
        HomeWriteActivity form = AppRun.next(HomeWriteActivity.class);
        assertEquals("1", form.getIntent().getStringExtra("serviceId"));
        assertEquals(80.0, form.getIntent().getDoubleExtra("price", 0), 0);
    }

    /** A row tapped while the list refreshes opens nothing; the list comes back; a failed load more, then all 11. */
    @Test
    public void rowTappedWhileTheServicesRefresh() {
        HomeCleanActivity list = cleaning();
        RecyclerView rv = list.findViewById(R.id.recycle);
        // Ten copies plus the seeded service make 11, one more than a first page of 10.
        copies("services", 10);
        firstRowWhileRefreshing(list.findViewById(R.id.smartLayout), rv).performClick();
        waitRows(rv, 10);
        assertEquals("日常保洁", text(rv, 0, R.id.tv_title));
        loadMoreAfterAFailedOne(list.findViewById(R.id.smartLayout), rv, 11);
    }

    /** The service's details failed to come: the loading ends and the book button books nothing. */
    @Test
    public void servicePageWhoseDetailsFailed() {
        tapRow(cleaning().findViewById(R.id.recycle), 0);
        // The network goes away after the tap but before the page is built, so the page's detail
        // request fails.
        AppRun.offline();
        HomeGoodDetailActivity page = AppRun.next(HomeGoodDetailActivity.class);
        // Even though the request failed, the loading dialog must close.
        assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        page.findViewById(R.id.ll_car).performClick();
        // With no details loaded, the book button starts no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** D5: its comments (from a finished order of it), a share and a favourite. */
    @Test
    public void servicePageShowsCommentsSharesAndCollects() {
        // A finished (state 3) service order (orderType 2) of user 2, linked to service 1. The
        // comment below refers to it.
        store().table("orders").add(JsonParser.parseString("{orderId:'901',userId:'2',orderType:2,state:3,linkId:'1',goodsList:[]}").getAsJsonObject());
        store().table("comments").add(JsonParser.parseString("{commentId:'902',userId:'2',orderId:'901',goodsId:'1',productType:1,"
                + "content:'打扫得很干净',imageList:[],createTime:'2024-05-05 10:00:00'}").getAsJsonObject());
        HomeGoodDetailActivity page = service();
        assertEquals("¥80.0/2小时", text(page, R.id.tv_price));
        assertEquals(2, ((GridView) page.findViewById(R.id.fgv)).getAdapter().getCount());
        ((ViewPager) page.findViewById(R.id.vp)).setCurrentItem(1);
        View tab = page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeCleanCommenFragment).findFirst().get().getView();
        RecyclerView comments = tab.findViewById(R.id.rv);
        // Two comments: the one added here, which sorts first and shows user 2's name, and a
        // seeded one with two photos.
        waitRows(comments, 2);
        assertEquals("环保达人", text(comments, 0, R.id.tv_tel));
        assertEquals("打扫得很干净", text(comments, 0, R.id.tv_comment));
        GridView photos = comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gv);
        assertEquals("the seeded comment's photos", 2, photos.getAdapter().getCount());
        tab.findViewById(R.id.tv_gomore).performClick();
        // The more button opens the full comment list, which shows the same two comments.
        waitRows(AppRun.next(HomeCommentListActivity.class).findViewById(R.id.rv), 2);
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_qq).performClick();
        toast("分享成功");
        page.findViewById(R.id.ov_collect).performClick();
        toast("收藏成功");
        // The service favourite is stored with product type 2.
        assertEquals(2, Store.i(store().find("collections", "goodsId", "1"), "productType"));
    }

    /** D6: a time picked, paid off by points (8000 of 9000). */
    @Test
    public void bookAServicePaidByPoints() {
        // At 100 points a yuan, 9000 points cover the whole 80 yuan by 8000 points, leaving a
        // price of 0.0.
        user().addProperty("point", 9000);
        HomeWriteActivity form = booking("9000");
        assertEquals("8000", text(form, R.id.tv_coupon_fee));
        assertEquals("0.0", text(form, R.id.tv_price));
        pickTime(form);
        form.findViewById(R.id.tv_commite).performClick();
        started();
        AppRun.next(PaySucceedActivity.class);
        JsonObject o = store().find("orders", "linkId", "1");
        assertEquals(2, Store.i(o, "orderType"));
        // An order covered fully by points is stored as paid (state 2), and the app goes to the
        // success screen, not the pay screen.
        assertEquals(2, Store.i(o, "state"));
        assertEquals(text(form, R.id.tv_data_num), Store.s(o, "presetTime"));
        // 9000 minus the 8000 spent leaves 1000.
        assertEquals(1000, Store.i(user(), "point"));
    }

    /** A time is needed; points spent meanwhile are refused; with them back, the rest (77.0) is to pay. */
    @Test
    public void bookingNeedsATimeAndThePointsItUses() {
        HomeWriteActivity form = booking("300");
        // The seeded 300 points are worth 3 yuan, so 80 - 3 = 77.0 is left to pay.
        assertEquals("77.0", text(form, R.id.tv_price));
        // With no time picked, the app refuses locally with a toast.
        form.findViewById(R.id.tv_commite).performClick();
        toast("请选择预约时间");
        pickTime(form);
        // The form still uses 300 points, but the user now holds 100, so the backend refuses the
        // order.
        user().addProperty("point", 100);
        form.findViewById(R.id.tv_commite).performClick();
        toast("积分不足");
        user().addProperty("point", 300);
        form.findViewById(R.id.tv_commite).performClick();
        started();
        assertEquals("77.0", AppRun.next(PayOrderActivity.class).getIntent().getStringExtra("order_price"));
        // A booking with money left to pay stays unpaid (state 1), and the pay screen gets the
        // 77.0 as a string.
        assertEquals(1, Store.i(store().find("orders", "linkId", "1"), "state"));
    }
}
