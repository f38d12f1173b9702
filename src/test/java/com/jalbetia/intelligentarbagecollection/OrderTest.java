/*
 * Robolectric tests of the user's shop orders and after-sales: the order tabs; cancel, delete and
 * confirm receipt; the detail's countdown; paying; evaluating with photos; return applications and
 * their records. Each test puts orders into the backend store with order(state), opens the screen
 * from the my tab, and uses list() to find a page fragment by its argument and wait for its rows.
 * The stored JSON objects are returned, so asserts on them see what the backend changed. Several
 * static helpers (list, empty, row, confirm, child, photo, photos, uploaded, reloads) are also
 * used by the other test classes.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.ShopTest.layout;
import static com.jalbetia.intelligentarbagecollection.ShopTest.pick;
import static com.jalbetia.intelligentarbagecollection.ShopTest.rows;
import static com.jalbetia.intelligentarbagecollection.ShopTest.store;
import static com.jalbetia.intelligentarbagecollection.ShopTest.tapRow;
import static com.jalbetia.intelligentarbagecollection.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.ApplyReturnActivity;
import com.jalbetia.intelligentarbagecollection.activity.CheckActivity;
import com.jalbetia.intelligentarbagecollection.activity.EvaluationActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyAfterSaleActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.OrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.PayOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.ReturnRecordActivity;
import com.jalbetia.intelligentarbagecollection.activity.ReturnSucceedActivity;
import com.jalbetia.intelligentarbagecollection.fragment.MyFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Store;

/** A1-A12: my orders by state, cancel, delete, finish, detail, pay, evaluate, return and after-sale. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Set by myTab to the MainActivity that each test navigates from.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        ShopTest.fresh();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    /** A shop order of the signed-in user (2 bags, delivery 5.0, 100 points used) in that state. */
    static JsonObject order(int state) {
        // orderTime is the current time. newId gives each order its own id, so a test can add many
        // orders.
        String now = LocalDateTime.now().format(Store.TIME);
        String id = store().newId();
        // Two bags at 9.9 make goodsTotal 19.8. Adding the 5.0 delivery and taking off 100 points
        // (1.0 yuan) gives 23.8. payTime lies 30 minutes ahead, and the detail counts down to it.
        JsonObject o = JsonParser.parseString("{orderId:'" + id + "',orderNo:'N" + id + "',userId:'1',orderType:1,state:" + state
                + ",shopId:'1',shopName:'社区便利店',contacts:'张三',telephone:'13900000009',address:'示例路1号',goodsTotal:19.8,"
                + "expressFee:5.0,expressType:'1',integral:100,money:23.8,total:23.8,payTypeName:'未支付',isComment:0,"
                + "goodsList:[{goodsId:'1',goodsImage:'',goodsName:'环保购物袋',goodsSpec:'1个装',salePrice:9.9,count:2,productType:1}],"
                + "orderTime:'" + now + "',payTime:'" + LocalDateTime.now().plusMinutes(30).format(Store.TIME) + "'}").getAsJsonObject();
        store().table("orders").add(o);
        return o;
    }

    /** The My tab's fragment view, from MainActivity. */
    private View myTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn4)).setChecked(true);
        // Gives the my tab's requests 300 ms to answer before its views are used.
        AppRun.settle(300);
        return main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).findFirst().get().getView();
    }

    /** My orders opened on the tab of that order-grid cell (tab cell+1). */
    private MyOrderActivity orders(int cell) {
        GridView grid = myTab().findViewById(R.id.fgv);
        // Grid cell n opens my orders on tab n+1, so cell 0 opens the to-pay tab.
        grid.performItemClick(null, cell, cell);
        return AppRun.next(MyOrderActivity.class);
    }

    /** The list of a page (its fragment's "order_type"/"position" argument) once it has n rows. */
    static RecyclerView list(FragmentActivity a, String key, int page, int n) {
        // Order pages carry their number as "order_type" and after-sale pages as "position", and
        // the two use different list ids. get() throws if no fragment has that page number.
        Fragment f = a.getSupportFragmentManager().getFragments().stream()
                .filter(x -> x.getArguments() != null && x.getArguments().getInt(key, -1) == page).findFirst().get();
        RecyclerView rv = f.getView().findViewById(key.equals("position") ? R.id.recycle : R.id.rv);
        // An empty list also has one row, so n == 1 alone would pass on an empty page. The empty
        // check rules that out.
        assertTrue("rows: " + rows(rv), AppRun.waitFor(() -> rows(rv) == n && !empty(rv), 5000));
        // Laying the list out creates the row holders that row() and
        // findViewHolderForAdapterPosition look up.
        layout(rv);
        return rv;
    }

    /** True when the list shows its empty view. */
    static boolean empty(RecyclerView rv) {
        // The empty view is the single row whose item view type is Integer.MAX_VALUE - 1.
        return rows(rv) == 1 && rv.getAdapter().getItemViewType(0) == Integer.MAX_VALUE - 1;
    }

    static View row(RecyclerView rv, int position, int id) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Taps the confirm button of the pop-up on show. */
    static void confirm() {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_comfirm).performClick();
    }

    static int state(JsonObject o) {
        return Store.i(o, "state");
    }

    /** A small PNG file, as the photo picker answers it. */
    static String photo() throws IOException {
        File f = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Only the file's path matters to the app, which uploads whatever the picker answers.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        }
        return f.getAbsolutePath();
    }

    /** The photo picker's answer to a selectPhoto. */
    static void photos(Activity a, String... paths) {
        // Takes the screen's pending start-for-result request and checks that it asks the photo
        // picker.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.selvenor.action.SELECT_PHOTO", request.getAction());
        // Answers with RESULT_OK and the paths as an ArrayList under "photos".
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(paths))));
    }

    @Test
    public void ordersByStatusTab() {
        order(0);
        // Three bags instead of two make that row's price 3 × 9.9 = 29.7.
        order(1).getAsJsonArray("goodsList").get(0).getAsJsonObject().addProperty("count", 3);
        order(3);
        order(4);
        MyOrderActivity orders = orders(0);
        // orders(0) opens on page 1, the unpaid orders.
        assertEquals(1, ((ViewPager) orders.findViewById(R.id.vp)).getCurrentItem());
        RecyclerView toPay = list(orders, "order_type", 1, 1);
        assertEquals("待付款", ((TextView) row(toPay, 0, R.id.tv_type)).getText().toString());
        assertEquals("¥29.7", ((TextView) child((AbsListView) row(toPay, 0, R.id.flv), 0).findViewById(R.id._tv_price)).getText().toString());
        // Page 0 lists every order, so all four show there.
        list(orders, "order_type", 0, 4);
        ((ViewPager) orders.findViewById(R.id.vp)).setCurrentItem(3);
        assertEquals("已完成", ((TextView) row(list(orders, "order_type", 3, 1), 0, R.id.tv_type)).getText().toString());
    }

    @Test
    public void cancelAnUnpaidOrder() {
        JsonObject o = order(1);
        RecyclerView rv = list(orders(0), "order_type", 1, 1);
        row(rv, 0, R.id.tv_cancel).performClick();
        confirm();
        assertTrue("the list shows it no more", AppRun.waitFor(() -> empty(rv), 5000));
        assertEquals(0, state(o));
        // The seeded 300 points plus the 100 the order used make 400.
        assertEquals("the points come back", 400, Store.i(store().find("users", "userId", "1"), "point"));
    }

    @Test
    public void deleteAClosedOrder() {
        JsonObject o = order(0);
        // The order link opens my orders on page 0, where a closed (state 0) order is listed. Its
        // tv_cancel button deletes it.
        myTab().findViewById(R.id.ll_order).performClick();
        RecyclerView rv = list(AppRun.next(MyOrderActivity.class), "order_type", 0, 1);
        row(rv, 0, R.id.tv_cancel).performClick();
        confirm();
        toast("订单已删除");
        assertNull(store().find("orders", "orderId", Store.s(o, "orderId")));
    }

    @Test
    public void confirmReceipt() {
        JsonObject o = order(3);
        // orders(1) opens page 2, which lists orders in state 3; confirming receipt moves the
        // order to state 4.
        RecyclerView rv = list(orders(1), "order_type", 2, 1);
        row(rv, 0, R.id.tv_confirm).performClick();
        confirm();
        toast("订单已完成");
        assertEquals(4, state(o));
    }

    /** An unpaid order's detail counts down; cancelled there, its pay bar goes and the countdown stops. */
    @Test
    public void detailOfAnUnpaidOrderCountsDown() {
        order(1);
        tapRow(list(orders(0), "order_type", 1, 1), 0);
        OrderDetailActivity detail = AppRun.next(OrderDetailActivity.class);
        TextView left = detail.findViewById(R.id.tv_time_going);
        // The detail shows mm:ss left until payTime, 30 minutes after creation, so it starts at 29
        // or 30.
        assertTrue(AppRun.waitFor(() -> left.getText().toString().matches("(29|30):\\d\\d"), 5000));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals("¥19.8", ((TextView) detail.findViewById(R.id.tv_all_price)).getText().toString());
        detail.findViewById(R.id.tv_one_cancel).performClick();
        confirm();
        toast("订单已取消");
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.ll_bottom).getVisibility() == View.GONE, 5000));
        String stopped = left.getText().toString();
        AppRun.settle(1500);
        // Text that is unchanged after 1.5 s shows the countdown stopped once the order was
        // cancelled.
        assertEquals(stopped, left.getText().toString());
    }

    /** A row's holder bound again for another order (as a scrolled list reuses it) shows that order's buttons only. */
    @Test
    public void aReusedOrderRowShowsOnlyItsOwnButtons() {
        order(2); // row 4: no buttons
        order(1); // row 3: pay and cancel
        order(4); // row 2: delete and evaluate
        order(4).addProperty("orderType", 2); // row 1: a finished service
        order(2).addProperty("orderType", 4); // row 0: a pickup to come
        myTab().findViewById(R.id.ll_order).performClick();
        RecyclerView rv = list(AppRun.next(MyOrderActivity.class), "order_type", 0, 5);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(4);
        // Rebinds row 4's holder, an order with no buttons, to row 2, a finished shop order, whose
        // evaluate button must show.
        rv.getAdapter().bindViewHolder(h, 2);
        assertEquals("a finished shop order can be evaluated", View.VISIBLE, h.itemView.findViewById(R.id.tv_cancel).getVisibility());
        for (int other : new int[]{1, 0}) {
            // Binding the unpaid order first turns its cancel on. The next bind must turn it off
            // again, not keep it from the holder's last use.
            rv.getAdapter().bindViewHolder(h, 3);
            rv.getAdapter().bindViewHolder(h, other);
            assertEquals("no cancel of the unpaid order", View.GONE, h.itemView.findViewById(R.id.tv_cancel).getVisibility());
        }
        rv.getAdapter().bindViewHolder(h, 1);
        assertEquals(View.GONE, h.itemView.findViewById(R.id.tv_confirm).getVisibility());
    }

    /**
     * A tap on a row while a pull down reloads the list does nothing; with the network away a pull down and a
     * pull up end; then, back online, a pull up brings page 2 (the 13th row), not page 3.
     */
    static void reloads(RecyclerView rv) {
        // The list's parent is taken as the SmartRefreshLayout that drives its refresh and load
        // more.
        SmartRefreshLayout smart = (SmartRefreshLayout) rv.getParent();
        // The first row is taken before the pull, and tapped while the refresh answer is pending.
        View first = rv.getChildAt(0);
        AppRun.pull(smart, true);
        first.performClick();
        assertTrue(AppRun.waitFor(() -> rows(rv) == 12 && !empty(rv), 5000));
        AppRun.offline();
        AppRun.pull(smart, true);
        assertTrue("the refresh ends", AppRun.waitFor(() -> smart.getRefreshHeader().getVisibility() == View.GONE, 5000));
        // Clears earlier toasts, so the failure toast checked next comes from the failed load
        // more.
        ShadowToast.reset();
        AppRun.loadMoreFailsThenAgain(smart);
        toast("网络请求失败，请稍后重试");
        // After a failed pull up the next one must still ask for page 2, which holds only the 13th
        // order.
        assertTrue("page 2, not 3", AppRun.waitFor(() -> rows(rv) == 1 && !empty(rv), 5000));
    }

    @Test
    public void theOrderListReloadsAndFails() {
        // Thirteen unpaid orders make a first page of 12 and a second page of one.
        for (int i = 0; i < 13; i++) {
            order(1);
        }
        reloads(list(orders(0), "order_type", 1, 12));
    }

    /** Cancel of an order paid meanwhile, and an unpaid order past its pay time. */
    @Test
    public void ordersInAnotherStateAreRefusedOrClosed() {
        JsonObject paid = order(1);
        JsonObject late = order(1);
        // An unpaid order whose pay time has passed. Listing them closes it, so the to-pay list
        // shows only the other order.
        late.addProperty("payTime", "2000-01-01 00:00:00");
        tapRow(list(orders(0), "order_type", 1, 1), 0);
        OrderDetailActivity detail = AppRun.next(OrderDetailActivity.class);
        AppRun.settle(500);
        // The order is paid while its detail is open, so the cancel that follows is refused.
        paid.addProperty("state", 2);
        detail.findViewById(R.id.tv_one_cancel).performClick();
        confirm();
        toast("该订单不能取消");
        assertEquals(2, state(paid));
        assertEquals(0, state(late));
        // Closing the late order gave back its 100 points: 300 + 100 = 400.
        assertEquals("the late order's points come back", 400, Store.i(store().find("users", "userId", "1"), "point"));
    }

    @Test
    public void aFailedOrderInfoEndsTheLoading() {
        order(1);
        RecyclerView rv = list(orders(0), "order_type", 1, 1);
        // Offline after the list loaded, so the pay screen's request for the order info fails.
        AppRun.offline();
        row(rv, 0, R.id.tv_confirm).performClick();
        AppRun.next(PayOrderActivity.class);
        assertTrue("the loading dialog goes", AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    @Test
    public void payingStaysUnpaidAndSaysSo() {
        JsonObject o = order(1);
        row(list(orders(0), "order_type", 1, 1), 0, R.id.tv_confirm).performClick();
        PayOrderActivity pay = AppRun.next(PayOrderActivity.class);
        TextView price = pay.findViewById(R.id.tv_pay_price);
        // The pay screen shows the order's 23.8 once its info arrives.
        assertTrue(AppRun.waitFor(() -> "支付金额¥23.8".contentEquals(price.getText()), 5000));
        pay.findViewById(R.id.ll_we_pay).performClick();
        // Robolectric has no WeChat app, so the WeChat option only asks to install it.
        toast("请升级或安装微信");
        pay.findViewById(R.id.ll_alipay).performClick();
        toast("支付失败");
        // Neither failed payment changes the order, which stays unpaid (state 1), and the pay
        // screen stays open.
        assertEquals(1, state(o));
        assertTrue(!pay.isFinishing());
    }

    /** Item `position` of a list view, laid out. */
    static View child(AbsListView lv, int position) {
        // A list view creates its item views only when laid out. It is measured at an exact 1080
        // wide and up to 4000 high, so getChildAt has views to return.
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        lv.layout(0, 0, lv.getMeasuredWidth(), lv.getMeasuredHeight());
        return lv.getChildAt(position);
    }

    /** Waits for the uploads the picked photos started (the loading dialog gone). */
    static void uploaded() {
        // Picked photos upload behind a loading dialog, so uploads are done once the latest dialog
        // is hidden.
        assertTrue(AppRun.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
    }

    /** The evaluation form of a finished order, from the "to evaluate" tab. */
    private EvaluationActivity evaluation(JsonObject o, String text, boolean waitForUpload, String... photo) {
        // orders(2) opens page 3, the finished orders, where tv_cancel is the evaluate button.
        RecyclerView rv = list(orders(2), "order_type", 3, 1);
        row(rv, 0, R.id.tv_cancel).performClick();
        EvaluationActivity ev = AppRun.next(EvaluationActivity.class);
        View item = child(ev.findViewById(R.id.flv), 0);
        ((EditText) item.findViewById(R.id.et_evaluation)).setText(text);
        // Cell 0 of the item's photo grid is the add cell until photos are added.
        child(item.findViewById(R.id.fgv), 0).findViewById(R.id.iv_add).performClick();
        photos(ev, photo);
        if (waitForUpload) {
            uploaded();
            GridView cells = child(ev.findViewById(R.id.flv), 0).findViewById(R.id.fgv);
            // After the uploads the grid shows each photo, plus the add cell, which stays visible
            // at the end.
            assertEquals("the photos and the add cell", photo.length + 1, cells.getAdapter().getCount());
            assertEquals(View.VISIBLE, child(cells, photo.length).findViewById(R.id.iv_add).getVisibility());
        }
        // Only an order with a courier shows a separate comment for the courier.
        if (o.has("courierId")) {
            ((EditText) ev.findViewById(R.id.et_errands)).setText("送得很快");
        }
        ev.findViewById(R.id.tv_release).performClick();
        // Releasing finishes the form once the backend accepts the evaluation. The order is then
        // marked commented, and RESULT_OK goes back.
        assertTrue(AppRun.waitFor(ev::isFinishing, 5000));
        assertEquals(1, Store.i(o, "isComment"));
        assertEquals(Activity.RESULT_OK, shadowOf(ev).getResultCode());
        return ev;
    }

    @Test
    public void evaluateAFinishedOrderWithPhotos() throws IOException {
        JsonObject o = order(4);
        o.addProperty("courierId", "1");
        evaluation(o, "很好用", true, photo(), photo());
        JsonObject c = store().find("comments", "orderId", Store.s(o, "orderId"));
        assertEquals("很好用", Store.s(c, "content"));
        assertEquals(2, c.getAsJsonArray("imageList").size());
        assertTrue(c.getAsJsonArray("imageList").get(1).getAsString().startsWith("http://127.0.0.1"));
        assertEquals("the courier's comment", "送得很快", Store.s(store().find("comments", "courierId", "1"), "content"));
    }

    /** Released while its photo still uploads: the photo's local path is not posted. */
    @Test
    public void aPhotoNotUploadedYetIsNotPosted() throws IOException {
        JsonObject o = order(4);
        // Released without waiting for the upload, so no photo URL exists yet and the comment gets
        // no images.
        evaluation(o, "不错", false, photo());
        assertEquals(0, store().find("comments", "orderId", Store.s(o, "orderId")).getAsJsonArray("imageList").size());
    }

    /** The return form of a finished order, from its detail page. */
    private ApplyReturnActivity returnForm(JsonObject o) {
        tapRow(list(orders(2), "order_type", 3, 1), 0);
        OrderDetailActivity detail = AppRun.next(OrderDetailActivity.class);
        View apply = detail.findViewById(R.id.tv_after_sales);
        // The after-sale button shows once the detail of the finished order has loaded.
        assertTrue(AppRun.waitFor(() -> apply.getVisibility() == View.VISIBLE, 5000));
        apply.performClick();
        ApplyReturnActivity form = AppRun.next(ApplyReturnActivity.class);
        // Lets the form's own requests answer before its fields are filled in.
        AppRun.settle(300);
        ((EditText) form.findViewById(R.id.et_feed)).setText("袋子破了");
        ((EditText) form.findViewById(R.id.et_lianxi)).setText("张三");
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        return form;
    }

    /** A9, A10: the return with reason and photos (one deleted after its upload, then nine), its submitted page, then its record. */
    @Test
    public void applyForAReturnAndSeeItsRecord() throws IOException {
        JsonObject o = order(4);
        ApplyReturnActivity form = returnForm(o);
        form.findViewById(R.id.ll_feedback).performClick();
        // Reason 1 of the picker is 商品与描述不符, which is posted as reasonId "2".
        pick(1);
        assertEquals("商品与描述不符", ((TextView) form.findViewById(R.id.tv_feed)).getText().toString());
        child(form.findViewById(R.id.fgv), 0).findViewById(R.id.iv_add).performClick();
        photos(form, photo());
        uploaded();
        // Deletes the one uploaded photo. Cell 0 is then the add cell again, and nine new photos
        // are picked through it.
        child(form.findViewById(R.id.fgv), 0).findViewById(R.id.iv_del).performClick();
        child(form.findViewById(R.id.fgv), 0).findViewById(R.id.iv_add).performClick();
        String[] nine = new String[9];
        for (int i = 0; i < 9; i++) {
            nine[i] = photo();
        }
        photos(form, nine);
        uploaded();
        form.findViewById(R.id.btn_commite).performClick();
        toast("提交成功");
        JsonObject a = store().find("afterSales", "orderId", Store.s(o, "orderId"));
        assertEquals("2", Store.s(a, "reasonId"));
        // All nine photos are posted after the earlier one was deleted.
        assertEquals(9, a.getAsJsonArray("imageList").size());
        ReturnSucceedActivity done = AppRun.next(ReturnSucceedActivity.class);
        done.findViewById(R.id.btn_look).performClick();
        ReturnRecordActivity record = AppRun.next(ReturnRecordActivity.class);
        TextView no = record.findViewById(R.id.tv_back_id);
        assertTrue(AppRun.waitFor(() -> no.getText().toString().equals("服务单号：" + Store.s(a, "serviceNo")), 5000));
    }

    /** The problem type (the reason picked) and an 11-digit phone are needed, and one return per order. */
    @Test
    public void aReturnNeedsAReasonAPhoneAndOnlyOnce() {
        JsonObject o = order(4);
        ApplyReturnActivity form = returnForm(o);
        form.findViewById(R.id.btn_commite).performClick();
        // The missing reason is refused at once on the device, before any request, so the latest
        // toast can be read without waiting.
        assertEquals("checked on the phone", "请选择问题类型", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.ll_feedback).performClick();
        pick(0);
        ((EditText) form.findViewById(R.id.et_phone)).setText("1390000000");
        form.findViewById(R.id.btn_commite).performClick();
        assertEquals("请输入正确的电话号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_phone)).setText("13900000009");
        form.findViewById(R.id.btn_commite).performClick();
        toast("提交成功");
        // A second submit for the same order is refused, and the store keeps its one record.
        form.findViewById(R.id.btn_commite).performClick();
        toast("该订单已申请售后");
        assertEquals(1, store().table("afterSales").size());
    }

    /** A finished order with an after-sale record (state 1), and one without. */
    private void afterSaleFixture() {
        // The first order gets no record, and the second gets record 77 in state 1, with a copy of
        // its goods. Each call adds another record with recordId '77' and serviceNo 'SH77'.
        order(4);
        JsonObject o = order(4);
        String now = Store.now();
        store().table("afterSales").add(JsonParser.parseString("{recordId:'77',serviceNo:'SH77',userId:'1',orderId:'"
                + Store.s(o, "orderId") + "',state:1,stateName:'申请中',content:'袋子破了',result:'',createTime:'" + now
                + "',finishTime:'',checkList:[{createTime:'" + now + "'}],goodsList:" + o.get("goodsList") + "}").getAsJsonObject());
    }

    @Test
    public void afterSaleCandidatesAndRecords() {
        afterSaleFixture();
        // Row 0 of the orders table is the order without a record. Three bags make its price 3 ×
        // 9.9 = 29.7.
        store().table("orders").get(0).getAsJsonArray("goodsList").get(0).getAsJsonObject().addProperty("count", 3);
        GridView grid = myTab().findViewById(R.id.fgv);
        // Cell 3 of the my tab's grid opens the after-sale screen.
        grid.performItemClick(null, 3, 3);
        MyAfterSaleActivity after = AppRun.next(MyAfterSaleActivity.class);
        RecyclerView candidates = list(after, "position", 0, 2);
        // Row 0 is the order that already has a record, and it shows the greyed applied mark. Row
        // 1 shows its after-sale button.
        assertEquals("applied already", View.VISIBLE, row(candidates, 0, R.id.ll_return_gray).getVisibility());
        assertEquals(View.VISIBLE, row(candidates, 1, R.id.tv_after_sale).getVisibility());
        assertEquals("￥:29.7", ((TextView) child((AbsListView) row(candidates, 1, R.id.flv), 0).findViewById(R.id._tv_price)).getText().toString());
        row(candidates, 1, R.id.tv_after_sale).performClick();
        AppRun.next(ApplyReturnActivity.class);
        ((ViewPager) after.findViewById(R.id.vp_view)).setCurrentItem(1);
        assertEquals("申请中", ((TextView) row(list(after, "position", 1, 1), 0, R.id.tv_type)).getText().toString());
    }

    @Test
    public void theAfterSaleRecordsReloadAndFail() {
        // Thirteen fixtures make 13 records, a first page of 12 and a second page of one.
        for (int i = 0; i < 13; i++) {
            afterSaleFixture();
        }
        ((GridView) myTab().findViewById(R.id.fgv)).performItemClick(null, 3, 3);
        MyAfterSaleActivity after = AppRun.next(MyAfterSaleActivity.class);
        ((ViewPager) after.findViewById(R.id.vp_view)).setCurrentItem(1);
        reloads(list(after, "position", 1, 12));
    }

    @Test
    public void aRecordShowsItsProgressAndChecks() {
        afterSaleFixture();
        GridView grid = myTab().findViewById(R.id.fgv);
        grid.performItemClick(null, 3, 3);
        MyAfterSaleActivity after = AppRun.next(MyAfterSaleActivity.class);
        ((ViewPager) after.findViewById(R.id.vp_view)).setCurrentItem(1);
        tapRow(list(after, "position", 1, 1), 0);
        ReturnRecordActivity record = AppRun.next(ReturnRecordActivity.class);
        TextView schedule = record.findViewById(R.id.tv_schedule);
        // The record's progress line shows its state name 申请中.
        assertTrue(AppRun.waitFor(() -> "审核进度:您的售后服务单在申请中".contentEquals(schedule.getText()), 5000));
        record.findViewById(R.id.ll_schedule).performClick();
        CheckActivity check = AppRun.next(CheckActivity.class);
        // The check list screen shows the record's service number SH77.
        assertEquals("服务单号：SH77", ((TextView) check.findViewById(R.id.tv_service_no)).getText().toString());
    }
}
