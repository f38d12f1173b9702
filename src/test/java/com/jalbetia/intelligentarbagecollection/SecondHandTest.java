package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.titleAction;
import static com.jalbetia.intelligentarbagecollection.OrderTest.child;
import static com.jalbetia.intelligentarbagecollection.OrderTest.confirm;
import static com.jalbetia.intelligentarbagecollection.OrderTest.photo;
import static com.jalbetia.intelligentarbagecollection.OrderTest.photos;
import static com.jalbetia.intelligentarbagecollection.OrderTest.uploaded;
import static com.jalbetia.intelligentarbagecollection.ShopTest.layout;
import static com.jalbetia.intelligentarbagecollection.ShopTest.rows;
import static com.jalbetia.intelligentarbagecollection.ShopTest.store;
import static com.jalbetia.intelligentarbagecollection.ShopTest.tapRow;
import static com.jalbetia.intelligentarbagecollection.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.HandDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandIssueActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandListActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandOrderDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.HandWriteOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyHandActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.PayOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.PaySucceedActivity;
import com.jalbetia.intelligentarbagecollection.fragment.MyFragment;
import com.jalbetia.intelligentarbagecollection.fragment.handFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.LocalDateTime;

import backend.Store;

/** B1-B7: second-hand goods on their tab, the full list, an item, swapping for it, publishing, my items, a swap order. */
@RunWith(RobolectricTestRunner.class)
public class SecondHandTest {

    private MainActivity main;

    @Before
    public void setUp() {
        AppRun.backend();
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    private View tab(Class<? extends Fragment> cls, int radio) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).findFirst().get().getView();
        AppRun.settle(300);
        ((RadioButton) main.findViewById(radio)).setChecked(true);
        return view;
    }

    /** The second-hand tab once its list shows n items. */
    private View handTab(int n) {
        View tab = tab(handFragment.class, R.id.rbtn3);
        waitRows(tab.findViewById(R.id.rv), n);
        return tab;
    }

    static void waitRows(RecyclerView rv, int n) {
        assertTrue("rows: " + rows(rv), AppRun.waitFor(() -> rows(rv) == n
                && (n != 1 || rv.getAdapter().getItemViewType(0) != Integer.MAX_VALUE - 1), 5000));
        layout(rv);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(RecyclerView rv, int position, int id) {
        return text(rv.findViewHolderForAdapterPosition(position).itemView, id);
    }

    static void waitText(Activity root, int id, String text) {
        assertTrue(text + " <> " + text(root, id), AppRun.waitFor(() -> text.equals(text(root, id)), 5000));
    }

    private static JsonObject item(String id) {
        return store().find("secondhand", "goodsId", id);
    }

    private static int points() {
        return Store.i(store().find("users", "userId", "1"), "point");
    }

    private static void setPoints(int points) {
        store().find("users", "userId", "1").addProperty("point", points);
    }

    /** The detail of the second-hand tab's row (0: item 2 of another user, 1: item 1 of the signed-in user). */
    private HandDetailActivity detail(int row) {
        tapRow(handTab(2).findViewById(R.id.rv), row);
        HandDetailActivity detail = AppRun.next(HandDetailActivity.class);
        AppRun.waitFor(() -> text(detail, R.id.tv_time).length() > 0, 5000);
        return detail;
    }

    /** The swap form of item 2 (worth 2.5 yuan = 250 points), once the points are applied. */
    private HandWriteOrderActivity swapForm() {
        detail(0).findViewById(R.id.tv_sure).performClick();
        HandWriteOrderActivity form = AppRun.next(HandWriteOrderActivity.class);
        assertTrue(AppRun.waitFor(() -> text(form, R.id.tv_available_total).startsWith("可用") && text(form, R.id.tv_address).length() > 0, 5000));
        return form;
    }

    /** The publish form from the tab, once the default address and the publishing fee are shown. */
    private HandIssueActivity issueForm() {
        handTab(2).findViewById(R.id.tv_issue).performClick();
        HandIssueActivity form = AppRun.next(HandIssueActivity.class);
        waitText(form, R.id.tv_total, "注:每成功发布一条二手置换信息收取10积分");
        assertTrue(AppRun.waitFor(() -> text(form, R.id.tv_address).length() > 0, 5000));
        return form;
    }

    private static void addPhoto(HandIssueActivity form, int cell) throws IOException {
        child(form.findViewById(R.id.fgv), cell).findViewById(R.id.iv_add).performClick();
        photos(form, photo());
        uploaded();
    }

    /** My items (MyHandActivity from the My tab) once it shows the signed-in user's item. */
    private MyHandActivity myItems() {
        tab(MyFragment.class, R.id.rbtn4).findViewById(R.id.tv_hand).performClick();
        MyHandActivity mine = AppRun.next(MyHandActivity.class);
        waitRows(mine.findViewById(R.id.rv), 1);
        return mine;
    }

    private static View myRow(MyHandActivity mine, int id) {
        RecyclerView rv = mine.findViewById(R.id.rv);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    /** n more copies of item 2 on offer (more than a page of 12 with n = 11). */
    private static void moreItems(int n) {
        for (int k = 0; k < n; k++) {
            JsonObject g = item("2").deepCopy();
            g.addProperty("goodsId", store().newId());
            store().table("secondhand").add(g);
        }
    }

    /** True when the list, laid out, shows only its empty view (its rows dropped). */
    private static boolean showsEmpty(RecyclerView rv) {
        layout(rv);
        return rv.getChildCount() == 1 && rv.getChildViewHolder(rv.getChildAt(0)).getItemViewType() == Integer.MAX_VALUE - 1;
    }

    /**
     * A pull down drops the old rows at once and brings the rows back; one while offline fails, its header goes and
     * the list shows no stale rows; a later one works.
     */
    private static void refreshes(SmartRefreshLayout layout, RecyclerView rv, int rows) {
        AppRun.pull(layout, true);
        assertTrue(showsEmpty(rv));
        waitRows(rv, rows);
        AppRun.offline();
        AppRun.pull(layout, true);
        assertTrue("header ends", AppRun.waitFor(() -> layout.getRefreshHeader().getVisibility() == View.GONE, 5000));
        assertTrue(showsEmpty(rv));
        AppRun.online();
        AppRun.pull(layout, true);
        waitRows(rv, rows);
    }

    /** A swap order of the signed-in user for item 2, in that state (the item follows it). */
    private static JsonObject swapOrder(int state) {
        String id = store().newId();
        JsonObject o = JsonParser.parseString("{orderId:'" + id + "',orderNo:'N" + id + "',userId:'1',orderType:3,state:" + state
                + ",linkId:'2',shopName:'',contacts:'王小明',telephone:'13900000001',address:'示例路1号院',goodsTotal:2.5,expressFee:0,"
                + "expressType:'1',integral:0,money:2.5,total:2.5,payTypeName:'未支付',isComment:0,courierId:'',"
                + "goodsList:[{goodsId:'2',goodsImage:'',goodsName:'儿童自行车',goodsSpec:'',salePrice:2.5,count:1,productType:3}],"
                + "orderTime:'" + Store.now() + "',payTime:'" + LocalDateTime.now().plusMinutes(30).format(Store.TIME) + "'}").getAsJsonObject();
        store().table("orders").add(o);
        item("2").addProperty("state", 2);
        return o;
    }

    private HandOrderDetailActivity swapOrderDetail() {
        tab(MyFragment.class, R.id.rbtn4).findViewById(R.id.ll_order).performClick();
        tapRow(OrderTest.list(AppRun.next(MyOrderActivity.class), "order_type", 0, 1), 0);
        return AppRun.next(HandOrderDetailActivity.class);
    }

    @Test
    public void tabListsGoodsOnOfferAndOpensOne() {
        View tab = handTab(2);
        RecyclerView rv = tab.findViewById(R.id.rv);
        assertEquals("儿童自行车", text(rv, 0, R.id.tv_title));
        assertEquals("250积分", text(rv, 0, R.id.tv_total));
        assertEquals("待交换", text(rv, 0, R.id.tv_state));
        tapRow(rv, 0);
        HandDetailActivity detail = AppRun.next(HandDetailActivity.class);
        waitText(detail, R.id.tv_name, "环保达人");
        assertEquals("13900000031", text(detail, R.id.tv_tel));
        assertEquals("2024-05-02", text(detail, R.id.tv_time));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_sure).getVisibility());
    }

    /** A refresh drops the old rows at once; a failed one ends and a later one works. */
    @Test
    public void tabRefreshDropsOldRowsAndEndsWhenItFails() {
        View tab = handTab(2);
        SmartRefreshLayout layout = tab.findViewById(R.id.smartLayout);
        RecyclerView rv = tab.findViewById(R.id.rv);
        refreshes(layout, rv, 2);
    }

    @Test
    public void fullListOpensAnItem() {
        handTab(2).findViewById(R.id.ll_hand).performClick();
        HandListActivity list = AppRun.next(HandListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv);
        waitRows(rv, 2);
        tapRow(rv, 1);
        assertEquals("1", AppRun.next(HandDetailActivity.class).getIntent().getStringExtra("good_id"));
    }

    /** A tap while a refresh is pending finds no old row; a failed load more ends and its page is asked again. */
    @Test
    public void fullListRefreshAndLoadMore() {
        moreItems(11);
        handTab(12).findViewById(R.id.ll_hand).performClick();
        HandListActivity list = AppRun.next(HandListActivity.class);
        SmartRefreshLayout layout = list.findViewById(R.id.smartLayout);
        RecyclerView rv = list.findViewById(R.id.rv);
        waitRows(rv, 12);
        AppRun.pull(layout, true);
        tapRow(rv, 0);
        waitRows(rv, 12);
        AppRun.loadMoreFailsThenAgain(layout);
        toast("网络请求失败，请稍后重试");
        waitRows(rv, 13);
    }

    /** B3: the owner sees an edit action, not the swap button; it opens the item in the publish form. */
    @Test
    public void ownerEditsFromTheItem() {
        HandDetailActivity detail = detail(1);
        assertEquals("旧书一套", text(detail, R.id.tv_title));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_sure).getVisibility());
        titleAction(detail, R.id.title);
        HandIssueActivity form = AppRun.next(HandIssueActivity.class);
        assertEquals("旧书一套", text(form, R.id.tv_title));
        assertEquals("20", text(form, R.id.tv_price));
    }

    /** B4: item 2 paid off by points; more points than the item is worth are refused. */
    @Test
    public void swapForAnItemWithPoints() {
        HandWriteOrderActivity form = swapForm();
        assertEquals("250", text(form, R.id.tv_coupon_fee));
        assertEquals("还需支付:¥0.0", text(form, R.id.tv_price));
        form.findViewById(R.id.iv_add).performClick();
        toast("积分抵扣不能超过商品金额");
        form.findViewById(R.id.tv_commit).performClick();
        toast("下单成功");
        AppRun.next(PaySucceedActivity.class);
        JsonObject o = store().find("orders", "linkId", "2");
        assertEquals(2, Store.i(o, "state"));
        assertEquals(50, points());
        assertEquals("置换中", Store.s(item("2"), "stateName"));
    }

    /** Points that cover the price but a part of a point (10 a yuan, 2.55 yuan): the rest is paid, not dropped. */
    @Test
    public void swapLeavesToPayWhatWholePointsDoNotCover() {
        store().config.addProperty("integralExchange", 10);
        item("2").addProperty("price", 2.55);
        HandWriteOrderActivity form = swapForm();
        assertEquals("25", text(form, R.id.tv_coupon_fee));
        assertEquals("还需支付:¥0.05", text(form, R.id.tv_price));
        form.findViewById(R.id.tv_commit).performClick();
        toast("下单成功");
        AppRun.next(PayOrderActivity.class);
        assertEquals(0.05, Store.d(store().find("orders", "linkId", "2"), "total"), 0);
    }

    /** Points below zero or beyond the user's; the rest is paid and the form closes after the payment. */
    @Test
    public void swapPointsStayWithinTheUsersAndTheFormClosesAfterPaying() {
        setPoints(2);
        HandWriteOrderActivity form = swapForm();
        assertEquals("还需支付:¥2.48", text(form, R.id.tv_price));
        form.findViewById(R.id.iv_add).performClick();
        toast("当前可用积分为2，不能继续增加");
        form.findViewById(R.id.iv_sub).performClick();
        form.findViewById(R.id.iv_sub).performClick();
        form.findViewById(R.id.iv_sub).performClick();
        toast("积分抵扣不能小于0");
        assertEquals("还需支付:¥2.5", text(form, R.id.tv_price));
        form.findViewById(R.id.tv_commit).performClick();
        toast("下单成功");
        PayOrderActivity pay = AppRun.next(PayOrderActivity.class);
        JsonObject o = store().find("orders", "linkId", "2");
        assertEquals(1, Store.i(o, "state"));
        assertEquals(2.5, Store.d(o, "total"), 0);
        o.addProperty("state", 2);
        pay.sendCommonBroadcast("pay_success");
        assertTrue("the form closes", AppRun.waitFor(form::isFinishing, 5000));
        AppRun.next(PaySucceedActivity.class);
    }

    /** Points spent meanwhile, and an item someone else started to swap for meanwhile. */
    @Test
    public void serverRefusesASwapItCannotHonour() {
        HandWriteOrderActivity form = swapForm();
        setPoints(100);
        form.findViewById(R.id.tv_commit).performClick();
        toast("积分不足");
        setPoints(300);
        item("2").addProperty("state", 2);
        form.findViewById(R.id.tv_commit).performClick();
        toast("该物品已不能置换");
        assertNull(store().find("orders", "linkId", "2"));
    }

    /** B5: a new item with a photo and a price costs 10 points and shows first on the tab. */
    @Test
    public void publishAnItemWithAPhoto() throws IOException {
        HandIssueActivity form = issueForm();
        ((EditText) form.findViewById(R.id.tv_title)).setText("台灯");
        ((EditText) form.findViewById(R.id.tv_content)).setText("八成新");
        addPhoto(form, 0);
        for (int n = 0; n < 3; n++) {
            ((View) form.findViewById(R.id.tv_price).getParent()).findViewById(R.id.iv_add).performClick();
        }
        form.findViewById(R.id.tv_release).performClick();
        toast("发布成功");
        assertTrue(form.isFinishing());
        JsonObject g = store().find("secondhand", "name", "台灯");
        assertEquals(300, Store.i(g, "integral"));
        assertEquals(1, Store.i(g, "cityId"));
        assertTrue(g.getAsJsonArray("imageList").get(0).getAsString().startsWith("http://127.0.0.1"));
        assertEquals(290, points());
        RecyclerView rv = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof handFragment)
                .findFirst().get().getView().findViewById(R.id.rv);
        waitRows(rv, 3);
        assertEquals("台灯", text(rv, 0, R.id.tv_title));
    }

    /** A title, a photo (checked before any request), a price not below zero and the points for the fee are needed. */
    @Test
    public void publishNeedsTitlePhotoPriceAndPoints() throws IOException {
        HandIssueActivity form = issueForm();
        form.findViewById(R.id.iv_sub).performClick();
        toast("价格不能小于0");
        form.findViewById(R.id.tv_release).performClick();
        toast("请输入发布的二手物品名称标题");
        ((EditText) form.findViewById(R.id.tv_title)).setText("台灯");
        ((EditText) form.findViewById(R.id.tv_content)).setText("八成新");
        AppRun.offline();
        form.findViewById(R.id.tv_release).performClick();
        toast("请上传二手置换物品照片");
        AppRun.online();
        addPhoto(form, 0);
        setPoints(5);
        form.findViewById(R.id.tv_release).performClick();
        toast("积分不足，发布需要10积分");
        assertFalse(form.isFinishing());
        assertEquals(2, store().table("secondhand").size());
    }

    /** Nine photos fill the grid (no add cell): all nine are uploaded and sent. */
    @Test
    public void publishWithTheGridFull() throws IOException {
        HandIssueActivity form = issueForm();
        ((EditText) form.findViewById(R.id.tv_title)).setText("台灯");
        ((EditText) form.findViewById(R.id.tv_content)).setText("八成新");
        child(form.findViewById(R.id.fgv), 0).findViewById(R.id.iv_add).performClick();
        String p = photo();
        photos(form, p, p, p, p, p, p, p, p, p);
        uploaded();
        form.findViewById(R.id.tv_release).performClick();
        toast("发布成功");
        assertEquals(9, store().find("secondhand", "name", "台灯").getAsJsonArray("imageList").size());
    }

    /** B5 edit from B6: a photo added, the old one deleted; only the new one is kept, and no fee. */
    @Test
    public void editMyItemReplacingItsPhoto() throws IOException {
        MyHandActivity mine = myItems();
        myRow(mine, R.id.tv_editor).performClick();
        HandIssueActivity form = AppRun.next(HandIssueActivity.class);
        addPhoto(form, 1);
        child(form.findViewById(R.id.fgv), 0).findViewById(R.id.iv_del).performClick();
        ((EditText) form.findViewById(R.id.tv_title)).setText("旧书一套(全)");
        form.findViewById(R.id.tv_release).performClick();
        toast("发布成功");
        JsonObject g = item("1");
        assertEquals(1, g.getAsJsonArray("imageList").size());
        assertTrue(g.getAsJsonArray("imageList").get(0).getAsString().contains("/files/up"));
        assertEquals(300, points());
        RecyclerView rv = mine.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemViewType(0) != Integer.MAX_VALUE - 1
                && "旧书一套(全)".equals(text(myRow(mine, R.id.tv_title), R.id.tv_title)), 5000));
    }

    /** A refresh of my items drops the old row at once; a failed one ends and a later one works. */
    @Test
    public void myItemsRefresh() {
        MyHandActivity mine = myItems();
        SmartRefreshLayout layout = mine.findViewById(R.id.smartLayout);
        RecyclerView rv = mine.findViewById(R.id.rv);
        refreshes(layout, rv, 1);
    }

    @Test
    public void deleteMyItem() {
        MyHandActivity mine = myItems();
        myRow(mine, R.id.tv_del).performClick();
        confirm();
        toast("删除成功");
        assertNull(item("1"));
        assertTrue(AppRun.waitFor(() -> OrderTest.empty(mine.findViewById(R.id.rv)), 5000));
    }

    @Test
    public void anItemBeingSwappedIsNeitherDeletedNorEdited() {
        MyHandActivity mine = myItems();
        item("1").addProperty("state", 2);
        myRow(mine, R.id.tv_del).performClick();
        confirm();
        toast("该物品正在置换，不能删除");
        myRow(mine, R.id.tv_editor).performClick();
        HandIssueActivity form = AppRun.next(HandIssueActivity.class);
        form.findViewById(R.id.tv_release).performClick();
        toast("该物品正在置换，不能修改");
    }

    /** B7: a paid swap order confirmed done (its item swapped), then deleted. */
    @Test
    public void swapOrderConfirmedThenDeleted() {
        JsonObject o = swapOrder(2);
        HandOrderDetailActivity detail = swapOrderDetail();
        waitText(detail, R.id.tv_cancel, "确认置换");
        detail.findViewById(R.id.tv_cancel).performClick();
        toast("订单已完成");
        assertEquals(3, Store.i(o, "state"));
        assertEquals("已置换", Store.s(item("2"), "stateName"));
        waitText(detail, R.id.tv_cancel, "删除订单");
        detail.findViewById(R.id.tv_cancel).performClick();
        toast("订单已删除");
        assertNull(store().find("orders", "orderId", Store.s(o, "orderId")));
    }

    @Test
    public void cancellingAnUnpaidSwapPutsTheItemBackOnOffer() {
        JsonObject o = swapOrder(1);
        HandOrderDetailActivity detail = swapOrderDetail();
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.tv_goto_pay).getVisibility() == View.VISIBLE, 5000));
        detail.findViewById(R.id.tv_cancel).performClick();
        toast("订单已取消");
        assertEquals(0, Store.i(o, "state"));
        assertEquals(1, Store.i(item("2"), "state"));
        assertTrue(AppRun.waitFor(() -> detail.findViewById(R.id.ll_type).getVisibility() == View.GONE, 5000));
    }
}
