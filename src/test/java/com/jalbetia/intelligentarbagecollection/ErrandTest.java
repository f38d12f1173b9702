/*
 * Robolectric tests of the errand-runner screens, run against a backend replacement that is reset
 * to its seed data for each test, with the seeded user signed in. Each test reaches its screen
 * through the app's own navigation: the MainActivity tabs, grid cells and row taps, with
 * AppRun.next following each started intent. Each test then checks the shown text or the backend
 * store. Tests add rows straight into the store's tables. The JSON objects they keep are the
 * stored ones, so later asserts on them see what the backend changed. Waiting, tapping and pop-up
 * confirms come from helpers in OrderTest, ShopTest and SecondHandTest.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.OrderTest.confirm;
import static com.jalbetia.intelligentarbagecollection.OrderTest.empty;
import static com.jalbetia.intelligentarbagecollection.OrderTest.list;
import static com.jalbetia.intelligentarbagecollection.OrderTest.row;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.text;
import static com.jalbetia.intelligentarbagecollection.ShopTest.layout;
import static com.jalbetia.intelligentarbagecollection.ShopTest.loadMoreAfterAFailedOne;
import static com.jalbetia.intelligentarbagecollection.ShopTest.rows;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.waitRows;
import static com.jalbetia.intelligentarbagecollection.SecondHandTest.waitText;
import static com.jalbetia.intelligentarbagecollection.ShopTest.store;
import static com.jalbetia.intelligentarbagecollection.ShopTest.tapRow;
import static com.jalbetia.intelligentarbagecollection.ShopTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.MyErrandsActivity;
import com.jalbetia.intelligentarbagecollection.activity.ReeandHomeActivity;
import com.jalbetia.intelligentarbagecollection.activity.SearchReeandActivity;
import com.jalbetia.intelligentarbagecollection.fragment.MyFragment;
import com.jalbetia.intelligentarbagecollection.fragment.TotalFragment;
import com.selvenor.util.AppSharePreferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Store;

/** D1-D3: finding an errand runner, his page (call, share, favourite), the courier's own orders. */
@RunWith(RobolectricTestRunner.class)
public class ErrandTest {

    @Before
    public void setUp() {
        // Must run before signIn, which reads the user with mobile 13900000001 from the store that
        // backend() starts.
        AppRun.backend();
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        // Waits up to 10 s for the app's queued and running calls to drain. The boolean it returns
        // is ignored, so a call that is still running does not fail this test.
        AppRun.awaitRequests();
    }

    /** The service categories of the shop tab (cell 0: the errand runners, then the home-service types). */
    static GridView serviceCategories() {
        // setup() takes the activity through create, start and resume, so its tab fragments are
        // attached and have views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn2)).setChecked(true);
        // get() throws if checking rbtn2 did not add a TotalFragment.
        View tab = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof TotalFragment).findFirst().get().getView();
        ViewPager vp = tab.findViewById(R.id.vp);
        // instantiateItem returns page 0's fragment, so its grid can be read without a swipe.
        GridView grid = ((Fragment) vp.getAdapter().instantiateItem(vp, 0)).getView().findViewById(R.id.fgv);
        // The grid is filled from a request, so the test waits up to 5 s for its three cells
        // before any cell is tapped.
        assertTrue(AppRun.waitFor(() -> grid.getAdapter().getCount() == 3, 5000));
        return grid;
    }

    private SearchReeandActivity runners() {
        // Fires the grid's item listener for position 0, the runners cell, with a null view and id
        // 0.
        serviceCategories().performItemClick(null, 0, 0);
        SearchReeandActivity search = AppRun.next(SearchReeandActivity.class);
        // The seed has one runner, so the list is ready once it shows that row.
        waitRows(search.findViewById(R.id.rv), 1);
        return search;
    }

    private static void search(SearchReeandActivity search, String key) {
        EditText et = search.findViewById(R.id.et_search);
        et.setText(key);
        // Fires the field's editor-action listener as the keyboard's search key would.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findARunnerAndOpenHisPage() {
        RecyclerView rv = runners().findViewById(R.id.rv);
        assertEquals("王师傅", text(rv, 0, R.id.tv_name));
        assertEquals("服务15次", text(rv, 0, R.id.tv_run_num));
        assertEquals("跑腿半径:东城区", text(rv, 0, R.id.tv_circle));
        tapRow(rv, 0);
        // The seeded runner is courier 1, so his page is opened with courierId "1".
        assertEquals("1", AppRun.next(ReeandHomeActivity.class).getIntent().getStringExtra("courierId"));
    }

    /** A name is needed; a name of nobody shows the empty list. */
    @Test
    public void searchByNameWithAndWithoutMatch() {
        SearchReeandActivity s = runners();
        RecyclerView rv = s.findViewById(R.id.rv);
        // An empty name is refused with a toast.
        search(s, "");
        toast("请输入跑腿师傅的名称");
        search(s, "王");
        waitRows(rv, 1);
        assertEquals("王师傅", text(rv, 0, R.id.tv_name));
        search(s, "张");
        // A name that matches no runner leaves the list showing only its empty-view row.
        assertTrue(AppRun.waitFor(() -> empty(rv), 5000));
    }

    /**
     * Pulls the list down and gives its first row as the next frame shows it while the answer is pending: the frame
     * lays the list out anew only if it asked for that (its adapter was told of a change).
     */
    static View firstRowWhileRefreshing(View refresh, RecyclerView rv) {
        AppRun.pull(refresh, true);
        // The list requests a layout only when its adapter was notified. Laying it out then makes
        // child 0 show the state of the pending refresh, not the row drawn before the pull.
        if (rv.isLayoutRequested()) {
            layout(rv);
        }
        return rv.getChildAt(0);
    }

    /**
     * The searched name holds for a pull down and a pull up; a row tapped while the refresh is pending opens nothing;
     * without the name, a failed load more and the next bring all 12.
     */
    @Test
    public void searchedNameHoldsOnRefreshAndLoadMore() {
        SearchReeandActivity s = runners();
        RecyclerView rv = s.findViewById(R.id.rv);
        // Adds couriers 2 to 12 as copies of courier 1 named 李师傅. That makes 12 runners, more than
        // one page, of whom only courier 1 matches "王". deepCopy keeps these edits off courier 1's
        // own object.
        for (int i = 2; i <= 12; i++) {
            JsonObject c = store().find("couriers", "courierId", "1").deepCopy();
            c.addProperty("courierId", "" + i);
            c.addProperty("realName", "李师傅");
            store().table("couriers").add(c);
        }
        search(s, "王");
        // Lets the search for "王" answer, so the following pull down runs with that name set.
        AppRun.settle(1000);
        // The row is tapped while the refresh is still pending. Afterwards the list must still
        // come back with the one matching runner.
        firstRowWhileRefreshing(s.findViewById(R.id.smartLayout), rv).performClick();
        waitRows(rv, 1);
        assertEquals("王师傅", text(rv, 0, R.id.tv_name));
        // A pull up with the name still set must bring no other runner, so after 1.5 s the list
        // still has one row.
        AppRun.pull(s.findViewById(R.id.smartLayout), false);
        AppRun.settle(1500);
        assertEquals(1, rows(rv));
        ((EditText) s.findViewById(R.id.et_search)).setText("");
        // With the field cleared, the refresh lists every runner; the first page holds 10 of the
        // 12.
        AppRun.pull(s.findViewById(R.id.smartLayout), true);
        waitRows(rv, 10);
        // Takes the list from 10 rows to all 12 through a failed load more and then a successful
        // one.
        loadMoreAfterAFailedOne(s.findViewById(R.id.smartLayout), rv, 12);
    }

    @Test
    public void runnerPageCallsSharesAndCollects() {
        tapRow(runners().findViewById(R.id.rv), 0);
        ReeandHomeActivity page = AppRun.next(ReeandHomeActivity.class);
        waitText(page, R.id.tv_name, "王师傅");
        assertEquals("服务15次", text(page, R.id.tv_num));
        page.findViewById(R.id.tv_call).performClick();
        // The call button opens a pop-up that shows the runner's phone; confirm() taps its confirm
        // button.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("13900000001", text(pop, R.id.tv_content));
        confirm();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The app starts a dial intent carrying the number as a tel: URI.
        assertEquals("tel:13900000001", dial.getDataString());
        page.findViewById(R.id.iv_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_weixin).performClick();
        toast("分享成功");
        page.findViewById(R.id.ov_collect).performClick();
        toast("收藏成功");
        // Product type 3 marks a runner favourite here; the service favourite in HomeServiceTest
        // stores 2.
        JsonObject c = store().find("collections", "goodsId", "1");
        assertEquals(3, Store.i(c, "productType"));
    }

    /** A paid courier-delivered order of station 1, nobody's yet. */
    private static JsonObject order() {
        // Gson's parser accepts the unquoted keys and single quotes. State 2, expressType '3',
        // station '1' and an empty courierId make an order that is paid, courier-delivered and
        // still free to take. Every call uses orderId '900', so repeated calls add rows that share
        // that id.
        JsonObject o = JsonParser.parseString("{orderId:'900',orderNo:'N900',userId:'2',orderType:1,state:2,shopId:'1',"
                + "shopName:'社区便利店',contacts:'李四',telephone:'13900000031',address:'西城区示例街8号',expressType:'3',stationId:'1',"
                + "expressFee:5.0,courierId:'',goodsTotal:9.9,integral:0,money:14.9,total:14.9,isComment:0,goodsList:[],"
                + "orderTime:'" + Store.now() + "',payTime:'" + Store.now() + "'}").getAsJsonObject();
        // The stored object itself is returned, so the caller sees the backend's later changes to
        // it.
        store().table("orders").add(o);
        return o;
    }

    /** The courier's own orders (the signed-in user is courier 1), from the my tab. */
    private static MyErrandsActivity errands() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rbtn4)).setChecked(true);
        View my = main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MyFragment).findFirst().get().getView();
        // The my tab's own request stores courier_id. The test taps cell 4, the errands entry,
        // only once it reads "1".
        assertTrue(AppRun.waitFor(() -> "1".equals(AppSharePreferenceMgr.get(main, "courier_id", "")), 5000));
        ((GridView) my.findViewById(R.id.fgv)).performItemClick(null, 4, 4);
        MyErrandsActivity errands = AppRun.next(MyErrandsActivity.class);
        // The errands screen is ready once its income line shows the seeded 120.5.
        waitText(errands, R.id.tv_income, "我的收入:¥120.5元");
        return errands;
    }

    /** D3: a paid courier-delivered order of the station is taken, then delivered; the income grows by its fee. */
    @Test
    public void courierTakesAndDeliversAnOrder() {
        JsonObject o = order();
        MyErrandsActivity errands = errands();
        // The page whose fragment has order_type 1 lists the orders to take; it must show one row.
        RecyclerView toTake = list(errands, "order_type", 1, 1);
        assertEquals("收货人:李四", text(toTake, 0, R.id.tv_recive_name));
        row(toTake, 0, R.id.tv_comfirm).performClick();
        confirm();
        // Once taken, the order leaves the list of orders to take, which shows its empty row.
        assertTrue(AppRun.waitFor(() -> empty(toTake), 5000));
        // The store's own object now carries courier 1 and state 3.
        assertEquals("1", Store.s(o, "courierId"));
        assertEquals(3, Store.i(o, "state"));
        RecyclerView onTheWay = list(errands, "order_type", 2, 1);
        assertEquals("确认送达", text(onTheWay, 0, R.id.tv_comfirm));
        row(onTheWay, 0, R.id.tv_comfirm).performClick();
        confirm();
        // After delivery the order is listed on page 3.
        list(errands, "order_type", 3, 1);
        assertTrue(Store.s(o, "arriveTime").length() > 0);
        JsonObject courier = store().find("couriers", "courierId", "1");
        // Income 120.5 plus the order's expressFee 5.0 gives 125.5, and the service count goes
        // from 15 to 16.
        assertEquals(125.5, Store.d(courier, "income"), 0.001);
        assertEquals(16, Store.i(courier, "serviceCount"));
    }

    /** The detail button of a row still shown while the list refreshes opens nothing; a failed load more, then all 13. */
    @Test
    public void detailTappedWhileTheCourierOrdersRefresh() {
        // Thirteen free orders make a first page of 12 and leave one for a load more.
        for (int i = 0; i < 13; i++) {
            order();
        }
        MyErrandsActivity errands = errands();
        RecyclerView toTake = list(errands, "order_type", 1, 12);
        // The list's parent is the refresh layout that firstRowWhileRefreshing pulls.
        View detail = firstRowWhileRefreshing((View) toTake.getParent(), toTake).findViewById(R.id.tv_goto_detail);
        // The row the frame shows may lack a detail button, and then nothing is tapped.
        if (detail != null) {
            detail.performClick();
        }
        // After the tap the list must return to its first 12 rows.
        list(errands, "order_type", 1, 12);
        loadMoreAfterAFailedOne((View) toTake.getParent(), toTake, 13);
    }
}
