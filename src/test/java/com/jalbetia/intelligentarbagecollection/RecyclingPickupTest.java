/*
 * Robolectric tests for booking a door-to-door pickup in DoorRecyActivity, reached from a
 * MainActivity tab or built directly, after setUp prepares the backend and signs a user in. The
 * helpers follow the form's steps: open finds the shown pickup button in the view pager, pickType
 * reopens the type dialog until it lists four types, pickTime confirms the time popup, and commit
 * returns the toast that a submit leaves. The booking test reads the saved order back from the
 * backend Store, while the validation test submits after each step to see each check fire in turn.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.DoorRecyActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** C7: book a door-to-door pickup (DoorRecyActivity, from the my tab and the second-hand tab). */
@RunWith(RobolectricTestRunner.class)
public class RecyclingPickupTest {

    /**
     * Set by open, or built directly in the offline test; the helpers below all act on it.
     */
    private DoorRecyActivity door;

    @Before
    public void setUp() {
        AppRun.backend();
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    /** Opens the pickup form from a tab of MainActivity. */
    private void open(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settle before switching tabs lets the home screen's first loads arrive; checking the
        // radio button then selects the tab's page.
        AppRun.settle(1500);
        ((RadioButton) main.findViewById(tab)).setChecked(true);
        AppRun.settle(500);
        // More than one page may hold a view with id tv_recy, so only a shown one is taken, which
        // is the button on the selected tab.
        View button = RecyclingMapTest.find(main.findViewById(R.id.vp),
                v -> v.getId() == R.id.tv_recy && v.isShown());
        assertNotNull(button);
        button.performClick();
        door = AppRun.next(DoorRecyActivity.class);
    }

    /** Opens the type picker (again, once the four garbage types have come back) and picks one. */
    private void pickType(int position) {
        // A one-element array lets the lambda hand the dialog root out, since a lambda can only
        // capture effectively final locals.
        View[] shown = new View[1];
        // Each attempt opens the type dialog; when its list does not yet hold four types, that
        // dialog is dismissed so the next attempt opens a fresh one.
        assertTrue("the four garbage types", AppRun.waitFor(() -> {
            door.findViewById(R.id.ll_type).performClick();
            shown[0] = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).getRootView();
            if (((ListView) RecyclingMapTest.find(shown[0], v -> v instanceof ListView)).getCount() == 4) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        }, 5000));
        View picker = shown[0];
        ListView options = (ListView) RecyclingMapTest.find(picker, v -> v instanceof ListView);
        // performItemClick needs a row view, so the adapter builds one for that position; the
        // position is passed as the id too.
        options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
        picker.findViewById(R.id.tv_confirm).performClick();
    }

    private void pickTime() {
        door.findViewById(R.id.ll_time).performClick();
        // The time picker is a popup window, not a dialog, so it is taken as the application's
        // latest popup and its confirm label is clicked.
        PopupWindow time = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclingMapTest.find(time.getContentView(), v -> v instanceof TextView && "确定".equals(((TextView) v).getText().toString())).performClick();
    }

    private String commit() {
        door.findViewById(R.id.tv_commit).performClick();
        // Returns the latest toast, so a submit that shows none returns whichever toast came
        // before.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bookAPickupAtMyDefaultAddress() {
        // The store is taken before the form runs so the order can be looked up after the submit.
        Store store = Backend.running().store();
        open(R.id.rbtn4);
        TextView name = door.findViewById(R.id.tv_name);
        assertTrue(AppRun.waitFor(() -> "王小明".equals(name.getText().toString()), 5000));
        pickType(0);
        // Three taps on add take the weight from 0 to 3, the 3.0 asserted below.
        for (int i = 0; i < 3; i++) {
            door.findViewById(R.id.iv_add).performClick();
        }
        // The assertions below expect type 2 to be saved after this choice.
        door.findViewById(R.id.tv_intention2).performClick();
        pickTime();
        ((EditText) door.findViewById(R.id.et_remark)).setText("旧纸箱，放在门口");
        door.findViewById(R.id.tv_commit).performClick();
        // The form finishes only once the submit succeeds, so finishing is awaited before the
        // toast and the stored order are checked.
        assertTrue(AppRun.waitFor(door::isFinishing, 5000));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The order is looked up by orderType 4; the type picked at position 0 is saved as
        // recyclingType 1.
        JsonObject order = store.find("orders", "orderType", "4");
        assertEquals("王小明", Store.s(order, "contacts"));
        assertEquals("1", Store.s(order, "recyclingType"));
        assertEquals(3.0, Store.d(order, "weight"), 0);
        assertEquals(2, Store.i(order, "type"));
        assertEquals("东城区示例路1号院3号楼2单元501", Store.s(order, "address"));
    }

    /** The type picker confirmed when the types failed to come picks nothing. */
    @Test
    public void typeConfirmedWithoutTheTypes() {
        // Offline before the activity is built, so the type request fails and the dialog has no
        // options.
        AppRun.offline();
        door = Robolectric.buildActivity(DoorRecyActivity.class).setup().get();
        AppRun.settle(1000);
        door.findViewById(R.id.ll_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // Confirming an empty list leaves the type label empty instead of picking anything.
        assertEquals("", ((TextView) door.findViewById(R.id.tv_recy_type)).getText().toString());
    }

    @Test
    public void theFormChecksTypeWeightTimeRemarkAndAddress() {
        // Cleared while holding the store's lock; with no address saved, the last check in the
        // test is the address one.
        synchronized (Backend.running().store()) {
            Backend.running().store().table("addresses").clear();
        }
        open(R.id.rbtn3);
        AppRun.settle(500);
        // Each commit stops at the first missing field, in the order type, weight, time, remark,
        // address.
        assertEquals("请选择回收品类", commit());
        pickType(2);
        assertEquals("有害垃圾", ((TextView) door.findViewById(R.id.tv_recy_type)).getText().toString());
        assertEquals("重量不能小于或等于0", commit());
        // The reset makes sure the toast checked next comes from the subtract tap, not the earlier
        // commit.
        ShadowToast.reset();
        door.findViewById(R.id.iv_sub).performClick();
        assertEquals("重量不能小于或等于0", ShadowToast.getTextOfLatestToast());
        // The refused decrement leaves the weight at 0, not below it.
        assertEquals("0", ((TextView) door.findViewById(R.id.tv_weight)).getText().toString());
        door.findViewById(R.id.iv_add).performClick();
        assertEquals("请选择上门时间", commit());
        pickTime();
        assertEquals("请填写备注，说明回收注意事项", commit());
        ((EditText) door.findViewById(R.id.et_remark)).setText("纸箱");
        // The counter shows the remark's character count against its 140 limit: two characters
        // give 2/140.
        assertEquals("2/140字", ((TextView) door.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("请先添加地址", commit());
        AppRun.settle(500);
        // No submit succeeded, so the form is still open.
        assertFalse(door.isFinishing());
    }
}
