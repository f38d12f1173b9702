package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.selvenor.util.AppSharePreferenceMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Clock;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Test helper: the backend replacement, the location setting, waiting for answers, started screens, PNGs. */
public final class AppRun {

    private AppRun() {
    }

    /**
     * Starts the backend replacement afresh (its seed state) and puts the location stand-in in one of its cities.
     * Also forgets the broadcast receivers of earlier tests' screens (the support LocalBroadcastManager is a
     * static singleton that outlives a Robolectric test).
     */
    public static Backend backend() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        waitFor(() -> true, 0);
        System.setProperty("location.latitude", "39.9170");
        System.setProperty("location.longitude", "116.4180");
        System.setProperty("location.city", "北京市");
        System.setProperty("location.citycode", "010");
        System.setProperty("location.address", "北京市东城区示例路1号");
        try {
            Backend.stop();
            return Backend.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The seeded user (mobile 13900000001, password 123456) signed in, stored as LoginActivity stores it. */
    public static JsonObject signIn() {
        JsonObject user = Backend.running().store().find("users", "mobile", "13900000001");
        Context context = RuntimeEnvironment.getApplication();
        AppSharePreferenceMgr.put(context, "is_Login", true);
        AppSharePreferenceMgr.put(context, "user_id", user.get("userId").getAsString());
        AppSharePreferenceMgr.put(context, "user_name", user.get("nickName").getAsString());
        AppSharePreferenceMgr.put(context, "user_tell", user.get("mobile").getAsString());
        AppSharePreferenceMgr.put(context, "token", user.get("token").getAsString());
        return user;
    }

    /**
     * Runs the main looper until the condition holds or ms (real time) have passed. The looper's clock, which
     * the app reads as System.currentTimeMillis(), is kept up with real time (the backend's clock), and goes on
     * by 10 ms at least each round.
     */
    public static boolean waitFor(BooleanSupplier condition, long ms) {
        long deadline = Clock.systemUTC().millis() + ms;
        while (true) {
            long behind = Clock.systemUTC().millis() - System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(10, behind)));
            if (condition.getAsBoolean()) {
                return true;
            }
            if (Clock.systemUTC().millis() > deadline) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /**
     * Waits until none of the app's requests is queued or running, so that none answers after its test: Robolectric
     * runs the main looper in the next test's set-up before that test's application exists. False if some still run.
     */
    public static boolean awaitRequests() {
        return waitFor(() -> OkGo.getOkHttpClient().dispatcher().runningCallsCount()
                + OkGo.getOkHttpClient().dispatcher().queuedCallsCount() == 0, 10000);
    }

    /** Lets the app's requests come back for about ms milliseconds. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Takes the network away: the app's requests go to a loopback port where nothing listens, and fail. */
    public static void offline() {
        System.setProperty(Backend.REDIRECT_PROPERTY, "127.0.0.1:1");
    }

    /** Gives the network back: the app's requests reach the backend replacement again. */
    public static void online() {
        System.setProperty(Backend.REDIRECT_PROPERTY, "127.0.0.1:" + Backend.running().port());
    }

    /**
     * Drags a SmartRefreshLayout's content down from its top (down: a refresh) or up from its bottom (a load
     * more), far enough for the layout to act on the release.
     */
    public static void pull(View layout, boolean down) {
        float x = layout.getWidth() / 2f, y = down ? 5 : layout.getHeight() - 5, sign = down ? 1 : -1;
        long t = SystemClock.uptimeMillis();
        for (float[] step : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 30},
                {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent e = MotionEvent.obtain(t, t, (int) step[0], x, y + sign * step[1], 0);
            layout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /**
     * A load more with the network away, which must end and fail, then one back online (the caller checks what it
     * brought).
     */
    public static void loadMoreFailsThenAgain(ViewGroup refreshLayout) {
        View footer = refreshLayout.getChildAt(refreshLayout.getChildCount() - 1);
        offline();
        pullUpAtTheEnd(refreshLayout);
        assertTrue("a failed load more ends", waitFor(() -> footer.getVisibility() == View.GONE
                && OkGo.getOkHttpClient().dispatcher().runningCallsCount() == 0, 5000));
        settle(0);
        online();
        pullUpAtTheEnd(refreshLayout);
    }

    /**
     * Lays the refresh layout out, scrolls its content and every view in it to the end (the stand-in loads more only
     * when none can scroll further down, and Robolectric's CJK lines overflow some text views), and pulls up.
     */
    private static void pullUpAtTheEnd(ViewGroup refreshLayout) {
        refreshLayout.requestLayout();
        settle(100);
        scrollToEnd(refreshLayout.getChildAt(1));
        pull(refreshLayout, false);
    }

    private static void scrollToEnd(View v) {
        for (int n = 0; n < 500 && v.canScrollVertically(1); n++) {
            v.scrollBy(0, 20);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            scrollToEnd(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The next screen the app started: checks its class and starts it with its intent. */
    public static <T extends Activity> T next(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The image of the guide's last page (the FragmentPagerAdapter's fragment for page 5), shown first. */
    public static View lastGuidePage(android.support.v4.app.FragmentActivity guide) {
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp);
        pager.setCurrentItem(5, false);
        settle(100);
        android.support.v4.app.Fragment page = guide.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp + ":5");
        return page.getView().findViewById(R.id.iv);
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
