/*
 * Robolectric tests that drive the address screens against the test backend's store. Each test
 * starts signed in, opens the address list from the My tab, and then adds, edits, deletes, sets
 * defaults or picks an address. It checks both the rows shown and the stored address records. The
 * static helpers measure and lay out the RecyclerView by hand so that rows exist to read or tap,
 * and they swipe a row to open its menu. Screens started by an intent are built directly with
 * Robolectric from the captured intent, and their results are handed back with receiveResult.
 */
package com.jalbetia.intelligentarbagecollection;

import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.main;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.myTab;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.tapFor;
import static com.jalbetia.intelligentarbagecollection.AccountLoginTest.type;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.idleNet;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.nextIntent;
import static com.jalbetia.intelligentarbagecollection.AccountProfileTest.titleAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.AddressManageActivity;
import com.jalbetia.intelligentarbagecollection.activity.AddressMapActivity;
import com.jalbetia.intelligentarbagecollection.activity.DoorRecyActivity;
import com.jalbetia.intelligentarbagecollection.activity.ServiceAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

/** J22-J27: the address list, adding (with the map pick), editing, deleting, the default, picking one for an order. */
@RunWith(RobolectricTestRunner.class)
public class AccountAddressTest {

    /**
     * The backend's record table store. Tests read it to check what the screens saved and write to
     * it to seed a second address.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppRun.backend().store();
        // signIn runs before every test, so the list screen loads the seeded user's single default
        // address.
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        // After each test, waits until outstanding requests are done.
        AppRun.awaitRequests();
    }

    /**
     * Taps the My tab's address entry and runs idleNet, so the list request has answered before
     * any row is read.
     */
    private AddressManageActivity addresses() {
        myTab(main()).findViewById(R.id.tv_address).performClick();
        AddressManageActivity manage = AppRun.next(AddressManageActivity.class);
        idleNet();
        return manage;
    }

    /**
     * Measures the list 1080 px wide and at most 4000 px tall, then lays it out, so RecyclerView
     * binds holders for the rows that fit. findViewHolderForAdapterPosition returns null for a
     * position with no holder, and that would throw here.
     */
    static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, rv.getMeasuredWidth(), rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns an empty string instead of throwing when the row does not exist yet, so waitFor
     * conditions can poll it while the list is still loading.
     */
    static String rowText(Activity a, int position, int id) {
        if (rows(a) <= position) {
            return "";
        }
        return ((TextView) row(a, position).findViewById(id)).getText().toString();
    }

    /**
     * Counts adapter items, not laid-out child views.
     */
    static int rows(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /** Swipes the row left and taps the first item of the menu that opens. */
    static void swipeAndTapMenu(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        View row = row(a, position);
        // Starts 20 px inside the list's right edge, at the vertical centre of the row.
        float y = row.getTop() + row.getHeight() / 2f, x = rv.getWidth() - 20;
        touch(rv, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of 50 px drag the touch 500 px left, and the lift lands at x - 500. After the
        // pause, the tap 10 px from the right edge hits the first menu item.
        for (int i = 1; i <= 10; i++) {
            touch(rv, MotionEvent.ACTION_MOVE, x - 50 * i, y);
        }
        touch(rv, MotionEvent.ACTION_UP, x - 500, y);
        AppRun.settle(400);
        touch(rv, MotionEvent.ACTION_DOWN, rv.getWidth() - 10, y);
        touch(rv, MotionEvent.ACTION_UP, rv.getWidth() - 10, y);
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Each event is obtained with metaState 0, sent straight to the view's dispatchTouchEvent,
        // and recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    private JsonObject addressOf(String contacts) {
        // Finds the stored address whose contacts field equals the given name. The tests read null
        // as deleted.
        return store.find("addresses", "contacts", contacts);
    }

    /** A second address of the user, not default. */
    private void addSecond() {
        // Copies the seeded record so that every other field stays the same. It then changes the
        // id, contact, phone and detail, and sets isDefault to 0, so the seeded address remains
        // the only default.
        JsonObject a = addressOf("王小明").deepCopy();
        a.addProperty("addrId", "2");
        a.addProperty("contacts", "李四");
        a.addProperty("tell", "13900000002");
        a.addProperty("detail", "5号楼101");
        a.addProperty("isDefault", 0);
        store.table("addresses").add(a);
    }

    @Test
    public void theListShowsTheAddressesAndTappingOneOnlyPicksForAnOrder() {
        AddressManageActivity manage = addresses();
        assertEquals(1, rows(manage));
        assertEquals("王小明", rowText(manage, 0, R.id.tv_name));
        assertEquals("东城区示例路1号院3号楼2单元501", rowText(manage, 0, R.id.tv_address));
        assertEquals("默认地址", rowText(manage, 0, R.id.tv_default));
        // In the mode opened from the My tab, tapping a row must not finish the screen. Picking
        // happens only when the list is opened for an order, as pickAnAddressForADoorPickup shows.
        row(manage, 0).performClick();
        assertFalse("the manage mode picks nothing", manage.isFinishing());

        // With the table emptied, a fresh list screen shows its empty layout and hides the
        // RecyclerView.
        store.table("addresses").clear();
        AddressManageActivity empty = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
        idleNet();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void addAnAddressPickedOnTheMap() {
        AddressManageActivity manage = addresses();
        titleAction(manage, R.id.title);
        ServiceAddressActivity add = AppRun.next(ServiceAddressActivity.class);
        add.findViewById(R.id.ll_goto_seletc).performClick();
        // nextIntent captures the intent that started the map screen, and the map is built from it
        // so that it sees the same extras.
        Intent toMap = nextIntent();
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, toMap).setup().get();
        TextView place = map.findViewById(R.id.tv_place);
        // Polls for up to 5000 ms until the map screen fills in its place text.
        assertTrue(AppRun.waitFor(() -> "北京市东城区示例路1号".contentEquals(place.getText()), 5000));
        map.findViewById(R.id.tv_confirm).performClick();
        assertTrue(map.isFinishing());
        // Hands the map's result code and intent back to the form as the answer to toMap, the way
        // a returning activity would.
        shadowOf(add).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertEquals("北京市", ((TextView) add.findViewById(R.id.tv_address)).getText().toString());

        type(add, R.id.et_name, "张三");
        type(add, R.id.et_tell, "13900000003");
        type(add, R.id.et_stress, "8号楼302");
        // Ticking checkbox_one before saving makes the new address the default. The last assertion
        // checks that the seeded address lost that flag.
        add.findViewById(R.id.checkbox_one).performClick();
        tapFor(add, R.id.tv_save_address, "添加成功");
        assertTrue(add.isFinishing());

        assertTrue(AppRun.waitFor(() -> rows(manage) == 2, 5000));
        JsonObject saved = addressOf("张三");
        // The stored record carries the district, the full place text and the latitude from the
        // map pick. The latitude is read as text, parsed, and compared within 1e-6.
        assertEquals("东城区", saved.get("areaName").getAsString());
        assertEquals("北京市东城区示例路1号", saved.get("address").getAsString());
        assertEquals(39.917, Double.parseDouble(saved.get("latitude").getAsString()), 1e-6);
        assertEquals("the new default replaces the old", 0, addressOf("王小明").get("isDefault").getAsInt());
    }

    @Test
    public void theAddressFormChecksItsFields() {
        ServiceAddressActivity add = Robolectric.buildActivity(ServiceAddressActivity.class).setup().get();
        // Each save with a field still missing raises the toast for the next field, in this order:
        // name, phone, building/door, then area.
        tapFor(add, R.id.tv_save_address, "请输入收货人姓名");
        type(add, R.id.et_name, "张三");
        tapFor(add, R.id.tv_save_address, "请输入手机号");
        type(add, R.id.et_tell, "13900000003");
        tapFor(add, R.id.tv_save_address, "请输入楼号-门牌号");
        type(add, R.id.et_stress, "8号楼302");
        tapFor(add, R.id.tv_save_address, "请选择地址");

        add.findViewById(R.id.ll_goto_seletc).performClick();
        Intent toMap = nextIntent();
        AddressMapActivity map = Robolectric.buildActivity(AddressMapActivity.class, toMap).setup().get();
        idleNet();
        // Backing out of the map returns no pick, so saving still asks for an area and the table
        // keeps only the seeded record.
        map.onBackPressed();
        shadowOf(add).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        tapFor(add, R.id.tv_save_address, "请选择地址");
        assertEquals(1, store.table("addresses").size());
    }

    @Test
    public void editAnAddress() {
        AddressManageActivity manage = addresses();
        row(manage, 0).findViewById(R.id.tv_edit).performClick();
        ServiceAddressActivity edit = AppRun.next(ServiceAddressActivity.class);
        // The edit form opens filled from the stored record, with its building/door field holding
        // the stored detail.
        assertEquals("3号楼2单元501", ((TextView) edit.findViewById(R.id.et_stress)).getText().toString());
        type(edit, R.id.et_stress, "6号楼601");
        tapFor(edit, R.id.tv_save_address, "修改成功");
        // After saving, the row's address ends with the new detail, the table still has one
        // record, and the edit keeps isDefault at 1.
        assertTrue(AppRun.waitFor(() -> rowText(manage, 0, R.id.tv_address).endsWith("6号楼601"), 5000));
        assertEquals(1, store.table("addresses").size());
        assertEquals("still the default", 1, addressOf("王小明").get("isDefault").getAsInt());
    }

    @Test
    public void deleteFromTheListAndFromTheEditScreen() {
        addSecond();
        AddressManageActivity manage = addresses();
        assertEquals(2, rows(manage));
        // Swiping the second row and tapping its menu item deletes that address from both the list
        // and the store.
        swipeAndTapMenu(manage, 1);
        assertTrue(AppRun.waitFor(() -> rows(manage) == 1, 5000));
        assertNull(addressOf("李四"));

        row(manage, 0).findViewById(R.id.tv_edit).performClick();
        ServiceAddressActivity edit = AppRun.next(ServiceAddressActivity.class);
        // The edit screen's title action deletes the remaining address. The list then shows its
        // empty layout and the table is empty.
        titleAction(edit, R.id.title);
        assertTrue(AppRun.waitFor(edit::isFinishing, 5000));
        View empty = manage.findViewById(R.id.ll_empty);
        assertTrue(AppRun.waitFor(() -> empty.getVisibility() == View.VISIBLE, 5000));
        assertTrue(store.table("addresses").isEmpty());
    }

    @Test
    public void setAndUnsetTheDefault() {
        addSecond();
        AddressManageActivity manage = addresses();
        // Row order is not fixed, so the test finds which position holds the second address and
        // uses 1 - second for the other row.
        int second = "李四".equals(rowText(manage, 0, R.id.tv_name)) ? 0 : 1;
        row(manage, second).findViewById(R.id.tv_default).performClick();
        assertTrue(AppRun.waitFor(() -> "默认地址".equals(rowText(manage, second, R.id.tv_default)), 5000));
        assertEquals("设为默认", rowText(manage, 1 - second, R.id.tv_default));

        // Tapping the label of the current default again unsets it. An isDefault sum of 0 means no
        // record is left as the default.
        row(manage, second).findViewById(R.id.tv_default).performClick();
        assertTrue(AppRun.waitFor(() -> "设为默认".equals(rowText(manage, second, R.id.tv_default)), 5000));
        assertEquals(0, store.table("addresses").stream().mapToInt(a -> a.get("isDefault").getAsInt()).sum());
    }

    /** Setting the default clears the list for its reload (here failing): the old rows go, so none is left to tap. */
    @Test
    public void noOldRowIsLeftWhileTheListReloads() {
        AddressManageActivity manage = addresses();
        // Clearing toasts first means the wait below matches only a toast raised after the tap.
        // Going offline after the tap lets the reload fail.
        ShadowToast.reset();
        row(manage, 0).findViewById(R.id.tv_default).performClick();
        AppRun.offline();
        assertTrue(AppRun.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        AppRun.settle(300);
        // getChildCount counts laid-out row views, so 0 means no row view remains that could be
        // tapped.
        assertEquals(0, ((RecyclerView) manage.findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void pickAnAddressForADoorPickup() {
        addSecond();
        myTab(main()).findViewById(R.id.tv_recy).performClick();
        DoorRecyActivity door = AppRun.next(DoorRecyActivity.class);
        TextView name = door.findViewById(R.id.tv_name);
        // The door-pickup screen fills its name field with the default address first.
        assertTrue("the default address shows first", AppRun.waitFor(() -> "王小明".contentEquals(name.getText()), 5000));
        door.findViewById(R.id.ll_address).performClick();
        Intent toList = nextIntent();
        // Built from the door screen's intent, the list is in pick mode. Tapping a row finishes it
        // with RESULT_OK and the chosen address, which the door screen then shows by name and
        // phone.
        AddressManageActivity pick = Robolectric.buildActivity(AddressManageActivity.class, toList).setup().get();
        idleNet();
        int second = "李四".equals(rowText(pick, 0, R.id.tv_name)) ? 0 : 1;
        row(pick, second).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(door).receiveResult(toList, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("李四", name.getText().toString());
        assertEquals("13900000002", ((TextView) door.findViewById(R.id.tv_tell)).getText().toString());
    }
}
