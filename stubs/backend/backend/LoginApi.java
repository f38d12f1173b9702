/*
 * Part of the replacement of the app's backend API: the Login controller (sign-in with password, SMS code or a
 * third-party id, registration, password reset). GetSmsCode stands in for the SMS gateway too: the code goes to
 * the server's stdout ("SMS to <mobile>: code <code>"). Passwords arrive and are kept as the app's MD5.
 */
package backend;

import com.google.gson.JsonObject;

import static backend.Backend.ok;

final class LoginApi {

    private LoginApi() {
    }

    static void register(Backend b) {
        b.route("Login/GetSmsCode", r -> {
            r.store.sendSms(mobile(r));
            return ok(null, "验证码已发送");
        });
        b.route("Login/UserLogin", r -> {
            JsonObject u = registered(r, r.need("userName", "请输入账号"));
            if (!r.need("userPwd", "请输入密码").equalsIgnoreCase(Store.s(u, "password"))) {
                throw new Req.Fail("密码错误");
            }
            return ok(Store.publicUser(u), "登录成功");
        });
        b.route("Login/MobileLogin", r -> {
            String mobile = mobile(r);
            JsonObject u = registered(r, mobile);
            r.store.useSms(mobile, r.p("smsCode"));
            return ok(Store.publicUser(u), "登录成功");
        });
        // type 1 WeChat: the account of that third-party id, made on its first sign-in (no mobile yet). The real
        // server checks the access token with the platform; this one can only refuse a sign-in without one.
        b.route("Login/ThirdLogin", r -> {
            String uid = r.need("uid", "授权失败");
            r.need("access_token", "授权失败");
            JsonObject u = r.store.find("users", "uid", uid);
            if (u == null) {
                u = r.store.addUser("", "", uid, r.p("nickName"), r.p("userHead"));
            }
            return ok(Store.publicUser(u), "登录成功");
        });
        b.route("Login/UserRegister", r -> {
            String mobile = mobile(r);
            if (r.store.find("users", "mobile", mobile) != null) {
                throw new Req.Fail("该手机号已注册");
            }
            String password = r.need("password", "请设置密码");
            r.store.useSms(mobile, r.p("smsCode"));
            r.store.addUser(mobile, password, "", "", "");
            return ok(null, "注册成功");
        });
        b.route("Login/ForgetPassword", r -> {
            String mobile = mobile(r);
            JsonObject u = registered(r, mobile);
            String password = r.need("newPassword", "请输入新密码");
            r.store.useSms(mobile, r.p("smsCode"));
            u.addProperty("password", password);
            return ok(null, "密码修改成功");
        });
    }

    /** The mobile parameter, checked: 11 digits starting with 1. */
    static String mobile(Req r) {
        String mobile = r.need("mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) {
            throw new Req.Fail("请输入正确的手机号");
        }
        return mobile;
    }

    /** The user of that mobile (or user name); else the app is told it isn't registered. */
    private static JsonObject registered(Req r, String account) {
        JsonObject u = r.store.find("users", "mobile", account);
        if (u == null) {
            u = r.store.find("users", "userName", account);
        }
        if (u == null) {
            throw new Req.Fail("该手机号未注册");
        }
        return u;
    }
}
