/*
 * Part of the replacement of the app's backend API: the Login controller. GetSmsCode stands in for the SMS
 * gateway too: the code goes to the server's stdout ("SMS to <mobile>: code <code>").
 */
package backend;

import static backend.Backend.ok;

final class LoginApi {

    private LoginApi() {
    }

    static void register(Backend b) {
        b.route("Login/GetSmsCode", r -> {
            r.store.sendSms(mobile(r));
            return ok(null, "验证码已发送");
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
}
