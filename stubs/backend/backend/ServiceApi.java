/*
 * Part of the replacement of the app's backend API: errands and home services. Couriers (errand runners, table
 * couriers) and the orders they deliver: shop orders with expressType "3" of their station, taken when paid
 * (state 2: courierId set, state 3 on the way) and then delivered (arriveTime set, income += expressFee,
 * serviceCount + 1). Home services (table services) with the comments of their orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static backend.Backend.ok;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.s;

final class ServiceApi {

    private ServiceApi() {
    }

    static void register(Backend b) {
        b.route("User/GetCourierList", ServiceApi::couriers);
        b.route("User/GetCourierInfo", r -> {
            JsonObject c = r.store.find("couriers", "courierId", r.p("id"));
            if (c == null) {
                throw new Req.Fail("跑腿师傅不存在");
            }
            JsonObject v = Store.pick(c, "courierId", "imageList", "telephone", "realName", "serviceArea", "serviceCount", "intro");
            v.addProperty("distance", meters(r, c));
            return ok(v);
        });
        b.route("Order/GetCourierOrderList", ServiceApi::courierOrders);
        b.route("Order/OrderConfirmbyCourier", ServiceApi::confirmByCourier);
        b.route("Service/GetServiceList", r -> {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject sv : r.store.table("services")) {
                if (Store.inCity(sv, r.p("cityId")) && (r.p("typeId").isEmpty() || s(sv, "typeId").equals(r.p("typeId")))
                        && s(sv, "name").contains(r.p("key"))) {
                    out.add(Store.pick(sv, "serviceId", "name", "imagePath", "price", "serviceSpec", "saleCount"));
                }
            }
            return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
        });
        b.route("Service/GetServiceInfo", ServiceApi::service);
    }

    /** The distance in whole metres from the sent latitude/longitude, as the app shows it ("" when unknown). */
    private static String meters(Req r, JsonObject c) {
        String shown = Store.distance(r.d("latitude", 0), r.d("longitude", 0), c);
        return shown.endsWith("km") ? String.valueOf(Math.round(Double.parseDouble(shown.replace("km", "")) * 1000))
                : shown.replace("m", "");
    }

    /** cityId, key (part of the name), longitude, latitude, pageIndex, pageSize: the city's couriers, nearest first. */
    private static Object couriers(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("couriers")) {
            if (Store.inCity(c, r.p("cityId")) && s(c, "realName").toLowerCase(Locale.ROOT).contains(r.p("key").toLowerCase(Locale.ROOT))) {
                JsonObject v = Store.pick(c, "courierId", "realName", "serviceCount", "serviceArea", "imagePath");
                v.addProperty("distance", meters(r, c));
                out.add(v);
            }
        }
        out.sort((a, b) -> Double.compare(far(a), far(b)));
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
    }

    private static double far(JsonObject v) {
        return s(v, "distance").isEmpty() ? Double.MAX_VALUE : d(v, "distance");
    }

    private static JsonObject courier(Req r) {
        JsonObject c = r.store.find("couriers", "courierId", r.p("courierId"));
        if (c == null) {
            throw new Req.Fail("您还未开通跑腿服务");
        }
        return c;
    }

    /** The courier tab of an order: 1 to pick up (paid, of the station, nobody's yet), 2 on the way, 3 delivered; 0 none. */
    private static int tab(JsonObject o, JsonObject c) {
        if (!s(o, "expressType").equals("3")) {
            return 0;
        }
        int state = i(o, "state");
        if (s(o, "courierId").isEmpty()) {
            return state == 2 && s(o, "stationId").equals(s(c, "stationId")) ? 1 : 0;
        }
        if (!s(o, "courierId").equals(s(c, "courierId"))) {
            return 0;
        }
        return !s(o, "arriveTime").isEmpty() || state == 4 ? 3 : state == 3 ? 2 : 0;
    }

    /** type 1/2/3 (tab), stationId, courierId, pageIndex, pageSize: the courier's orders of that tab, newest first. */
    private static Object courierOrders(Req r) {
        JsonObject c = courier(r);
        OrderApi.expire(r.store);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : r.store.table("orders")) {
            if (tab(o, c) == r.i("type", 1)) {
                out.add(0, Store.pick(o, "orderId", "orderNo", "contacts", "address", "telephone", "orderTime", "state"));
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** orderId, courierId: takes an order to pick up (it is on the way) or confirms one on the way delivered. */
    private static Object confirmByCourier(Req r) {
        JsonObject c = courier(r);
        OrderApi.expire(r.store);
        JsonObject o = r.store.find("orders", "orderId", r.p("orderId"));
        int tab = o == null ? 0 : tab(o, c);
        if (tab == 1) {
            o.addProperty("courierId", s(c, "courierId"));
            o.addProperty("state", 3);
            o.addProperty("deliveryTime", Store.now());
            return ok(null, "已取货");
        }
        if (tab == 2) {
            o.addProperty("arriveTime", Store.now());
            c.addProperty("income", OrderApi.round2(d(c, "income") + d(o, "expressFee")));
            c.addProperty("serviceCount", i(c, "serviceCount") + 1);
            return ok(null, "已送达");
        }
        throw new Req.Fail("该订单不能确认");
    }

    /** id: a home service with the comments of its orders, newest first (GetServiceInfoBean). */
    private static Object service(Req r) {
        JsonObject sv = r.store.find("services", "serviceId", r.p("id"));
        if (sv == null) {
            throw new Req.Fail("该服务已下架");
        }
        JsonObject v = sv.deepCopy();
        JsonArray comments = new JsonArray();
        for (JsonObject c : r.store.table("comments")) {
            JsonObject o = r.store.find("orders", "orderId", s(c, "orderId"));
            boolean ofService = o != null ? i(o, "orderType") == 2 : i(c, "productType") == 2;
            if (ofService && s(c, "goodsId").equals(s(sv, "serviceId"))) {
                JsonObject u = r.store.find("users", "userId", s(c, "userId"));
                JsonObject item = Store.pick(c, "content", "createTime");
                item.addProperty("nickName", u == null ? "" : s(u, "nickName"));
                item.addProperty("headImage", u == null ? "" : s(u, "headImage"));
                item.add("imageList", c.has("imageList") ? c.get("imageList").deepCopy() : new JsonArray());
                comments.add(item);
            }
        }
        JsonArray newest = new JsonArray();
        for (int n = comments.size() - 1; n >= 0; n--) {
            newest.add(comments.get(n));
        }
        v.add("commentList", newest);
        return ok(v);
    }
}
