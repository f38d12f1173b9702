/*
 * Runs the app from its splash activity under Robolectric and checks both start paths: a first run
 * goes through the guide to MainActivity, and a run with is_first already stored goes straight to
 * MainActivity. Each test calls AppRun.backend() first and AppRun.awaitRequests() afterwards.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalbetia.intelligentarbagecollection.activity.GuideActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.WelComeActivity;
import com.selvenor.util.AppSharePreferenceMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J1-J3: the splash, the guide on a first run, then MainActivity with its tabs filled from the backend. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        AppRun.backend();
    }

    @After
    public void tearDown() {
        AppRun.awaitRequests();
    }

    @Test
    public void firstRunGoesThroughTheGuideToTheFilledTabs() {
        Robolectric.buildActivity(WelComeActivity.class).setup();
        // Moves the main looper's clock on by 3 s, so that work the splash posted with a delay of
        // up to that long runs before the next activity is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        GuideActivity guide = AppRun.next(GuideActivity.class);

        AppRun.lastGuidePage(guide).performClick();
        assertTrue(guide.isFinishing());
        MainActivity main = AppRun.next(MainActivity.class);

        TextView city = main.findViewById(R.id.tv_city);
        // The city text is filled in after a backend answer arrives, so this polls for up to 10 s
        // rather than checking once.
        assertTrue("the shop tab shows the located open city",
                AppRun.waitFor(() -> "北京市".equals(city.getText().toString()), 10000));
        // Appending "" turns whatever type was stored into a string, so it can be compared with
        // "1".
        assertEquals("1", AppSharePreferenceMgr.get(main, "city_id", "0") + "");
        assertEquals(true, AppSharePreferenceMgr.get(main, "is_first", false));
    }

    @Test
    public void laterRunsGoStraightToMain() {
        // Stores the same flag the first run sets, so the launcher skips the guide.
        AppSharePreferenceMgr.put(RuntimeEnvironment.getApplication(), "is_first", true);
        Robolectric.buildActivity(WelComeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        AppRun.next(MainActivity.class);
    }
}
