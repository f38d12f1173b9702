/*
 * Robolectric tests that drive MainActivity's home map after setUp prepares the backend through
 * AppRun and signs a user in, then check station markers, the points total, the saved city and
 * location, station search, navigation and the station detail. Markers are located by walking the
 * map view's tree with find, so most tests first wait for a known marker before acting. Each test
 * builds its own MainActivity through start, and tearDown calls AppRun.awaitRequests after every
 * test.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.RecyDetailActivity;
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

/** C1-C3, C6: the home map (location, open cities, station markers, my points), station search, navigation, station detail. */
@RunWith(RobolectricTestRunner.class)
public class RecyclingMapTest {

    /**
     * Set by start; each test calls start before touching it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The backend is prepared before sign-in, and both run before any activity is built.
        AppRun.backend();
        AppRun.signIn();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    private void start() {
        // setup() takes the activity through its creation lifecycle, so its views exist when get()
        // returns it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The map stand-in's view of the station's marker, or null. */
    private View marker(String title) {
        // Searches down from the map view; a view matches only when its tag is a Marker and its
        // text equals the title, so every Marker-tagged view is cast to TextView.
        return find(main.findViewById(R.id.map), v -> v.getTag() instanceof Marker && title.equals(((TextView) v).getText().toString()));
    }

    /**
     * Depth-first, pre-order search: the view itself is tested before its children, and children
     * are tried in index order, so the first match in that order wins; leaves that are not
     * ViewGroups end the recursion, and null means nothing in the tree matched.
     */
    static View find(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void waitForStations() {
        // The east station's marker serves as the sign that the station list has been drawn; later
        // steps act only after it appears.
        assertTrue("station markers", AppRun.waitFor(() -> marker("东城社区回收站") != null, 10000));
    }

    @Test
    public void homeMapLocatesInAnOpenCityAndShowsStationsAndMyPoints() {
        start();
        TextView total = main.findViewById(R.id.tv_total);
        waitForStations();
        assertNotNull(marker("西城社区回收站"));
        // The total is awaited rather than read once, since its text may change after the markers
        // appear.
        assertTrue(AppRun.waitFor(() -> "300分".equals(total.getText().toString()), 5000));
        // Preferences are read with an empty default, so a missing key fails the comparison
        // instead of matching.
        assertEquals("1", AppSharePreferenceMgr.get(main, "city_id", ""));
        assertEquals("39.917", AppSharePreferenceMgr.get(main, "latitude", ""));
    }

    @Test
    public void aCityThatIsNotOpenGetsNoStations() {
        // Sets the city the test location reports to one that is not open, so the map should get
        // no station markers.
        System.setProperty("location.city", "广州市");
        start();
        // Nothing can be awaited when the point is that markers never come, so a fixed interval
        // passes instead.
        AppRun.settle(3000);
        assertNull(marker("东城社区回收站"));
        assertEquals("the first open city is kept", "1", AppSharePreferenceMgr.get(main, "city_id", ""));
        // With no station near, the navigation action shows a toast instead of the picker.
        main.findViewById(R.id.tv_path).performClick();
        assertEquals("附近没有服务站", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchAStationAndOpenItsDetail() {
        start();
        waitForStations();
        main.findViewById(R.id.tv_search).performClick();
        EditText search = main.findViewById(R.id.et_search);
        // An empty query is refused with a toast before any search runs.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
        search.setText("西城");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A matching search replaces the markers: the east station's marker goes while the west
        // one stays.
        assertTrue(AppRun.waitFor(() -> marker("东城社区回收站") == null && marker("西城社区回收站") != null, 5000));
        RecyclerView list = main.findViewById(R.id.rv_search);
        View row = find(list, v -> v instanceof TextView && "西城社区回收站".equals(((TextView) v).getText().toString()));
        assertNotNull(row);
        // The row is clicked through the list's first child; the find above only proved the
        // matching name is listed.
        list.getChildAt(0).performClick();
        RecyDetailActivity detail = AppRun.next(RecyDetailActivity.class);
        TextView address = detail.findViewById(R.id.tv_location);
        assertTrue(AppRun.waitFor(() -> "北京市西城区示例街8号".equals(address.getText().toString()), 5000));
    }

    @Test
    public void aSearchThatFindsNoStationSaysSo() {
        start();
        waitForStations();
        main.findViewById(R.id.tv_search).performClick();
        EditText search = main.findViewById(R.id.et_search);
        search.setText("火星");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The toast follows the search reply, so it is awaited; the settle afterwards gives the
        // map time to drop markers before the east one is checked.
        assertTrue(AppRun.waitFor(() -> "附近没有服务站".equals(ShadowToast.getTextOfLatestToast()), 5000));
        AppRun.settle(600);
        assertNull(marker("东城社区回收站"));
    }

    @Test
    public void navigatingToAStationWithoutTheMapAppAsksToInstallIt() {
        start();
        waitForStations();
        main.findViewById(R.id.tv_path).performClick();
        // The dialog is known only as the latest one shown, so its root view is reached through
        // its confirm button.
        View picker = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).getRootView();
        ListView options = (ListView) find(picker, v -> v instanceof ListView);
        assertEquals(3, options.getCount());
        // Confirming with no map app installed shows the toast and starts a market intent for that
        // app's package.
        picker.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.autonavi.minimap", market.getDataString());
    }

    @Test
    public void aMarkerOpensTheStationDetailWithItsBins() {
        start();
        waitForStations();
        marker("东城社区回收站").performClick();
        // The info window is the map view's second child, and its first child is the area that
        // opens the detail.
        ViewGroup infoBox = (ViewGroup) ((ViewGroup) main.findViewById(R.id.map)).getChildAt(1);
        assertNotNull(find(infoBox, v -> v instanceof TextView && "东城社区回收站".equals(((TextView) v).getText().toString())));
        infoBox.getChildAt(0).performClick();
        RecyDetailActivity detail = AppRun.next(RecyDetailActivity.class);
        TextView type = detail.findViewById(R.id.tv_type);
        TextView level = detail.findViewById(R.id.tv_kg);
        assertTrue(AppRun.waitFor(() -> "可回收物".equals(type.getText().toString()), 5000));
        assertEquals("50.0%", level.getText().toString());
        assertEquals("13900000010", ((TextView) detail.findViewById(R.id.tv_tell)).getText().toString());
        View prices = detail.findViewById(R.id.flv);
        assertNotNull(find(prices, v -> v instanceof TextView && "20积分/kg".equals(((TextView) v).getText().toString())));

        // Left from the first bin is refused; two steps right reach the third bin (8.0% full), and
        // one more is refused as the last, so this station has three bins.
        detail.findViewById(R.id.iv_left).performClick();
        assertEquals("已经是第一个垃圾桶了", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_right).performClick();
        detail.findViewById(R.id.iv_right).performClick();
        assertEquals("有害垃圾", type.getText().toString());
        assertEquals("8.0%", level.getText().toString());
        detail.findViewById(R.id.iv_right).performClick();
        assertEquals("已经是最后一个垃圾桶了", ShadowToast.getTextOfLatestToast());
        // Reaching either end only shows a toast; the detail stays open.
        assertFalse(detail.isFinishing());
    }
}
