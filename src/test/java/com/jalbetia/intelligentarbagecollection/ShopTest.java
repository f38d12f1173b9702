/*
 * Drives the shop tab of MainActivity and the screens it leads to (shop lists, a shop's page,
 * goods details) against the in-process backend, and holds the static helpers that ShopCartTest
 * imports. Tests seed or change rows in the backend's tables through store(), open a screen, and
 * wait with AppRun.waitFor for the lists to fill before they tap rows or pick options.
 * RecyclerView rows are tapped through tapRow, which first lays the list out so that view holders
 * exist. Paging is checked with tables grown past one page of 10: a refresh shows 10 rows, and a
 * load more brings the rest.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.AllClassifyActivity;
import com.jalbetia.intelligentarbagecollection.activity.BusinessHomeActivity;
import com.jalbetia.intelligentarbagecollection.activity.CommentListActivity;
import com.jalbetia.intelligentarbagecollection.activity.GoodsDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.TotalShoppingActivity;
import com.jalbetia.intelligentarbagecollection.activity.WebActivity;
import com.jalbetia.intelligentarbagecollection.activity.writeActivity;
import com.jalbetia.intelligentarbagecollection.fragment.PersonevaluateFragment;
import com.jalbetia.intelligentarbagecollection.fragment.TotalFragment;
import com.selvenor.util.AppSharePreferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Store;

/** J5, J32-J42, A13: the shop tab, categories, shops, goods, cart badge, collect, share, buy now. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

    /**
     * Set by shopTab and used as the context when chooseAnotherCityOnTheShopTab reads the stored
     * city id.
     */
    private MainActivity main;
    /** The shop tab's view (the other tabs reuse its ids). */
    private View tab;

    @Before
    public void setUp() {
        ShopTest.fresh();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    /** A fresh backend and the seeded user signed in. */
    static void fresh() {
        // Builds a fresh backend, then signs the seeded user in, so no test sees rows another test
        // added.
        AppRun.backend();
        AppRun.signIn();
    }

    /** MainActivity on its shop tab, once the tab has its city and activity items. */
    private View shopTab() {
        // The activity is built on every call, so each test gets its own MainActivity and shop
        // tab.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn2)).setChecked(true);
        tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TotalFragment).findFirst().get().getView();
        RecyclerView rv = tab.findViewById(R.id.rv);
        TextView city = tab.findViewById(R.id.tv_city);
        // Waits up to 10000 ms for the three seeded activity items and the default city. Tests
        // rely on row 0 opening shop 1 and row 1 opening goods 1.
        assertTrue(AppRun.waitFor(() -> rv.getAdapter().getItemCount() == 3 && "北京市".contentEquals(city.getText()), 10000));
        return tab;
    }

    static void tapRow(RecyclerView rv, int position) {
        // A RecyclerView creates no view holders until it has been measured and laid out. Without
        // this, findViewHolderForAdapterPosition returns null and the click throws.
        layout(rv);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void layout(RecyclerView rv) {
        // Exactly 1080 wide and at most 4000 high, which is tall enough for the rows these tests
        // tap.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
    }

    @Test
    public void chooseAnotherCityOnTheShopTab() {
        shopTab();
        tab.findViewById(R.id.tv_city).performClick();
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertEquals("上海市", ((TextView) tab.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("2", AppSharePreferenceMgr.get(main, "city_id", ""));
    }

    static Store store() {
        // The running backend's store: tests mutate its tables in place, and the screens read them
        // on their next request.
        return Backend.running().store();
    }

    /** n more copies of the table's first row (with the seeded ones, more than a page). */
    static void copies(String table, int n) {
        // The list is the table itself, so copies go straight into the backend. deepCopy keeps a
        // later change to one copy off the first row.
        List<JsonObject> rows = store().table(table);
        for (int k = 0; k < n; k++) {
            rows.add(rows.get(0).deepCopy());
        }
    }

    /** A failed load more, then one back online, brings the rows after the first page (its page asked again). */
    static void loadMoreAfterAFailedOne(View refreshLayout, RecyclerView rv, int all) {
        // With the copies added in the tests below (11 rows), the first page holds 10, and `all`
        // is the 11 expected once the retried page comes back.
        AppRun.loadMoreFailsThenAgain((ViewGroup) refreshLayout);
        assertTrue("rows: " + rows(rv), AppRun.waitFor(() -> rows(rv) == all, 5000));
    }

    static int rows(RecyclerView rv) {
        // Counts the adapter's items, not the laid-out children.
        return rv.getAdapter().getItemCount();
    }

    /** Picks option `position` of the picker dialog on show and confirms it. */
    static void pick(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Taps the option with a null view, the way a list click is sent, then presses confirm.
        // The latest dialog must be the picker, or the lookups return null.
        ListView list = dialog.findViewById(R.id.optionspicker);
        list.performItemClick(null, position, position);
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    static void toast(String text) {
        // Polls up to 5000 ms for the latest toast to equal text exactly; on failure the message
        // shows the toast that did appear.
        assertTrue("toast " + text + ", latest: " + ShadowToast.getTextOfLatestToast(),
                AppRun.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    static String title(RecyclerView rv, int position) {
        layout(rv);
        TextView t = rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title);
        // Rows without a tv_title give "" instead of failing.
        return t == null ? "" : t.getText().toString();
    }

    /** Goods 1 (环保购物袋) as the activity item of the shop tab opens it (without its shop). */
    private GoodsDetailActivity goodsFromTheShopTab() {
        shopTab();
        // Row 1 of the shop tab's list is the activity item for goods 1. The name check waits
        // until the detail has loaded.
        tapRow(tab.findViewById(R.id.rv), 1);
        GoodsDetailActivity goods = AppRun.next(GoodsDetailActivity.class);
        TextView name = goods.findViewById(R.id.tv_title);
        assertTrue(AppRun.waitFor(() -> "环保购物袋".contentEquals(name.getText()), 5000));
        return goods;
    }

    @Test
    public void shopTabShowsBannerItemsAndCategories() {
        shopTab();
        // The banner widget holds a ViewPager as its first child; its adapter counts the two
        // seeded banners.
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // instantiateItem(vp, 1) returns the fragment of the pager's second page, which holds the
        // grid of shop categories.
        GridView shopTypes = ((Fragment) ((ViewPager) tab.findViewById(R.id.vp)).getAdapter().instantiateItem((ViewPager) tab.findViewById(R.id.vp), 1))
                .getView().findViewById(R.id.fgv);
        assertEquals(2, shopTypes.getAdapter().getCount());
        // After loading, no progress dialog may still be showing.
        assertTrue("the loading dialog is gone", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void bannerAndActivityItemsOpenTheirPages() {
        shopTab();
        ViewPager banner = (ViewPager) ((ViewGroup) tab.findViewById(R.id.banner)).getChildAt(0);
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The banner's link is passed in web_url; only its path ending is checked.
        assertTrue(web.getStringExtra("web_url").endsWith("/files/page.html"));
        RecyclerView items = tab.findViewById(R.id.rv);
        tapRow(items, 0);
        assertEquals("1", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("shop_id"));
        tapRow(items, 1);
        assertEquals("1", AppRun.next(GoodsDetailActivity.class).getIntent().getStringExtra("goodsId"));
    }

    /** The tab's shop categories, and "更多" (the 8th cell when there are more than 8) to all categories. */
    @Test
    public void categoriesLeadToTheirShops() {
        List<JsonObject> types = store().table("shopTypes");
        // Seven types added to the two seeded ones make 9, more than the 8 cells the grid shows.
        for (int n = 3; n <= 9; n++) {
            JsonObject t = new JsonObject();
            t.addProperty("typeId", "" + n);
            t.addProperty("typeName", "类别" + n);
            types.add(t);
        }
        shopTab();
        ViewPager vp = tab.findViewById(R.id.vp);
        GridView grid = ((Fragment) vp.getAdapter().instantiateItem(vp, 1)).getView().findViewById(R.id.fgv);
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 8, 5000));
        // Cell 1 lists only the shops of that type.
        grid.performItemClick(null, 1, 1);
        TotalShoppingActivity shops = AppRun.next(TotalShoppingActivity.class);
        RecyclerView rv = shops.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 1 && "绿色果蔬店".equals(title(rv, 0)), 5000));

        // Cell 7, the last of the 8, is "更多": it opens the list of all 9 categories.
        grid.performItemClick(null, 7, 7);
        AllClassifyActivity all = AppRun.next(AllClassifyActivity.class);
        RecyclerView recycle = all.findViewById(R.id.recycle);
        assertTrue(AppRun.waitFor(() -> rows(recycle) == 9, 5000));
        tapRow(recycle, 0);
        assertEquals("日用百货", ((TextView) AppRun.next(TotalShoppingActivity.class).findViewById(R.id.tv_business)).getText().toString());
        all.findViewById(R.id.ll_shop).performClick();
        assertTrue("services, the courier first", AppRun.waitFor(() -> rows(recycle) == 3, 5000));
        // The list is laid out while the three rows are shown, so child 0 still exists when it is
        // tapped right after switching tabs, before the new types arrive.
        layout(recycle);
        all.findViewById(R.id.ll_service).performClick();
        recycle.getChildAt(0).performClick();
        assertNull("a row tapped before the other tab's types came back", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A row tapped while a refresh is pending, before the list is back, opens nothing. */
    static void tapDuringRefresh(View refreshLayout, RecyclerView rv) {
        // Laid out first so that child 0 exists when the pending refresh begins.
        layout(rv);
        AppRun.pull(refreshLayout, true);
        rv.getChildAt(0).performClick();
        // The tap fell while the refresh was pending, so no activity may have been started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void shopTabRowTappedDuringRefresh() {
        shopTab();
        // 3 seeded items and 8 copies make 11: a refresh shows the first 10, and load more the
        // 11th.
        copies("activities", 8);
        RecyclerView rv = tab.findViewById(R.id.rv);
        tapDuringRefresh(tab.findViewById(R.id.smartLayout), rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 10, 5000));
        loadMoreAfterAFailedOne(tab.findViewById(R.id.smartLayout), rv, 11);
    }

    /** The shop list opened offline: its shop-type picker has nothing to pick; then a refresh, a tap during the next one, a failed load more. */
    @Test
    public void shopListPickerWithoutTypesAndTapDuringRefresh() {
        shopTab();
        // Offline, the shop list opens without its shop types, so the type picker has nothing to
        // pick and pick(0) must not fail.
        AppRun.offline();
        tab.findViewById(R.id.tv_search).performClick();
        TotalShoppingActivity shops = AppRun.next(TotalShoppingActivity.class);
        AppRun.settle(300);
        shops.findViewById(R.id.ll_business).performClick();
        pick(0);
        AppRun.online();
        RecyclerView rv = shops.findViewById(R.id.rv);
        // Back online, a pull to refresh brings the 2 seeded shops. 9 copies then make 11, paged
        // as 10 and 1.
        AppRun.pull(shops.findViewById(R.id.smartLayout), true);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2, 5000));
        copies("shops", 9);
        tapDuringRefresh(shops.findViewById(R.id.smartLayout), rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 10, 5000));
        loadMoreAfterAFailedOne(shops.findViewById(R.id.smartLayout), rv, 11);
    }

    /** A shop's page opened offline: no goods types to pick; then cancel keeps the order, a tap during a refresh, a failed load more. */
    @Test
    public void shopPagePickersAndTapDuringRefresh() {
        shopTab();
        AppRun.offline();
        // Offline, the shop's page opens without goods types. The sort dialog later shows that
        // cancel leaves the old order.
        tapRow(tab.findViewById(R.id.rv), 0);
        BusinessHomeActivity shop = AppRun.next(BusinessHomeActivity.class);
        AppRun.settle(300);
        shop.findViewById(R.id.ll_business).performClick();
        pick(0);
        AppRun.online();
        RecyclerView rv = shop.findViewById(R.id.rv);
        shop.findViewById(R.id.obscro).computeScroll(); // the scroll view's opening scroll ends, as a drawn frame ends it
        AppRun.pull(shop.findViewById(R.id.smartLayout), true);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2, 5000));
        shop.findViewById(R.id.ll_type).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.optionspicker)).performItemClick(null, 3, 3);
        dialog.findViewById(R.id.tv_cancle).performClick();
        assertEquals("综合排序 ▾", ((TextView) shop.findViewById(R.id.tv_type)).getText().toString());
        // 2 seeded goods and 9 copies make 11, paged as 10 and 1.
        copies("goods", 9);
        tapDuringRefresh(shop.findViewById(R.id.smartLayout), rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 10, 5000));
        loadMoreAfterAFailedOne(shop.findViewById(R.id.smartLayout), rv, 11);
    }

    @Test
    public void searchFilterAndSortShops() {
        shopTab();
        tab.findViewById(R.id.tv_search).performClick();
        TotalShoppingActivity shops = AppRun.next(TotalShoppingActivity.class);
        RecyclerView rv = shops.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2, 5000));
        EditText key = shops.findViewById(R.id.et_search);
        key.setText("果蔬");
        // Searching is sent as the keyboard's search action on the field.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 1 && "绿色果蔬店".equals(title(rv, 0)), 5000));
        // The search text is cleared so the type filter below works on all shops.
        key.setText("");
        shops.findViewById(R.id.ll_business).performClick();
        // Business type 1 keeps only 社区便利店; type 0 brings both shops back.
        pick(1);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 1 && "社区便利店".equals(title(rv, 0)), 5000));
        shops.findViewById(R.id.ll_business).performClick();
        pick(0);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2, 5000));
        shops.findViewById(R.id.ll_type).performClick();
        // Sort option 1 orders by sales, which puts 绿色果蔬店 first.
        pick(1);
        assertTrue("most sold first", AppRun.waitFor(() -> rows(rv) == 2 && "绿色果蔬店".equals(title(rv, 0)), 5000));
    }

    @Test
    public void emptySearchAndClosedShopsAreRefused() {
        // Shop 2 is set to state 2, which the list treats as closed.
        store().find("shops", "shopId", "2").addProperty("state", 2);
        shopTab();
        tab.findViewById(R.id.tv_search).performClick();
        TotalShoppingActivity shops = AppRun.next(TotalShoppingActivity.class);
        RecyclerView rv = shops.findViewById(R.id.rv);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2, 5000));
        ((EditText) shops.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        toast("请输入搜索内容");
        // Row 1 is the closed shop: tapping it shows a toast, and no page opens.
        tapRow(rv, 1);
        toast("该店铺已打烊");
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aShopShowsItsGoodsByTypeAndPrice() {
        shopTab();
        tapRow(tab.findViewById(R.id.rv), 0);
        BusinessHomeActivity shop = AppRun.next(BusinessHomeActivity.class);
        RecyclerView rv = shop.findViewById(R.id.rv);
        TextView name = shop.findViewById(R.id.tv_title);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 2 && "社区便利店".contentEquals(name.getText()), 5000));
        assertEquals("营业时间:08:00-22:00", ((TextView) shop.findViewById(R.id.tv_opentime)).getText().toString());
        shop.findViewById(R.id.ll_type).performClick();
        // Sort option 3 orders by price from the dearest down; business option 2 leaves only
        // 环保购物袋.
        pick(3);
        assertTrue("dearest first", AppRun.waitFor(() -> rows(rv) == 2 && "洗洁精".equals(title(rv, 0)), 5000));
        shop.findViewById(R.id.ll_business).performClick();
        pick(2);
        assertTrue(AppRun.waitFor(() -> rows(rv) == 1 && "环保购物袋".equals(title(rv, 0)), 5000));
        tapRow(rv, 0);
        GoodsDetailActivity goods = AppRun.next(GoodsDetailActivity.class);
        // Goods opened from a shop's page carry that shop in the intent, unlike those opened from
        // the shop tab.
        assertTrue(goods.getIntent().getSerializableExtra("shopInfo") != null);
    }

    /** A13 too: the comments tab shows 10, "more" all of them. */
    @Test
    public void goodsDetailWithItsComments() {
        for (int n = 0; n < 12; n++) {
            JsonObject c = new JsonObject();
            c.addProperty("goodsId", "1");
            c.addProperty("productType", 1);
            c.addProperty("userId", "1");
            c.addProperty("content", "好用" + n);
            // n % 9 + 1 keeps the day to one digit from 1 to 9, so each string is a full
            // timestamp.
            c.addProperty("createTime", "2024-05-0" + (n % 9 + 1) + " 10:00:00");
            c.add("imageList", new JsonArray());
            store().table("comments").add(c);
        }
        GoodsDetailActivity goods = goodsFromTheShopTab();
        assertEquals("¥9.9/1个装", ((TextView) goods.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("社区便利店", ((TextView) goods.findViewById(R.id.tv_shop_name)).getText().toString());
        // The shop's other goods list has 1 row, which leaves out the goods on show.
        assertEquals("the shop's other goods", 1, rows(goods.findViewById(R.id.rv)));
        View comments = goods.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonevaluateFragment).findFirst().get().getView();
        // The detail's comments tab shows at most 10 of the 13 comments; the full list shows them
        // all.
        assertEquals(10, rows(comments.findViewById(R.id.rv)));
        comments.findViewById(R.id.tv_gomore).performClick();
        CommentListActivity all = AppRun.next(CommentListActivity.class);
        assertEquals("the 12 and the seeded one", 13, ((RecyclerView) all.findViewById(R.id.rv)).getAdapter().getItemCount());
    }

    /** The goods' detail fails to come back: no loading dialog left, and buy now has nothing to order. */
    @Test
    public void goodsThatFailToLoad() {
        shopTab();
        AppRun.offline();
        tapRow(tab.findViewById(R.id.rv), 1);
        GoodsDetailActivity goods = AppRun.next(GoodsDetailActivity.class);
        AppRun.settle(300);
        // With the detail failed, the loading dialog must still be dismissed.
        assertTrue("the loading dialog is gone", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        goods.findViewById(R.id.tv_pay).performClick();
        // Buy now has no goods to order, so nothing starts.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void shareGoods() {
        GoodsDetailActivity goods = goodsFromTheShopTab();
        goods.findViewById(R.id.iv_share).performClick();
        // The share popup's WeChat entry is tapped, and success is reported by a toast.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_weixin).performClick();
        toast("分享成功");
    }

    @Test
    public void addToCartShowsTheCount() {
        GoodsDetailActivity goods = goodsFromTheShopTab();
        goods.findViewById(R.id.tv_add_car).performClick();
        TextView count = goods.findViewById(R.id.tv_count);
        // The badge shows the number of pieces in the cart: 1 after the first add and 2 after the
        // second, matching the stored count.
        assertTrue(AppRun.waitFor(() -> count.getVisibility() == View.VISIBLE && "1".contentEquals(count.getText()), 5000));
        goods.findViewById(R.id.tv_add_car).performClick();
        assertTrue(AppRun.waitFor(() -> "2".contentEquals(count.getText()), 5000));
        assertEquals(2, Store.i(store().find("carts", "goodsId", "1"), "count"));
    }

    /** Beyond the stock, or logged out: nothing is added. */
    @Test
    public void cartRefusesBeyondStockAndAsksToLogIn() {
        // With a stock of 1, the first add succeeds and the second is refused.
        store().find("goods", "goodsId", "1").addProperty("stock", 1);
        GoodsDetailActivity goods = goodsFromTheShopTab();
        goods.findViewById(R.id.tv_add_car).performClick();
        AppRun.settle(500);
        // settle(500) lets the first add finish before the second, so the refusal comes from the
        // stock limit and not from overlapping requests.
        goods.findViewById(R.id.tv_add_car).performClick();
        toast("库存不足");
        assertEquals(1, Store.i(store().find("carts", "goodsId", "1"), "count"));
        // Clearing is_Login makes the next add open the login screen instead of adding.
        AppSharePreferenceMgr.put(goods, "is_Login", false);
        goods.findViewById(R.id.tv_add_car).performClick();
        AppRun.next(LoginActivity.class);
    }

    @Test
    public void collectGoods() {
        GoodsDetailActivity goods = goodsFromTheShopTab();
        goods.findViewById(R.id.ov_collect).performClick();
        assertTrue(AppRun.waitFor(() -> store().find("collections", "goodsId", "1") != null, 5000));
        // The collection row is stored with productType 1, the same type the seeded comments use
        // for goods.
        assertEquals(1, Store.i(store().find("collections", "goodsId", "1"), "productType"));
    }

    /** Buy now from goods opened without their shop (an activity item). */
    @Test
    public void buyNowFillsInTheOrder() {
        GoodsDetailActivity goods = goodsFromTheShopTab();
        goods.findViewById(R.id.tv_pay).performClick();
        writeActivity write = AppRun.next(writeActivity.class);
        // The goods were opened without their shop, so the order form waits until it has fetched
        // the shop's name.
        assertTrue(AppRun.waitFor(() -> "社区便利店".contentEquals(((TextView) write.findViewById(R.id.tv_shop_name)).getText()), 5000));
        assertEquals("¥9.9", ((TextView) write.findViewById(R.id.tv_coupon_num)).getText().toString());
    }
}
