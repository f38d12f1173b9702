/*
 * Robolectric tests of logging in, registering, resetting a password and logging out, run through
 * the real screens against the test backend. The static helpers here are also imported by the
 * other Account tests. A test usually builds MainActivity, switches to the My tab, taps through to
 * a screen, types into its fields and waits for the toast a tap should raise. It then checks the
 * stored preferences and the backend records. The WeChat path takes its platform profile from the
 * umeng.* system properties the tests set, and tearDown clears them again.
 */
package com.jalbetia.intelligentarbagecollection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jalbetia.intelligentarbagecollection.activity.ForgetPwdActivity;
import com.jalbetia.intelligentarbagecollection.activity.LoginActivity;
import com.jalbetia.intelligentarbagecollection.activity.MainActivity;
import com.jalbetia.intelligentarbagecollection.activity.RegistedActivity;
import com.jalbetia.intelligentarbagecollection.activity.SettingActivity;
import com.jalbetia.intelligentarbagecollection.fragment.MyFragment;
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

import backend.Backend;

/** J6-J11, J13: logging in (password, SMS code, WeChat then binding a mobile), registering, resetting, logging out. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginTest {

    /**
     * The seeded account's mobile. Its password is 123456, and logging in with it stores user_id
     * 1.
     */
    static final String SEEDED = "13900000001";

    @Before
    public void setUp() {
        // Only the backend is set up here. A test that needs a signed-in user calls AppRun.signIn
        // itself.
        AppRun.backend();
    }

    @After
    public void tearDown() {
        // Waits until outstanding requests are done, then clears every umeng.* property, so a
        // later WeChat tap sees only what that test sets.
        AppRun.awaitRequests();
        System.clearProperty("umeng.openid");
        System.clearProperty("umeng.name");
        System.clearProperty("umeng.iconurl");
        System.clearProperty("umeng.accesstoken");
    }

    // ---- helpers shared by the Account tests

    /** MainActivity showing its My tab; answers the tab's view. */
    static View myTab(MainActivity main) {
        ((RadioButton) main.findViewById(R.id.rbtn4)).setChecked(true);
        // Checking rbtn4 switches to the My tab. get() throws if no MyFragment is attached, and
        // the wait fails the test if its view does not appear within 5000 ms.
        Fragment my = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyFragment).findFirst().get();
        assertTrue(AppRun.waitFor(() -> my.getView() != null, 5000));
        return my.getView();
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before myTab looks for them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for a toast with that text. */
    static void tapFor(Activity a, int id, String toast) {
        // Resetting first stops an earlier toast with the same text from satisfying the wait. The
        // wait allows 10000 ms, and its failure message shows the latest toast seen.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        assertTrue("toast " + toast + ", got " + ShadowToast.getTextOfLatestToast(),
                AppRun.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Taps the screen's "get code" button and answers the code the SMS gateway sent. */
    static String getCode(Activity a, String mobile) {
        tapFor(a, R.id.tv_code, "验证码已发送");
        // The code button must be disabled right after a successful send. The code itself is read
        // back from the running backend for that mobile.
        assertFalse("the button waits out its count", a.findViewById(R.id.tv_code).isEnabled());
        return Backend.running().smsCode(mobile);
    }

    static Object pref(String key) {
        // Uses "" as the default, so an absent key compares equal to "". Because the default is a
        // String, get turns any stored non-String into its text.
        return AppSharePreferenceMgr.get(RuntimeEnvironment.getApplication(), key, "");
    }

    static boolean shows(View root, int id, String text) {
        TextView tv = root.findViewById(id);
        // Polls for up to 10000 ms and returns false instead of failing, so callers wrap it in
        // assertTrue.
        return AppRun.waitFor(() -> text.contentEquals(tv.getText()), 10000);
    }

    private LoginActivity openLogin(View my) {
        // On the My tab while logged out, tapping the name opens LoginActivity.
        my.findViewById(R.id.tv_name).performClick();
        return AppRun.next(LoginActivity.class);
    }

    // ---- jobs

    @Test
    public void passwordLoginFillsTheMyTab() {
        MainActivity main = main();
        View my = myTab(main);
        LoginActivity login = openLogin(my);
        type(login, R.id.et_account, SEEDED);
        type(login, R.id.et_pwd, "123456");
        tapFor(login, R.id.tv_login, "登录成功");

        // A successful login finishes the login screen and starts MainActivity. The tab built
        // earlier must then show the user.
        assertTrue(login.isFinishing());
        AppRun.next(MainActivity.class);
        // login_success is sent before user_id/token are stored: the tab must still load the user.
        assertTrue(shows(my, R.id.tv_name, "跑腿员小王"));
        assertEquals(SEEDED, pref("account"));
        // The stored token must equal the token on the backend record for the seeded mobile.
        assertEquals(Backend.running().store().find("users", "mobile", SEEDED).get("token").getAsString(), pref("token"));
    }

    @Test
    public void quickLoginWithAnSmsCode() {
        View my = myTab(main());
        LoginActivity login = openLogin(my);
        // tv_quick switches the form to SMS-code login, which reads et_tell and et_code instead of
        // the account and password fields.
        login.findViewById(R.id.tv_quick).performClick();
        type(login, R.id.et_tell, SEEDED);
        type(login, R.id.et_code, getCode(login, SEEDED));
        tapFor(login, R.id.tv_login, "登录成功");
        assertTrue(shows(my, R.id.tv_name, "跑腿员小王"));
        assertEquals("1", pref("user_id"));
    }

    /** Also: a sign-in whose request fails lets go of the screen; the platform's access token goes with the id. */
    @Test
    public void weChatLoginThenBindingAMobile() {
        System.setProperty("umeng.openid", "wx-openid-1");
        System.setProperty("umeng.name", "微信用户");
        System.setProperty("umeng.iconurl", "http://127.0.0.1/files/green.png");
        System.setProperty("umeng.accesstoken", "wx-token-1");
        View my = myTab(main());
        LoginActivity login = openLogin(my);
        // The first WeChat tap runs offline and must fail with the network toast, leaving no
        // ProgressDialog showing. Back online, a second tap finishes the login screen and opens
        // RegistedActivity, whose button shows the bind label.
        AppRun.offline();
        tapFor(login, R.id.iv_weixin, "网络请求失败，请稍后重试");
        assertTrue("the loading dialog is gone", ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        AppRun.online();
        login.findViewById(R.id.iv_weixin).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing, 10000));
        RegistedActivity bind = AppRun.next(RegistedActivity.class);
        assertEquals("绑定", ((TextView) bind.findViewById(R.id.tv_registed)).getText().toString());

        type(bind, R.id.et_tell, "13900000005");
        type(bind, R.id.et_code, getCode(bind, "13900000005"));
        type(bind, R.id.et_pwd, "abc12345");
        // Binding a fresh mobile signs the user in: the tab shows the platform name, and the
        // backend user found by uid holds that mobile and the stored user_id.
        tapFor(bind, R.id.tv_registed, "绑定成功");
        assertTrue(AppRun.waitFor(bind::isFinishing, 10000));
        AppRun.next(MainActivity.class);
        assertTrue(shows(my, R.id.tv_name, "微信用户"));
        assertEquals("13900000005", pref("user_tell"));
        JsonObject user = Backend.running().store().find("users", "uid", "wx-openid-1");
        assertEquals("13900000005", user.get("mobile").getAsString());
        assertEquals(user.get("userId").getAsString(), pref("user_id"));
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        LoginActivity login = openLogin(myTab(main()));
        login.findViewById(R.id.tv_regist).performClick();
        RegistedActivity reg = AppRun.next(RegistedActivity.class);
        type(reg, R.id.et_tell, "13900000009");
        type(reg, R.id.et_code, getCode(reg, "13900000009"));
        type(reg, R.id.et_pwd, "secret99");
        tapFor(reg, R.id.tv_registed, "注册成功");
        assertTrue(reg.isFinishing());
        // Registering finishes its screen but leaves user_id empty. The new mobile and password
        // then log in on the same login screen.
        assertEquals("registering signs nobody in", "", pref("user_id"));

        type(login, R.id.et_account, "13900000009");
        type(login, R.id.et_pwd, "secret99");
        tapFor(login, R.id.tv_login, "登录成功");
    }

    @Test
    public void resetThePasswordThenLogInWithIt() {
        LoginActivity login = openLogin(myTab(main()));
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = AppRun.next(ForgetPwdActivity.class);
        type(forget, R.id.et_tell, SEEDED);
        type(forget, R.id.et_code, getCode(forget, SEEDED));
        type(forget, R.id.et_pwd, "newpass1");
        tapFor(forget, R.id.tv_sure, "密码修改成功");
        assertTrue(forget.isFinishing());

        type(login, R.id.et_account, SEEDED);
        type(login, R.id.et_pwd, "123456");
        // After the reset, the old password 123456 is refused and the new one is accepted.
        tapFor(login, R.id.tv_login, "密码错误");
        type(login, R.id.et_pwd, "newpass1");
        tapFor(login, R.id.tv_login, "登录成功");
    }

    @Test
    public void logOutFromTheSettings() {
        // Signs in before MainActivity is built, so the My tab loads the seeded user.
        AppRun.signIn();
        MainActivity main = main();
        View my = myTab(main);
        assertTrue(shows(my, R.id.tv_name, "跑腿员小王"));
        my.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = AppRun.next(SettingActivity.class);
        setting.findViewById(R.id.tv_exit).performClick();
        // Exit opens a confirm popup, and its confirm button is reached through the application's
        // latest PopupWindow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_comfirm).performClick();

        // Logging out finishes settings, opens LoginActivity, puts the logged-out label on the tab
        // and stores is_Login false. A tap on the collect entry afterwards opens login again.
        assertTrue(setting.isFinishing());
        AppRun.next(LoginActivity.class);
        assertTrue(shows(my, R.id.tv_name, "未登录"));
        assertEquals(false, AppSharePreferenceMgr.get(main, "is_Login", false));
        my.findViewById(R.id.tv_collect).performClick();
        AppRun.next(LoginActivity.class);
    }

    // ---- rules and error paths

    @Test
    public void loginRefusesAWrongPasswordAndAnUnregisteredMobile() {
        LoginActivity login = openLogin(myTab(main()));
        type(login, R.id.et_account, SEEDED);
        type(login, R.id.et_pwd, "wrong1");
        tapFor(login, R.id.tv_login, "密码错误");
        type(login, R.id.et_account, "13900000077");
        tapFor(login, R.id.tv_login, "该手机号未注册");
        // Neither refused login finishes the screen, stores a user_id or starts another activity.
        assertFalse(login.isFinishing());
        assertEquals("", pref("user_id"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theScreensCheckTheirFieldsBeforeAsking() {
        LoginActivity login = openLogin(myTab(main()));
        // Each tap raises the toast for the first field still wrong: an empty account, then a
        // 7-digit account that is not a valid mobile, then a missing password.
        tapFor(login, R.id.tv_login, "请输入账号");
        type(login, R.id.et_account, "1390000");
        tapFor(login, R.id.tv_login, "请输入正确的手机号码");
        type(login, R.id.et_account, SEEDED);
        tapFor(login, R.id.tv_login, "请输入密码");

        login.findViewById(R.id.tv_quick).performClick();
        type(login, R.id.et_tell, SEEDED);
        // In quick mode, logging in before any code has been requested is refused.
        tapFor(login, R.id.tv_login, "请先获取验证码");

        login.findViewById(R.id.tv_regist).performClick();
        RegistedActivity reg = AppRun.next(RegistedActivity.class);
        tapFor(reg, R.id.tv_registed, "请输入11位手机号码");
        type(reg, R.id.et_tell, "13900000009");
        type(reg, R.id.et_code, getCode(reg, "13900000009"));
        type(reg, R.id.et_pwd, "12345");
        // A 5-character password is below the 6 to 20 range, so registration is refused and the
        // store has no user with that mobile.
        tapFor(reg, R.id.tv_registed, "请设置6-20位数字、字母或符号的密码");
        assertNull("nothing registered", Backend.running().store().find("users", "mobile", "13900000009"));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndARightOneServesOnce() {
        LoginActivity login = openLogin(myTab(main()));
        login.findViewById(R.id.tv_quick).performClick();
        type(login, R.id.et_tell, SEEDED);
        String code = getCode(login, SEEDED);
        // Types whichever of 000000 and 111111 differs from the real code, so the wrong-code case
        // holds for any code sent.
        type(login, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        tapFor(login, R.id.tv_login, "验证码错误");
        type(login, R.id.et_code, code);
        tapFor(login, R.id.tv_login, "登录成功");
        // After the successful login the backend has no code for the mobile any more, so a code
        // serves only once.
        assertNull("used up", Backend.running().smsCode(SEEDED));
    }

    @Test
    public void aTakenMobileCanNeitherRegisterNorBeBound() {
        LoginActivity login = openLogin(myTab(main()));
        login.findViewById(R.id.tv_regist).performClick();
        RegistedActivity reg = AppRun.next(RegistedActivity.class);
        type(reg, R.id.et_tell, SEEDED);
        type(reg, R.id.et_code, getCode(reg, SEEDED));
        type(reg, R.id.et_pwd, "abc12345");
        tapFor(reg, R.id.tv_registed, "该手机号已注册");
        // Registering the seeded mobile is refused and the screen stays open.
        assertFalse(reg.isFinishing());

        System.setProperty("umeng.openid", "wx-openid-2");
        System.setProperty("umeng.accesstoken", "wx-token-2");
        // A second WeChat identity reaches the bind screen. Binding it to the seeded mobile is
        // refused and user_tell stays empty, yet the backend already holds a user with that uid.
        login.findViewById(R.id.iv_weixin).performClick();
        assertTrue(AppRun.waitFor(login::isFinishing, 10000));
        RegistedActivity bind = AppRun.next(RegistedActivity.class);
        type(bind, R.id.et_tell, SEEDED);
        type(bind, R.id.et_code, getCode(bind, SEEDED));
        type(bind, R.id.et_pwd, "abc12345");
        tapFor(bind, R.id.tv_registed, "该手机号已绑定其他账号");
        assertEquals("", pref("user_tell"));
        assertNotNull(Backend.running().store().find("users", "uid", "wx-openid-2"));
    }
}
