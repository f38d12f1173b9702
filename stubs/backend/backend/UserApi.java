/*
 * Part of the replacement of the app's backend API: the User controller (the user's info and the My tab's
 * summary, profile, binding a mobile, addresses, collections).
 * addresses {addrId, userId, contacts, tell, provName, cityName, areaName, address, detail, longitude,
 * latitude (strings), isDefault 0/1}: at most one default per user.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.ok;
import static backend.Store.i;
import static backend.Store.s;

final class UserApi {

    private UserApi() {
    }

    static void register(Backend b) {
        b.route("User/GetUserInfo", r -> ok(Store.publicUser(r.user("id"))));
        b.route("User/GetUserIndex", UserApi::userIndex);
        b.route("User/GetUserCourierInfo", r -> {
            JsonObject c = r.store.find("couriers", "userId", s(r.user("userId"), "userId"));
            if (c == null) {
                throw new Req.Fail("您还未开通跑腿");
            }
            return ok(Store.pick(c, "courierId", "income"));
        });
        b.route("User/SaveUser", UserApi::saveUser);
        b.route("User/UserBindMobile", UserApi::bindMobile);
        b.route("User/GetUserAddressList", r -> ok(addresses(r.store, s(r.user("userId"), "userId"))));
        b.route("User/GetUserDefaultAddress", r -> {
            for (JsonObject a : addresses(r.store, s(r.user("userId"), "userId"))) {
                if (i(a, "isDefault") == 1) {
                    return ok(a);
                }
            }
            throw new Req.Fail("请添加收货地址");
        });
        b.route("User/SaveUserAddress", UserApi::saveAddress);
        b.route("User/DelUserAddress", r -> {
            r.store.table("addresses").remove(address(r, "id"));
            return ok(null, "删除成功");
        });
        b.route("User/SetUserAddress", r -> {
            JsonObject a = address(r, "addrId");
            setDefault(r.store, a, r.i("isDefault", 0) == 1);
            return ok(null, i(a, "isDefault") == 1 ? "已设为默认地址" : "已取消默认地址");
        });
        b.route("User/AddCollect", UserApi::addCollect);
        b.route("User/GetCollectList", UserApi::collects);
        b.route("User/DelGoodsCollect", r -> {
            JsonObject c = collect(r.store, s(r.user("userId"), "userId"), r.i("productType", 0), r.p("goodsId"));
            if (c == null) {
                throw new Req.Fail("该收藏不存在");
            }
            r.store.table("collections").remove(c);
            return ok(null, "已取消收藏");
        });
    }

    /** userId, token, headImage (a URL of an uploaded file), nickName: answers the user (GetUserInfoBean). */
    private static Object saveUser(Req r) {
        JsonObject u = r.user("userId");
        String head = r.p("headImage");
        if (!head.isEmpty() && !head.startsWith("http")) {
            throw new Req.Fail("头像还在上传，请稍后再保存");
        }
        String name = r.need("nickName", "请输入昵称");
        if (!head.isEmpty()) {
            u.addProperty("headImage", head);
        }
        u.addProperty("nickName", name);
        return ok(Store.publicUser(u), "保存成功");
    }

    /** userId (an account without a mobile), mobile, password (MD5), smsCode: answers the user. */
    private static Object bindMobile(Req r) {
        JsonObject u = r.user("userId");
        String mobile = LoginApi.mobile(r);
        if (!s(u, "mobile").isEmpty()) {
            throw new Req.Fail("该账号已绑定手机号");
        }
        if (r.store.find("users", "mobile", mobile) != null) {
            throw new Req.Fail("该手机号已绑定其他账号");
        }
        String password = r.need("password", "请设置密码");
        r.store.useSms(mobile, r.p("smsCode"));
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        return ok(Store.publicUser(u), "绑定成功");
    }

    private static List<JsonObject> addresses(Store st, String userId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.table("addresses")) {
            if (s(a, "userId").equals(userId)) {
                out.add(a);
            }
        }
        return out;
    }

    /** The user's address named by that parameter. */
    private static JsonObject address(Req r, String idName) {
        JsonObject a = r.store.find("addresses", "addrId", r.p(idName));
        if (a == null || !s(a, "userId").equals(s(r.user("userId"), "userId"))) {
            throw new Req.Fail("地址不存在");
        }
        return a;
    }

    private static void setDefault(Store st, JsonObject a, boolean on) {
        if (on) {
            for (JsonObject o : addresses(st, s(a, "userId"))) {
                o.addProperty("isDefault", 0);
            }
        }
        a.addProperty("isDefault", on ? 1 : 0);
    }

    /** addrId ("" new), userId, contacts, tell, address, detail, isDefault, provName, cityName, areaName, longitude, latitude. */
    private static Object saveAddress(Req r) {
        String userId = s(r.user("userId"), "userId");
        JsonObject a = r.p("addrId").isEmpty() ? new JsonObject() : address(r, "addrId");
        String contacts = r.need("contacts", "请输入收货人姓名");
        String tell = r.need("tell", "请输入手机号");
        String place = r.need("address", "请选择地址");
        String detail = r.need("detail", "请输入楼号-门牌号");
        if (!a.has("addrId")) {
            a.addProperty("addrId", r.store.newId());
            a.addProperty("userId", userId);
            r.store.table("addresses").add(a);
        }
        a.addProperty("contacts", contacts);
        a.addProperty("tell", tell);
        a.addProperty("address", place);
        a.addProperty("detail", detail);
        for (String k : new String[]{"provName", "cityName", "areaName", "longitude", "latitude"}) {
            a.addProperty(k, r.p(k));
        }
        setDefault(r.store, a, r.i("isDefault", 0) == 1);
        return ok(null, "保存成功");
    }

    private static JsonObject collect(Store st, String userId, int type, String id) {
        for (JsonObject c : st.table("collections")) {
            if (s(c, "userId").equals(userId) && i(c, "productType") == type && s(c, "goodsId").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The collected item's record: goods (1), a service (2) or a courier (3); null when there is none. */
    private static JsonObject item(Store st, int type, String id) {
        return type == 1 ? st.find("goods", "goodsId", id) : type == 2 ? st.find("services", "serviceId", id)
                : type == 3 ? st.find("couriers", "courierId", id) : null;
    }

    /** userId, token, productType 1 goods/2 service/3 courier, goodsId (the item's id). */
    private static Object addCollect(Req r) {
        String userId = s(r.user("userId"), "userId");
        int type = r.i("productType", 0);
        String id = r.p("goodsId");
        if (item(r.store, type, id) == null) {
            throw new Req.Fail("收藏的内容不存在");
        }
        if (collect(r.store, userId, type, id) != null) {
            throw new Req.Fail("您已收藏过了");
        }
        JsonObject c = new JsonObject();
        c.addProperty("userId", userId);
        c.addProperty("productType", type);
        c.addProperty("goodsId", id);
        c.addProperty("createTime", Store.now());
        r.store.table("collections").add(0, c);
        return ok(null, "收藏成功");
    }

    /** userId, pageIndex, pageSize: the user's collections, newest first (GetCollectListBean). */
    private static Object collects(Req r) {
        String userId = s(r.user("userId"), "userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("collections")) {
            JsonObject item = s(c, "userId").equals(userId) ? item(r.store, i(c, "productType"), s(c, "goodsId")) : null;
            if (item != null) {
                int type = i(c, "productType");
                JsonObject o = Store.pick(c, "goodsId", "productType");
                o.addProperty("name", s(item, type == 3 ? "realName" : "name"));
                o.addProperty("imagePath", s(item, "imagePath"));
                o.addProperty("price", Store.d(item, type == 1 ? "salePrice" : type == 2 ? "price" : "fee"));
                out.add(o);
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** id: counts and flags of the My tab (GetUserIndexBean). courier is never null (the tab reads its stationId). */
    private static Object userIndex(Req r) {
        JsonObject u = r.user("id");
        Store st = r.store;
        String userId = s(u, "userId");
        JsonObject courier = st.find("couriers", "userId", userId);
        int[] tabs = new int[4];
        for (JsonObject o : st.table("orders")) {
            if (s(o, "userId").equals(userId)) {
                tabs[Store.orderTab(o)]++;
            }
        }
        int hasMsg = 0, express = 0, afterSales = 0;
        for (JsonObject m : st.table("messages")) {
            hasMsg |= s(m, "createTime").compareTo(s(u, "readTime")) > 0 ? 1 : 0;
        }
        for (JsonObject o : st.table("orders")) {
            int state = i(o, "state");
            express += courier != null && s(o, "courierId").equals(s(courier, "courierId")) && (state == 2 || state == 3) ? 1 : 0;
        }
        for (JsonObject a : st.table("afterSales")) {
            afterSales += s(a, "userId").equals(userId) && i(a, "state") < 2 ? 1 : 0;
        }
        JsonObject d = new JsonObject();
        d.add("myUser", Store.publicUser(u));
        d.addProperty("hasMsg", hasMsg);
        d.addProperty("dustbinCount", count(st.table("recyclings"), userId, true));
        d.addProperty("secondhandCount", count(st.table("secondhand"), userId, false));
        d.addProperty("collectCount", count(st.table("collections"), userId, false));
        d.addProperty("waitForPay", tabs[1]);
        d.addProperty("waitForFinish", tabs[2]);
        d.addProperty("waitForComment", tabs[3]);
        d.addProperty("afterSales", afterSales);
        d.addProperty("myExpress", express);
        d.addProperty("isCourier", i(u, "isCourier"));
        d.add("courier", courier == null ? new JsonObject() : courier);
        return ok(d);
    }

    /** Records of the user (only the taken ones, state 1, when onlyDone). */
    private static int count(List<JsonObject> table, String userId, boolean onlyDone) {
        int n = 0;
        for (JsonObject o : table) {
            n += s(o, "userId").equals(userId) && (!onlyDone || i(o, "state") == 1) ? 1 : 0;
        }
        return n;
    }
}
