/*
 * Drives the shopping cart end to end against the in-process backend: each test seeds cart and
 * address rows straight into the backend's tables, opens the cart from the shop tab and then
 * checks the screens and the stored rows. The helpers are layered: cartScreen goes through
 * shopTab, checkOut goes through cartScreen, and shopRow and goodsRow only look inside the first
 * shop's list. Every test starts from ShopTest.fresh() with the addresses table emptied, so a test
 * has only the addresses it adds itself. Prices in the assertions follow goods 1 at 9.9 a piece
 * and a 5.0 delivery fee, so 2 × 9.9 = 19.8 is the base of most totals.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.OrderTest.child;
import static com.jalbetia.intelligentarbagecollection.OrderTest.confirm;
import static com.jalbetia.intelligentarbagecollection.ShopTest.pick;
import static com.jalbetia.intelligentarbagecollection.ShopTest.store;
import static com.jalbetia.intelligentarbagecollection.ShopTest.tapRow;
import static com.jalbetia.intelligentarbagecollection.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.AddressManageActivity;
import com.jalbetia.intelligentarbagecollection.activity.BusinessHomeActivity;
import com.jalbetia.intelligentarbagecollection.activity.GoodsDetailActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.PayOrderActivity;
import com.jalbetia.intelligentarbagecollection.activity.PaySucceedActivity;
import com.jalbetia.intelligentarbagecollection.activity.ShopCarActivity;
import com.jalbetia.intelligentarbagecollection.activity.writeActivity;
import com.jalbetia.intelligentarbagecollection.bean.GetUserAddressListBean;
import com.jalbetia.intelligentarbagecollection.fragment.TotalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Store;

/** J43-J46, D7, A7: the cart, its quantities and deletions, checking out one shop, filling in and submitting the order. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartTest {

    /**
     * Set by shopTab so that paidWithPointsShowsTheResult can reach the shop tab's list after
     * opening it.
     */
    private View tab;

    @Before
    public void setUp() {
        // A fresh backend and the seeded user signed in; the addresses table is then cleared, so
        // noAddressNoOrder finds no address at all.
        ShopTest.fresh();
        store().table("addresses").clear();
    }

    @After
    public void tearDown() {
        // Runs after every test, so requests the screens left pending are awaited before the next
        // test's setUp.
        AppRun.awaitRequests();
    }

    /** The next screen, once the app has started it. */
    static <T extends Activity> T started(Class<T> cls) {
        // Waits up to 5000 ms for the application to record a started activity, then hands that
        // activity over; the assertion fails the test if none starts in time.
        assertTrue(AppRun.waitFor(() -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000));
        return AppRun.next(cls);
    }

    static void cart(String goodsId, int count) {
        // Builds the row from a string with single quotes and unquoted keys, which Gson's lenient
        // parseString accepts. The row belongs to user '1', its cart id is 'w' plus the goods id,
        // and count is the quantity shown on the cart's row.
        store().table("carts").add(JsonParser.parseString("{waterId:'w" + goodsId + "',userId:'1',goodsId:'" + goodsId
                + "',count:" + count + "}").getAsJsonObject());
    }

    static void address(String id, int isDefault) {
        // isDefault is 1 for the default address and 0 otherwise. contacts and address end in the
        // id, so an assertion can tell which address an order used, for example "张三a2" and
        // "示例路a2号".
        store().table("addresses").add(JsonParser.parseString("{addrId:'" + id + "',userId:'1',contacts:'张三" + id
                + "',tell:'13900000009',provName:'北京市',cityName:'北京市',areaName:'东城区',address:'示例路" + id
                + "号',detail:'1-101',longitude:'116.418',latitude:'39.917',isDefault:" + isDefault + "}").getAsJsonObject());
    }

    static JsonObject user() {
        // The seeded user's live row: tests change its points in place and read them back after an
        // order.
        return store().find("users", "userId", "1");
    }

    /** MainActivity's shop tab view. */
    private View shopTab() {
        // Checking rbtn2 switches MainActivity to its shop tab. The TotalFragment is then looked
        // up among the attached fragments, and findFirst().get() throws if there is none.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn2)).setChecked(true);
        AppRun.settle(300);
        tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TotalFragment).findFirst().get().getView();
        return tab;
    }

    /** The cart from the shop tab, loaded. */
    private ShopCarActivity cartScreen() {
        // The cart is opened from the shop tab's cart icon. settle(500) gives the cart's load time
        // to fill its lists before a test reads them.
        shopTab().findViewById(R.id.iv_shop_car).performClick();
        ShopCarActivity car = AppRun.next(ShopCarActivity.class);
        AppRun.settle(500);
        return car;
    }

    static String text(Object v, int id) {
        // Only an Activity or a View may be passed; anything else fails the cast.
        TextView t = v instanceof Activity ? ((Activity) v).findViewById(id) : ((View) v).findViewById(id);
        return t.getText().toString();
    }

    /** The first shop row, and its goods row n. */
    static View shopRow(ShopCarActivity car) {
        // Only the first shop row is reached, so the tests keep all their cart lines in one shop.
        return child(car.findViewById(R.id.flv_car1), 0);
    }

    static View goodsRow(ShopCarActivity car, int n) {
        // Row n of that shop's goods list, counted from 0 in the order the cart lists them.
        return child(shopRow(car).findViewById(R.id.flv_item), n);
    }

    @Test
    public void cartShowsItsShopsAndTheGoodsThatCantBeBought() {
        // Goods 3 is expected in the list of goods that can't be bought (flv_car3, ll_failure),
        // not under the shop.
        cart("1", 2);
        cart("2", 1);
        cart("3", 1);
        ShopCarActivity car = cartScreen();
        View shop = shopRow(car);
        assertEquals("社区便利店", text(shop, R.id.tv_check));
        assertEquals("配送费5.0元", text(shop, R.id.tv_send_money));
        assertEquals("¥32.3", text(shop, R.id.tv_all_price));
        assertEquals(View.VISIBLE, car.findViewById(R.id.ll_failure).getVisibility());
        assertEquals("苹果", text(child(car.findViewById(R.id.flv_car3), 0), R.id.tv_title));
        // Rows start selected, so this tap unselects goods 2. The total falls to goods 1 alone: 2
        // × 9.9 = 19.8.
        goodsRow(car, 1).findViewById(R.id.ll_select).performClick();
        assertEquals("unselected goods don't count", "¥19.8", text(shopRow(car), R.id.tv_all_price));
    }

    @Test
    public void anEmptyCartSaysSo() {
        ShopCarActivity car = cartScreen();
        assertEquals(View.VISIBLE, car.findViewById(R.id.ll_empty).getVisibility());
        // With nothing in the cart, edit mode doesn't bring up the delete bar.
        car.findViewById(R.id.tv_eidt).performClick();
        assertEquals(View.GONE, car.findViewById(R.id.rl_delete).getVisibility());
    }

    @Test
    public void changeAQuantityDownToNone() {
        cart("1", 1);
        ShopCarActivity car = cartScreen();
        // Each tap on iv_add or iv_minus goes to the backend; the test waits for the shown number
        // and then checks the stored count.
        goodsRow(car, 0).findViewById(R.id.iv_add).performClick();
        assertTrue(AppRun.waitFor(() -> "2".equals(text(goodsRow(car, 0), R.id.tv_num)), 5000));
        assertEquals(2, Store.i(store().find("carts", "goodsId", "1"), "count"));
        goodsRow(car, 0).findViewById(R.id.iv_minus).performClick();
        assertTrue(AppRun.waitFor(() -> "1".equals(text(goodsRow(car, 0), R.id.tv_num)), 5000));
        // A minus at quantity 1 asks to remove the line. Once confirmed, the cart row is gone from
        // the store and the empty view shows.
        goodsRow(car, 0).findViewById(R.id.iv_minus).performClick();
        confirm();
        assertTrue(AppRun.waitFor(() -> car.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE, 5000));
        assertNull(store().find("carts", "goodsId", "1"));
    }

    @Test
    public void deleteSelectedThenInvalidGoods() {
        cart("1", 1);
        cart("2", 1);
        cart("3", 1);
        ShopCarActivity car = cartScreen();
        car.findViewById(R.id.tv_eidt).performClick();
        assertEquals(View.VISIBLE, car.findViewById(R.id.rl_delete).getVisibility());
        // All rows start selected, so tapping the shop's own check unselects every goods row, and
        // the delete that follows toasts that nothing is chosen.
        shopRow(car).findViewById(R.id.ll_select).performClick();
        car.findViewById(R.id.tv_delete).performClick();
        confirm();
        toast("请选择要删除的商品");
        // Selecting only goods 2 deletes just that line, leaving goods 1 and the invalid goods 3:
        // two rows.
        goodsRow(car, 1).findViewById(R.id.ll_select).performClick();
        car.findViewById(R.id.tv_delete).performClick();
        confirm();
        assertTrue(AppRun.waitFor(() -> store().find("carts", "goodsId", "2") == null, 5000));
        assertEquals(2, store().table("carts").size());
        // Clearing the invalid goods removes goods 3, so only goods 1 is left.
        car.findViewById(R.id.tv_clear_failure).performClick();
        confirm();
        assertTrue(AppRun.waitFor(() -> car.findViewById(R.id.ll_failure).getVisibility() == View.GONE, 5000));
        assertEquals("1", Store.s(store().table("carts").get(0), "goodsId"));
    }

    /** One shop's cart to the order form, which keeps only the selected goods. */
    private writeActivity checkOut(int... unselect) {
        // unselect holds goods row positions to untick before the shop's order button is pressed;
        // with none given, every row goes into the order.
        ShopCarActivity car = cartScreen();
        for (int n : unselect) {
            goodsRow(car, n).findViewById(R.id.ll_select).performClick();
        }
        shopRow(car).findViewById(R.id.tv_commite_order).performClick();
        writeActivity write = AppRun.next(writeActivity.class);
        TextView points = write.findViewById(R.id.tv_available_total);
        // The available points text is filled last, so the test waits on it before it reads the
        // form.
        assertTrue(AppRun.waitFor(() -> points.getText().length() > 0, 5000));
        return write;
    }

    @Test
    public void checkOutOneShopsSelectedGoods() {
        cart("1", 2);
        cart("2", 1);
        address("a1", 1);
        // Goods 2 (row 1) is unticked, so the form lists one goods line and its sum is 2 × 9.9 =
        // 19.8.
        writeActivity write = checkOut(1);
        assertEquals("社区便利店", text(write, R.id.tv_shop_name));
        assertEquals(1, ((ListView) write.findViewById(R.id.flv_item)).getAdapter().getCount());
        assertEquals("¥19.8", text(write, R.id.tv_coupon_num));
    }

    /** D7: pick-up at the shop, then another address picked (delivery again), points, then the order is placed and waits for payment. */
    @Test
    public void fillInAndSubmitTheOrder() {
        cart("1", 2);
        address("a1", 1);
        address("a2", 0);
        writeActivity write = checkOut();
        // Delivery (同城快递) is the default, with a 5.0 fee.
        assertEquals("同城快递", text(write, R.id.tv_all_price));
        assertEquals("¥5.0", text(write, R.id.tv_send_fee));
        write.findViewById(R.id.ll_send_type).performClick();
        // Option 0 of the delivery picker is pick-up at the shop.
        pick(0);
        write.findViewById(R.id.ll_goto_add).performClick();
        // The request is captured before the address screen is taken. Robolectric doesn't return
        // results on its own, so the address screen's result code and intent are handed back to
        // the form by hand.
        ShadowActivity.IntentForResult request = shadowOf(write).getNextStartedActivityForResult();
        AddressManageActivity addresses = AppRun.next(AddressManageActivity.class);
        AppRun.settle(500);
        // Row 1 of the address list is a2, the address that isn't the default.
        tapRow(addresses.findViewById(R.id.recycler_view), 1);
        shadowOf(write).receiveResult(request.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        assertTrue(AppRun.waitFor(() -> text(write, R.id.tv_address).contains("示例路a2号"), 5000));
        AppRun.settle(500);
        assertEquals("the picked address brings delivery back", "同城快递", text(write, R.id.tv_all_price));
        assertEquals("300", text(write, R.id.tv_coupon_fee));
        // 19.8 for the goods, plus 5.0 delivery, minus 300 points at 100 points a yuan (3.0),
        // gives 21.8.
        assertEquals("300 points are 3 yuan off", "21.8", text(write, R.id.tv_pay_money));
        write.findViewById(R.id.tv_commite).performClick();
        PayOrderActivity pay = started(PayOrderActivity.class);
        JsonObject o = store().find("orders", "orderId", pay.getIntent().getStringExtra("order_id"));
        // State 1 is the order waiting for payment. The 300 points are spent and the cart lines
        // are removed once the order is placed.
        assertEquals(1, Store.i(o, "state"));
        assertEquals(21.8, Store.d(o, "total"), 0.001);
        assertEquals("张三a2", Store.s(o, "contacts"));
        // expressType "1" is delivery; pickUpAtTheShop expects "2" for pick-up.
        assertEquals("1", Store.s(o, "expressType"));
        assertEquals(0, Store.i(user(), "point"));
        assertTrue("the cart lines went into the order", store().table("carts").isEmpty());
    }

    /** Pick-up at the shop: no delivery fee, the shop's address, no address of the user needed. */
    @Test
    public void pickUpAtTheShop() {
        cart("2", 1);
        address("a1", 1);
        writeActivity write = checkOut();
        write.findViewById(R.id.ll_send_type).performClick();
        pick(0);
        // Pick-up drops the delivery fee to 0, and the contact line shows the shop instead of the
        // user.
        assertEquals("¥0.0", text(write, R.id.tv_send_fee));
        assertEquals("社区便利店 13900000020", text(write, R.id.tv_user_info));
        write.findViewById(R.id.tv_commite).performClick();
        PayOrderActivity pay = started(PayOrderActivity.class);
        JsonObject o = store().find("orders", "orderId", pay.getIntent().getStringExtra("order_id"));
        assertEquals("2", Store.s(o, "expressType"));
        // The stored address is the shop's, built from its province, area and street; the total
        // has no delivery fee in it.
        assertEquals(9.5, Store.d(o, "total"), 0.001);
        assertEquals("北京市东城区示例路2号", Store.s(o, "address"));
    }

    /** Points can't go below 0 nor beyond what the user has; the price follows them and stays above zero. */
    @Test
    public void pointsStayWithinTheirLimits() {
        user().addProperty("point", 2);
        cart("1", 2);
        address("a1", 1);
        writeActivity write = checkOut();
        // 2 points take off 0.02: 19.8 + 5.0 − 0.02 = 24.78.
        assertEquals("24.78", text(write, R.id.tv_pay_money));
        write.findViewById(R.id.iv_add).performClick();
        // Adding past the user's 2 points is refused with a toast that names the limit.
        assertEquals("当前可用积分为2，不能继续增加", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.iv_sub).performClick();
        write.findViewById(R.id.iv_sub).performClick();
        // After two subs no points are used, so the price is the full 24.8.
        assertEquals("24.8", text(write, R.id.tv_pay_money));
        // A third sub would go below 0 and is refused.
        write.findViewById(R.id.iv_sub).performClick();
        assertEquals("积分抵扣不能小于0", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The shop delivers nothing (closed meanwhile): pick-up, the points come off the goods' price; an address picked offline leaves no choice to make. */
    @Test
    public void noDeliveryByTheShop() {
        user().addProperty("point", 2);
        cart("1", 2);
        address("a1", 1);
        ShopCarActivity car = cartScreen();
        // The shop is set to state 2 after the cart has loaded but before the order button is
        // pressed, so only the order form sees the change; ShopTest shows state 2 as a closed
        // shop.
        store().find("shops", "shopId", "1").addProperty("state", 2);
        shopRow(car).findViewById(R.id.tv_commite_order).performClick();
        writeActivity write = AppRun.next(writeActivity.class);
        assertTrue(AppRun.waitFor(() -> text(write, R.id.tv_available_total).length() > 0, 5000));
        assertEquals("到店自取", text(write, R.id.tv_all_price));
        // With no delivery there is no fee: 19.8 − 0.02 = 19.78.
        assertEquals("19.78", text(write, R.id.tv_pay_money));
        AppRun.offline();
        write.findViewById(R.id.ll_goto_add).performClick();
        // The address result is built by hand while offline; only the coordinates are filled in
        // the address bean.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("address_id", "a1")
                .putExtra("address_all", new Gson().fromJson("{longitude:'116.418',latitude:'39.917'}", GetUserAddressListBean.DataBean.class)));
        AppRun.settle(300);
        write.findViewById(R.id.ll_send_type).performClick();
        // Even after an address is picked, choosing option 0 leaves pick-up, since delivery isn't
        // offered.
        pick(0);
        assertEquals("到店自取", text(write, R.id.tv_all_price));
    }

    @Test
    public void noAddressNoOrder() {
        cart("1", 1);
        writeActivity write = checkOut();
        // The table was emptied in setUp, so the form has no address: a toast, and no order row is
        // written.
        write.findViewById(R.id.tv_commite).performClick();
        toast("请先添加地址");
        assertTrue(store().table("orders").isEmpty());
    }

    /** A7: paid off with points, the result page, then my orders. */
    @Test
    public void paidWithPointsShowsTheResult() {
        // 5000 points cover the whole price, so the amount to pay is 0.0.
        user().addProperty("point", 5000);
        address("a1", 1);
        shopTab();
        // Row 0 of the shop tab's list opens the shop's page, and row 0 there opens its first
        // goods. Buying from the goods page skips the cart.
        tapRow(tab.findViewById(R.id.rv), 0);
        BusinessHomeActivity shop = AppRun.next(BusinessHomeActivity.class);
        AppRun.settle(500);
        tapRow(shop.findViewById(R.id.rv), 0);
        GoodsDetailActivity goods = AppRun.next(GoodsDetailActivity.class);
        assertTrue(AppRun.waitFor(() -> text(goods, R.id.tv_title).length() > 0, 5000));
        goods.findViewById(R.id.tv_pay).performClick();
        writeActivity write = AppRun.next(writeActivity.class);
        assertTrue(AppRun.waitFor(() -> text(write, R.id.tv_available_total).length() > 0, 5000));
        assertEquals("0.0", text(write, R.id.tv_pay_money));
        write.findViewById(R.id.tv_commite).performClick();
        // An order paid fully with points skips the payment screen: it goes straight to the result
        // with state 2.
        PaySucceedActivity done = started(PaySucceedActivity.class);
        assertEquals("支付方式积分支付", text(done, R.id.tv_pay_type));
        assertEquals(2, Store.i(store().table("orders").get(0), "state"));
        // The my-orders button opens MyOrderActivity and finishes the result screen.
        done.findViewById(R.id.btn_order).performClick();
        AppRun.next(MyOrderActivity.class);
        assertTrue(done.isFinishing());
    }
}
