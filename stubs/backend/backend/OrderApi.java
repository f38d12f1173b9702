/*
 * Part of the replacement of the app's backend API: the Order controller (shop, home-service and second-hand
 * swap orders: add, list, detail, cancel, delete, finish, confirm, pay, express types, comments, returns and
 * after-sale), and Index/GetReasonList.
 * An order (table orders, see Store) also keeps: orderNo, shopName, linkId, addrId, contacts, telephone,
 * address, goodsList [{goodsId, goodsImage, goodsName, goodsSpec, salePrice, count, productType}], goodsTotal,
 * expressType "1" delivery/"2" pick-up/"3" courier, expressFee, stationId, integral (points used), money = total
 * (to pay), payTypeName, orderTime, payTime (the pay deadline while unpaid). Unpaid orders close after
 * config.payLimit minutes, giving back points and stock. Paying answers the pay info only: nothing here marks
 * an order paid. After-sale records (afterSales): state 1 applying/2 approved/3 refunding/4 refunded/5 refused.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.ok;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.s;

final class OrderApi {

    private static final String[] AFTER_SALE_STATES = {"", "申请中", "审核通过", "退款中", "已退款", "已拒绝"};

    private OrderApi() {
    }

    static void register(Backend b) {
        b.route("Index/GetReasonList", OrderApi::reasons);
        b.route("Order/OrderAdd", OrderApi::add);
        b.route("Order/GetOrderList", OrderApi::list);
        b.route("Order/GetOrderInfo", r -> ok(view(r.store, order(r, null))));
        b.route("Order/OrderCancel", r -> change(r, 1, 0, "该订单不能取消", "订单已取消"));
        b.route("Order/OrderDel", OrderApi::delete);
        b.route("Order/OrderFinish", r -> {
            JsonObject o = order(r, "userId");
            return change(r, i(o, "orderType") == 1 ? 3 : 2, i(o, "orderType") == 1 ? 4 : 3, "该订单不能完成", "订单已完成");
        });
        b.route("Order/OrderConfirm", r -> change(r, 2, 3, "该订单不能确认", "订单已确认"));
        b.route("Order/OrderPay", OrderApi::pay);
        b.route("Order/GetExpressInfo", OrderApi::express);
        b.route("Order/AddComment", OrderApi::comment);
        b.route("Order/OrderBack", OrderApi::back);
        b.route("Order/GetAfterSaleList", OrderApi::afterSales);
        b.route("Order/GetAfterSaleDetail", OrderApi::afterSale);
    }

    private static Object reasons(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : r.store.table("reasons")) {
            JsonObject item = Store.pick(o, "name");
            item.addProperty("id", s(o, "reasonId"));
            out.add(item);
        }
        return ok(out);
    }

    static double round2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /** Closes the unpaid orders whose pay time is over. */
    static void expire(Store st) {
        String now = Store.now();
        for (JsonObject o : st.table("orders")) {
            if (i(o, "state") == 1 && s(o, "payTime").compareTo(now) < 0) {
                close(st, o);
            }
        }
    }

    /** State 0; the points used and the goods' stock go back. */
    private static void close(Store st, JsonObject o) {
        o.addProperty("state", 0);
        SecondhandApi.follow(st, o);
        JsonObject u = st.find("users", "userId", s(o, "userId"));
        if (u != null) {
            u.addProperty("point", i(u, "point") + i(o, "integral"));
        }
        for (JsonElement e : o.getAsJsonArray("goodsList")) {
            JsonObject g = i(e.getAsJsonObject(), "productType") == 1 ? st.find("goods", "goodsId", s(e.getAsJsonObject(), "goodsId")) : null;
            if (g != null) {
                int n = i(e.getAsJsonObject(), "count");
                g.addProperty("stock", i(g, "stock") + n);
                g.addProperty("saleCount", i(g, "saleCount") - n);
            }
        }
    }

    /** The order of parameter id (or orderId); with userIdKey, it must be that user's. */
    private static JsonObject order(Req r, String userIdKey) {
        expire(r.store);
        JsonObject o = r.store.find("orders", "orderId", r.p("id").isEmpty() ? r.p("orderId") : r.p("id"));
        if (o == null || userIdKey != null && !s(o, "userId").equals(s(r.user(userIdKey), "userId"))) {
            throw new Req.Fail("订单不存在");
        }
        return o;
    }

    /** True for a finished order that may be evaluated or returned: a shop order taken (4) or a service done (3). */
    private static boolean done(JsonObject o) {
        int type = i(o, "orderType"), state = i(o, "state");
        return type == 1 && state == 4 || type == 2 && state == 3;
    }

    private static String stateName(JsonObject o) {
        int type = i(o, "orderType");
        return switch (i(o, "state")) {
            case 0 -> "已关闭";
            case 1 -> "待付款";
            case 2 -> type == 1 ? "待发货" : type == 2 ? "待服务" : "待置换";
            case 3 -> type != 1 ? "已完成" : s(o, "expressType").equals("2") ? "待自提" : "待收货";
            default -> "已完成";
        };
    }

    /** The order as GetOrderListBean/GetOrderInfoBean read it. */
    private static JsonObject view(Store st, JsonObject o) {
        JsonObject v = o.deepCopy();
        v.addProperty("stateName", stateName(o));
        boolean applied = st.find("afterSales", "orderId", s(o, "orderId")) != null;
        v.addProperty("afterSaleState", done(o) ? applied ? 2 : 1 : 0);
        return v;
    }

    /** userId, type 0 all/1 to pay/2 to finish/3 to evaluate/4 finished (after-sale), pageIndex, pageSize; newest first. */
    private static Object list(Req r) {
        expire(r.store);
        String userId = s(r.user("userId"), "userId");
        int type = r.i("type", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : ShopApi.list(r.store.table("orders"), "userId", userId)) {
            if (type == 0 || type == 4 && done(o) || type != 4 && Store.orderTab(o) == type) {
                out.add(0, view(r.store, o));
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** userId, id: moves the user's order from state `from` to `to` (to 0: closed as when its pay time is over). */
    private static Object change(Req r, int from, int to, String refused, String message) {
        JsonObject o = order(r, "userId");
        if (i(o, "state") != from) {
            throw new Req.Fail(refused);
        }
        if (to == 0) {
            close(r.store, o);
        } else {
            o.addProperty("state", to);
            SecondhandApi.follow(r.store, o);
            o.addProperty(done(o) ? "finishTime" : "deliveryTime", Store.now());
        }
        return ok(null, message);
    }

    /** userId, id: deletes a closed or finished order. */
    private static Object delete(Req r) {
        JsonObject o = order(r, "userId");
        int state = i(o, "state");
        if (state != 0 && state != (i(o, "orderType") == 1 ? 4 : 3)) {
            throw new Req.Fail("该订单不能删除");
        }
        r.store.table("orders").remove(o);
        return ok(null, "订单已删除");
    }

    /** One order line of a goods, service or second-hand item. */
    private static JsonObject line(String id, String image, String name, String spec, double price, int count, int productType) {
        JsonObject l = new JsonObject();
        l.addProperty("goodsId", id);
        l.addProperty("goodsImage", image);
        l.addProperty("goodsName", name);
        l.addProperty("goodsSpec", spec);
        l.addProperty("salePrice", price);
        l.addProperty("count", count);
        l.addProperty("productType", productType);
        return l;
    }

    private static JsonObject courier(Store st, String cityId) {
        for (JsonObject c : st.table("couriers")) {
            if (Store.inCity(c, cityId)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The JSON body of the shop order (orderType 1: shopId, goodsList [{cartId, goodsId, count}], expressType) and
     * of the home-service order (2: linkId = serviceId), or the form of the second-hand swap (3: linkId = goodsId);
     * all with userId, integral (points to use), addrId, remark, presetTime, courierId. Points and stock are taken
     * at once; an order paid off by points is paid (state 2), else it waits for payment (state 1).
     */
    private static Object add(Req r) {
        Store st = r.store;
        JsonObject u = r.user("userId");
        String userId = s(u, "userId");
        int type = r.i("orderType", 0);
        String expressType = r.p("expressType").isEmpty() ? "1" : r.p("expressType");
        JsonObject o = new JsonObject();
        JsonArray lines = new JsonArray();
        JsonObject shop = null;
        double fee = 0;
        List<String> cartIds = new ArrayList<>();
        if (type == 1) {
            shop = st.find("shops", "shopId", r.p("shopId"));
            if (shop == null || i(shop, "state") != 1) {
                throw new Req.Fail("店铺已打烊");
            }
            JsonArray goods = r.json == null || !r.json.has("goodsList") ? new JsonArray() : r.json.getAsJsonArray("goodsList");
            for (JsonElement e : goods) {
                JsonObject item = e.getAsJsonObject();
                JsonObject g = st.find("goods", "goodsId", s(item, "goodsId"));
                int count = i(item, "count");
                if (g == null || !s(g, "shopId").equals(s(shop, "shopId")) || count < 1) {
                    throw new Req.Fail("商品不存在");
                }
                if (count > i(g, "stock")) {
                    throw new Req.Fail(s(g, "name") + "库存不足");
                }
                lines.add(line(s(g, "goodsId"), s(g, "imagePath"), s(g, "name"), s(g, "goodsSpec"), d(g, "salePrice"), count, 1));
                cartIds.add(s(item, "cartId"));
            }
            if (lines.isEmpty()) {
                throw new Req.Fail("请选择商品");
            }
            if (expressType.equals("1")) {
                fee = d(shop, "expressFee");
            } else if (expressType.equals("3")) {
                JsonObject c = courier(st, s(shop, "cityId"));
                if (c == null) {
                    throw new Req.Fail("附近没有跑腿师傅");
                }
                fee = d(c, "fee");
                o.addProperty("stationId", s(c, "stationId"));
            }
            o.addProperty("shopId", s(shop, "shopId"));
            o.addProperty("shopName", s(shop, "name"));
        } else if (type == 2) {
            JsonObject sv = st.find("services", "serviceId", r.p("linkId"));
            if (sv == null) {
                throw new Req.Fail("服务不存在");
            }
            lines.add(line(s(sv, "serviceId"), s(sv, "imagePath"), s(sv, "name"), s(sv, "serviceSpec"), d(sv, "price"), 1, 2));
        } else if (type == 3) {
            JsonObject g = st.find("secondhand", "goodsId", r.p("linkId"));
            if (g == null || i(g, "state") != 1) {
                throw new Req.Fail("该物品已不能置换");
            }
            JsonArray images = g.has("imageList") ? g.getAsJsonArray("imageList") : new JsonArray();
            lines.add(line(s(g, "goodsId"), images.isEmpty() ? "" : images.get(0).getAsString(), s(g, "name"), "", d(g, "price"), 1, 3));
        } else {
            throw new Req.Fail("订单类型错误");
        }
        if (type == 1 && expressType.equals("2")) {
            o.addProperty("contacts", s(u, "nickName"));
            o.addProperty("telephone", s(u, "mobile"));
            o.addProperty("address", s(shop, "address"));
        } else {
            JsonObject a = st.find("addresses", "addrId", r.p("addrId"));
            if (r.p("addrId").isEmpty() || a == null || !s(a, "userId").equals(userId)) {
                throw new Req.Fail("请先添加地址");
            }
            o.addProperty("addrId", s(a, "addrId"));
            o.addProperty("contacts", s(a, "contacts"));
            o.addProperty("telephone", s(a, "tell"));
            o.addProperty("address", s(a, "areaName") + s(a, "address") + s(a, "detail"));
        }
        double goodsTotal = 0;
        for (JsonElement e : lines) {
            goodsTotal += d(e.getAsJsonObject(), "salePrice") * i(e.getAsJsonObject(), "count");
        }
        goodsTotal = round2(goodsTotal);
        int exchange = Math.max(i(st.config, "integralExchange"), 1);
        int points = r.i("integral", 0);
        long cents = Math.round((goodsTotal + fee) * 100);
        if (points < 0) {
            throw new Req.Fail("积分抵扣不能小于0");
        }
        if (points > i(u, "point")) {
            throw new Req.Fail("积分不足");
        }
        if (points > (cents * exchange + 99) / 100) {
            throw new Req.Fail("积分抵扣不能超过订单金额");
        }
        double total = Math.max(0, round2(cents / 100.0 - (double) points / exchange));
        if (r.p("payType").equals("3") && total > 0) {
            throw new Req.Fail("积分不足以支付订单");
        }
        String id = st.newId(), now = Store.now();
        o.addProperty("orderId", id);
        o.addProperty("orderNo", now.replaceAll("\\D", "") + id);
        o.addProperty("userId", userId);
        o.addProperty("orderType", type);
        o.addProperty("state", total == 0 ? 2 : 1);
        o.addProperty("linkId", r.p("linkId"));
        o.addProperty("courierId", r.p("courierId"));
        o.addProperty("remark", r.p("remark"));
        o.addProperty("presetTime", r.p("presetTime"));
        o.add("goodsList", lines);
        o.addProperty("goodsTotal", goodsTotal);
        o.addProperty("expressType", expressType);
        o.addProperty("expressFee", fee);
        o.addProperty("integral", points);
        o.addProperty("money", total);
        o.addProperty("total", total);
        o.addProperty("payTypeName", total == 0 ? "积分支付" : "未支付");
        o.addProperty("orderTime", now);
        o.addProperty("payTime", total == 0 ? now
                : LocalDateTime.now().plusMinutes(i(st.config, "payLimit")).format(Store.TIME));
        o.addProperty("deliveryTime", "");
        o.addProperty("isComment", 0);
        u.addProperty("point", i(u, "point") - points);
        for (JsonElement e : lines) {
            JsonObject g = type == 1 ? st.find("goods", "goodsId", s(e.getAsJsonObject(), "goodsId")) : null;
            if (g != null) {
                g.addProperty("stock", i(g, "stock") - i(e.getAsJsonObject(), "count"));
                g.addProperty("saleCount", i(g, "saleCount") + i(e.getAsJsonObject(), "count"));
            }
        }
        st.table("carts").removeIf(c -> s(c, "userId").equals(userId) && cartIds.contains(s(c, "waterId")));
        st.table("orders").add(o);
        SecondhandApi.follow(st, o);
        JsonObject data = Store.pick(o, "orderId", "total", "money");
        data.addProperty("payBody", "");
        return ok(data, "下单成功");
    }

    /** userId, orderId, payType 1 Alipay/2 WeChat, sourceType: the pay info the pay SDK takes (the order stays unpaid). */
    private static Object pay(Req r) {
        JsonObject o = order(r, "userId");
        if (i(o, "state") != 1) {
            throw new Req.Fail(i(o, "state") == 0 ? "订单已关闭" : "该订单已支付");
        }
        String amount = BigDecimal.valueOf(d(o, "total")).setScale(2, RoundingMode.HALF_UP).toPlainString();
        String body;
        if (r.p("payType").equals("1")) {
            String biz = "{\"out_trade_no\":\"" + s(o, "orderNo") + "\",\"total_amount\":\"" + amount
                    + "\",\"subject\":\"订单" + s(o, "orderNo") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
            // The order string carries "unsigned" where Alipay expects an RSA2 signature of these
            // parameters made with the merchant's private key, so the Alipay client cannot
            // complete a payment from it; a working backend signs it before answering.
            body = "app_id=2021000000000000&method=alipay.trade.app.pay&charset=utf-8&sign_type=RSA2&timestamp="
                    + URLEncoder.encode(Store.now(), StandardCharsets.UTF_8) + "&version=1.0&biz_content="
                    + URLEncoder.encode(biz, StandardCharsets.UTF_8) + "&sign=unsigned";
        } else if (r.p("payType").equals("2")) {
            // The prepay id and sign here are not ones WeChat Pay issued, so the app's WeChat
            // payment call is refused. A working backend gets the prepay id from WeChat Pay's
            // unified order API and signs these fields with the merchant key.
            Map<String, String> wx = new LinkedHashMap<>();
            wx.put("appid", "YOUR_WECHAT_APP_ID");
            wx.put("partnerid", "1900000109");
            wx.put("prepayid", "wx" + s(o, "orderNo"));
            wx.put("noncestr", Long.toHexString(System.nanoTime()));
            wx.put("timestamp", "" + System.currentTimeMillis() / 1000);
            wx.put("package", "Sign=WXPay");
            wx.put("sign", "unsigned");
            body = Backend.GSON.toJson(wx);
        } else {
            throw new Req.Fail("请选择支付方式");
        }
        JsonObject data = new JsonObject();
        data.addProperty("payBody", body);
        return ok(data);
    }

    /** cityId, longitude, latitude, shopId: the shop's delivery (courierState, expressFee) and a courier of the city (expressState, courierFee, stationId). */
    private static Object express(Req r) {
        JsonObject shop = r.store.find("shops", "shopId", r.p("shopId"));
        if (shop == null) {
            throw new Req.Fail("店铺不存在");
        }
        JsonObject c = courier(r.store, r.p("cityId"));
        JsonObject data = new JsonObject();
        data.addProperty("courierState", i(shop, "state") == 1 ? 1 : 0);
        data.addProperty("expressFee", d(shop, "expressFee"));
        data.addProperty("expressState", c == null ? 0 : 1);
        data.addProperty("courierFee", c == null ? 0 : d(c, "fee"));
        data.addProperty("stationId", c == null ? "" : s(c, "stationId"));
        return ok(data);
    }

    /** JSON userId, orderId, commentList [{goodsId, type, courierId, content, imageList (uploaded URLs)}]: once per finished order. */
    private static Object comment(Req r) {
        JsonObject o = order(r, "userId");
        if (!done(o)) {
            throw new Req.Fail("订单完成后才能评价");
        }
        if (i(o, "isComment") == 1) {
            throw new Req.Fail("该订单已评价");
        }
        JsonArray list = r.json == null || !r.json.has("commentList") ? new JsonArray() : r.json.getAsJsonArray("commentList");
        if (list.isEmpty()) {
            throw new Req.Fail("请填写评价");
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement e : list) {
            JsonObject c = Store.pick(e.getAsJsonObject(), "goodsId", "courierId", "content", "imageList");
            for (JsonElement image : c.has("imageList") ? c.getAsJsonArray("imageList") : new JsonArray()) {
                if (!image.getAsString().startsWith("http")) {
                    throw new Req.Fail("图片未上传成功，请重新上传");
                }
            }
            c.addProperty("commentId", r.store.newId());
            c.addProperty("userId", s(o, "userId"));
            c.addProperty("orderId", s(o, "orderId"));
            c.addProperty("productType", i(e.getAsJsonObject(), "type"));
            c.addProperty("createTime", Store.now());
            comments.add(c);
        }
        r.store.table("comments").addAll(comments);
        o.addProperty("isComment", 1);
        return ok(null, "评价成功");
    }

    /** userId, orderID (sic), reasonId, content, contacts, telephone, imageList: one after-sale request per finished order. */
    private static Object back(Req r) {
        String orderId = r.p("orderID").isEmpty() ? r.p("orderId") : r.p("orderID");
        JsonObject o = r.store.find("orders", "orderId", orderId);
        if (o == null || !s(o, "userId").equals(s(r.user("userId"), "userId"))) {
            throw new Req.Fail("订单不存在");
        }
        JsonObject reason = r.store.find("reasons", "reasonId", r.p("reasonId"));
        if (reason == null) {
            throw new Req.Fail("请选择问题类型");
        }
        if (!r.p("telephone").matches("1\\d{10}")) {
            throw new Req.Fail("请输入正确的电话号码");
        }
        if (!done(o)) {
            throw new Req.Fail("该订单不能申请售后");
        }
        if (r.store.find("afterSales", "orderId", orderId) != null) {
            throw new Req.Fail("该订单已申请售后");
        }
        String id = r.store.newId(), now = Store.now();
        JsonObject a = new JsonObject();
        a.addProperty("recordId", id);
        a.addProperty("serviceNo", "SH" + now.replaceAll("\\D", "") + id);
        a.addProperty("userId", s(o, "userId"));
        a.addProperty("orderId", orderId);
        a.addProperty("reasonId", s(reason, "reasonId"));
        a.addProperty("reason", s(reason, "name"));
        a.addProperty("content", r.p("content"));
        a.addProperty("contacts", r.p("contacts"));
        a.addProperty("telephone", r.p("telephone"));
        a.add("imageList", Backend.GSON.toJsonTree(r.all("imageList")));
        a.addProperty("state", 1);
        a.addProperty("stateName", AFTER_SALE_STATES[1]);
        a.addProperty("result", "");
        a.addProperty("createTime", now);
        a.addProperty("finishTime", "");
        JsonObject step = new JsonObject();
        step.addProperty("createTime", now);
        JsonArray steps = new JsonArray();
        steps.add(step);
        a.add("checkList", steps);
        a.add("goodsList", o.get("goodsList").deepCopy());
        r.store.table("afterSales").add(a);
        JsonObject data = new JsonObject();
        data.addProperty("recordId", id);
        return ok(data, "提交成功");
    }

    /** userId, pageIndex, pageSize: the user's after-sale records, newest first. */
    private static Object afterSales(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : ShopApi.list(r.store.table("afterSales"), "userId", s(r.user("userId"), "userId"))) {
            out.add(0, Store.pick(a, "recordId", "serviceNo", "createTime", "stateName", "goodsList"));
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** id: one after-sale record and its steps. */
    private static Object afterSale(Req r) {
        JsonObject a = r.store.find("afterSales", "recordId", r.p("id"));
        if (a == null) {
            throw new Req.Fail("售后记录不存在");
        }
        a.addProperty("stateName", AFTER_SALE_STATES[Math.min(Math.max(i(a, "state"), 1), 5)]);
        return ok(Store.pick(a, "state", "serviceNo", "createTime", "content", "finishTime", "stateName", "result", "checkList"));
    }
}
