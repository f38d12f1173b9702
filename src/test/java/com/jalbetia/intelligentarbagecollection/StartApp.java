package com.jalbetia.intelligentarbagecollection;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.jalbetia.intelligentarbagecollection.activity.GuideActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.WelComeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the backend replacement and the app from its launcher under
 * Robolectric, lets it go on from the splash through the guide to MainActivity and its four tabs, writes a
 * PNG of each screen to target/screens/ and prints their paths. Not part of `mvn test` (no *Test name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun.backend();
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();
        shot(welcome, "1-welcome");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        GuideActivity guide = AppRun.next(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp);
        for (int i = 0; i < 6; i++) {
            pager.setCurrentItem(i, false);
            AppRun.settle(100);
            shot(guide, "2-guide-" + (i + 1));
        }
        AppRun.lastGuidePage(guide).performClick();

        MainActivity main = AppRun.next(MainActivity.class);
        AppRun.settle(3000);
        shot(main, "3-main-home-guide");
        for (int i = 0; i < 6; i++) {
            main.findViewById(R.id.iv_guide).performClick();
        }
        shot(main, "3-main-home");
        int[] tabs = {R.id.rbtn2, R.id.rbtn3, R.id.rbtn4};
        String[] names = {"4-main-shop", "5-main-second-hand", "6-main-mine"};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) main.findViewById(tabs[i])).setChecked(true);
            AppRun.settle(2000);
            shot(main, names[i]);
        }
    }

    private static void shot(android.app.Activity activity, String name) throws Exception {
        File file = AppRun.screenshot(activity, name);
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
