/*
 * Part of the replacement of the app's backend API: the Dustbin controller (recycling stations on the map,
 * their bins, the QR code a user shows to drop garbage, the user's drops and statistics), plus
 * Order/RecyclingOrderAdd (book a door-to-door pickup) and User/GetIntegralRanking (points leaderboard).
 *
 * The stations are devices. One plain request, outside /api/, stands in for a station reading the QR code the
 * app shows and weighing the drop:
 *   POST /device/station/take   code=<QR code>  stationId=<id>  weight_<typeId>=<kg> (one per garbage type)
 * The code is the "code" query value of the image URL GetQrCode answered (also the "qrCode" of the user's
 * pending record in the recyclings table). A code is good for one drop within 60 s of being issued; a newer
 * code replaces an unused one. Each kg earns the type's integral (points/kg of dustbinTypes); the drop is then
 * what GetRecyclingOrder, GetRecyclingStat, GetRecyclingOrderList, the user's points and the leaderboard show.
 * Refused (codeState 0, nothing changes): unknown, used or expired code, unknown station, a type the station
 * has no bin for, a weight that is not a number >= 0, or all weights zero (nothing dropped; the code stays good).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static backend.Backend.ok;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.s;

final class DustbinApi {

    static final int QR_VALID_S = 60;

    private DustbinApi() {
    }

    static void register(Backend b) {
        b.route("Dustbin/GetStationList", DustbinApi::stations);
        b.route("Dustbin/GetStationInfo", DustbinApi::stationInfo);
        b.route("Dustbin/GetDustbinTypeList", r -> ok(r.store.table("dustbinTypes")));
        b.route("Dustbin/GetQrCode", DustbinApi::qrCode);
        b.route("/device/station/take", DustbinApi::take);
        b.route("Dustbin/GetRecyclingOrder", DustbinApi::recyclingOrder);
        b.route("Dustbin/GetRecyclingStat", DustbinApi::stat);
        b.route("Dustbin/GetRecyclingOrderList", DustbinApi::records);
        b.route("Order/RecyclingOrderAdd", DustbinApi::pickup);
        b.route("User/GetIntegralRanking", DustbinApi::ranking);
    }

    /** cityId ("0" all), key (part of the name or address): the stations (GetStationListBean). */
    private static Object stations(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : r.store.table("stations")) {
            if (Store.inCity(st, r.p("cityId")) && (s(st, "name").contains(r.p("key")) || s(st, "address").contains(r.p("key")))) {
                out.add(Store.pick(st, "stationId", "name", "address", "latitude", "longitude", "cityId"));
            }
        }
        return ok(out);
    }

    /** id: the station with its bins (fill level in %) and the points per kg of their types (GetStationInfobean). */
    private static Object stationInfo(Req r) {
        JsonObject st = station(r.store, r.p("id"));
        JsonArray cans = new JsonArray();
        JsonArray prices = new JsonArray();
        for (JsonElement e : st.getAsJsonArray("canList")) {
            JsonObject bin = e.getAsJsonObject();
            JsonObject type = r.store.find("dustbinTypes", "typeId", s(bin, "typeId"));
            JsonObject can = Store.pick(bin, "volume", "currentVolume", "fullCount", "totalWeight");
            can.addProperty("name", s(type, "typeName"));
            can.addProperty("imagePath", s(type, "imagePath"));
            can.addProperty("proportion", d(bin, "volume") > 0 ? Math.round(d(bin, "currentVolume") * 100 / d(bin, "volume")) : 0);
            cans.add(can);
            prices.add(Store.pick(type, "typeName", "imagePath", "integral"));
        }
        JsonObject out = Store.pick(st, "name", "principal", "telephone", "address");
        out.add("canList", cans);
        out.add("integralList", prices);
        return ok(out);
    }

    /** userId, token: a new code for the user's next drop, answered as the URL of its image (StringBean). */
    private static Object qrCode(Req r) {
        JsonObject u = r.user("userId");
        if (s(u, "mobile").isEmpty()) {
            throw new Req.Fail("请先绑定手机号");
        }
        List<JsonObject> recs = r.store.table("recyclings");
        recs.removeIf(o -> s(o, "userId").equals(s(u, "userId")) && i(o, "state") == 0);
        JsonObject rec = new JsonObject();
        rec.addProperty("orderId", r.store.newId());
        rec.addProperty("userId", s(u, "userId"));
        rec.addProperty("qrCode", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        rec.addProperty("state", 0);
        rec.addProperty("createTime", Store.now());
        recs.add(rec);
        return ok(r.store.base + "/files/qr.png?code=" + s(rec, "qrCode"));
    }

    /** The station device: code, stationId, weight_<typeId> (kg). See the top comment. */
    private static Object take(Req r) {
        Store st = r.store;
        JsonObject rec = st.find("recyclings", "qrCode", r.need("code", "请出示二维码"));
        if (rec == null) {
            throw new Req.Fail("二维码无效");
        }
        if (i(rec, "state") != 0) {
            throw new Req.Fail("二维码已使用");
        }
        if (LocalDateTime.parse(s(rec, "createTime"), Store.TIME).plusSeconds(QR_VALID_S).isBefore(LocalDateTime.now())) {
            throw new Req.Fail("二维码已过期");
        }
        JsonObject station = station(st, r.p("stationId"));
        Map<JsonObject, Double> kg = new LinkedHashMap<>();
        for (String name : r.params.keySet()) {
            if (!name.startsWith("weight_")) {
                continue;
            }
            JsonObject bin = null;
            for (JsonElement e : station.getAsJsonArray("canList")) {
                bin = s(e.getAsJsonObject(), "typeId").equals(name.substring(7)) ? e.getAsJsonObject() : bin;
            }
            if (bin == null) {
                throw new Req.Fail("本站没有该类垃圾桶");
            }
            double w = r.d(name, -1);
            if (!(w >= 0)) {
                throw new Req.Fail("重量有误");
            }
            if (w > 0) {
                kg.put(bin, w);
            }
        }
        if (kg.isEmpty()) {
            throw new Req.Fail("未检测到投放物");
        }
        JsonObject u = st.find("users", "userId", s(rec, "userId"));
        JsonArray weights = new JsonArray();
        List<String> names = new ArrayList<>();
        int integral = 0;
        for (Map.Entry<JsonObject, Double> e : kg.entrySet()) {
            JsonObject bin = e.getKey();
            double w = e.getValue();
            JsonObject type = st.find("dustbinTypes", "typeId", s(bin, "typeId"));
            int points = (int) Math.round(w * i(type, "integral"));
            double before = d(bin, "currentVolume"), volume = d(bin, "volume");
            bin.addProperty("currentVolume", round(Math.min(volume, before + w)));
            bin.addProperty("fullCount", i(bin, "fullCount") + (before < volume && before + w >= volume ? 1 : 0));
            bin.addProperty("totalWeight", round(d(bin, "totalWeight") + w));
            JsonObject line = new JsonObject();
            line.addProperty("typeId", s(bin, "typeId"));
            line.addProperty("typeName", s(type, "typeName"));
            line.addProperty("weight", round(w));
            line.addProperty("integral", points);
            weights.add(line);
            names.add(s(type, "typeName"));
            integral += points;
        }
        u.addProperty("point", i(u, "point") + integral);
        rec.addProperty("state", 1);
        rec.addProperty("stationId", s(station, "stationId"));
        rec.addProperty("finishTime", Store.now());
        rec.addProperty("integral", integral);
        rec.addProperty("balance", i(u, "point"));
        rec.addProperty("dustbinType", String.join("、", names));
        rec.add("weights", weights);
        return ok(Store.pick(rec, "orderId", "dustbinType", "integral", "balance"), "投放成功");
    }

    /** userId, startTime, token: the user's drop with the code issued since startTime; codeState 0 while none is taken. */
    private static Object recyclingOrder(Req r) {
        String userId = s(r.user("userId"), "userId");
        JsonObject last = null;
        for (JsonObject o : r.store.table("recyclings")) {
            if (s(o, "userId").equals(userId) && s(o, "createTime").compareTo(r.p("startTime")) >= 0) {
                last = o;
            }
        }
        if (last == null || i(last, "state") == 0) {
            throw new Req.Fail("等待投放");
        }
        JsonObject out = Store.pick(last, "state", "dustbinType", "integral");
        out.addProperty("remark", "投放成功");
        return ok(out);
    }

    /** userId, token: kilograms per garbage type taken today, in the last 3 and in the last 7 days. */
    private static Object stat(Req r) {
        String userId = s(r.user("userId"), "userId");
        JsonObject d = new JsonObject();
        for (int days : new int[]{1, 3, 7}) {
            LocalDate from = LocalDate.now().minusDays(days - 1);
            Map<String, Double> kg = new LinkedHashMap<>();
            for (JsonObject o : r.store.table("recyclings")) {
                if (s(o, "userId").equals(userId) && Store.i(o, "state") == 1
                        && !LocalDateTime.parse(s(o, "finishTime"), Store.TIME).toLocalDate().isBefore(from)) {
                    for (JsonElement w : o.getAsJsonArray("weights")) {
                        kg.merge(s(w.getAsJsonObject(), "typeName"), Store.d(w.getAsJsonObject(), "weight"), Double::sum);
                    }
                }
            }
            JsonArray list = new JsonArray();
            double total = 0;
            for (Map.Entry<String, Double> e : kg.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("typeName", e.getKey());
                item.addProperty("weight", round(e.getValue()));
                list.add(item);
                total += e.getValue();
            }
            d.addProperty("day" + days + "_Total", round(total));
            d.add("day" + days + "_List", list);
        }
        return ok(d);
    }

    /** userId, pageIndex, pageSize: the user's drops, newest first, one row per garbage type (GetRecyclingIrderListBean). */
    private static Object records(Req r) {
        String userId = s(r.user("userId"), "userId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : r.store.table("recyclings")) {
            if (s(o, "userId").equals(userId) && i(o, "state") == 1) {
                JsonObject station = r.store.find("stations", "stationId", s(o, "stationId"));
                int at = 0;
                for (JsonElement e : o.getAsJsonArray("weights")) {
                    JsonObject w = e.getAsJsonObject();
                    JsonObject row = Store.pick(w, "weight", "integral");
                    row.addProperty("dustbinType", s(w, "typeName"));
                    row.addProperty("balance", i(o, "balance"));
                    row.addProperty("createTime", s(o, "finishTime"));
                    row.addProperty("stationName", s(station, "name"));
                    row.addProperty("stationAddress", s(station, "address"));
                    row.addProperty("stationImage", s(r.store.find("dustbinTypes", "typeId", s(w, "typeId")), "imagePath"));
                    rows.add(at++, row);
                }
            }
        }
        return ok(Store.page(rows, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /**
     * Door-to-door pickup. userId, addrId (one of the user's addresses), type (1 paid, 2 donated), recyclingType
     * (typeId), weight (kg), presetTime, remark: an order (orderType 4, state 2 waiting for the pickup).
     */
    private static Object pickup(Req r) {
        Store st = r.store;
        String userId = s(r.user("userId"), "userId");
        JsonObject addr = st.find("addresses", "addrId", r.need("addrId", "请先添加服务地址"));
        if (addr == null || !s(addr, "userId").equals(userId)) {
            throw new Req.Fail("服务地址不存在");
        }
        JsonObject type = st.find("dustbinTypes", "typeId", r.need("recyclingType", "请选择回收品类"));
        if (type == null) {
            throw new Req.Fail("请选择回收品类");
        }
        double weight = r.d("weight", 0);
        if (!(weight > 0)) {
            throw new Req.Fail("重量不能小于或等于0");
        }
        String time = r.need("presetTime", "请选择上门时间");
        int kind = r.i("type", 1) == 2 ? 2 : 1;
        JsonObject goods = new JsonObject();
        goods.addProperty("goodsId", s(type, "typeId"));
        goods.addProperty("goodsName", s(type, "typeName") + (kind == 2 ? "（无偿捐赠）" : "（有偿回收）"));
        goods.addProperty("goodsImage", s(type, "imagePath"));
        goods.addProperty("salePrice", 0);
        goods.addProperty("count", (int) Math.ceil(weight));
        goods.addProperty("productType", 4);
        JsonArray goodsList = new JsonArray();
        goodsList.add(goods);
        JsonObject o = new JsonObject();
        o.addProperty("orderId", st.newId());
        o.addProperty("orderNo", "R" + System.currentTimeMillis());
        o.addProperty("orderTime", Store.now());
        o.addProperty("userId", userId);
        o.addProperty("orderType", 4);
        o.addProperty("state", 2);
        o.addProperty("stateName", "待上门");
        o.addProperty("total", 0);
        o.addProperty("money", 0);
        o.addProperty("shopName", "上门回收");
        o.addProperty("courierId", "");
        o.addProperty("isComment", 0);
        o.addProperty("addrId", s(addr, "addrId"));
        o.addProperty("contacts", s(addr, "contacts"));
        o.addProperty("telephone", s(addr, "tell"));
        o.addProperty("address", s(addr, "areaName") + s(addr, "address") + s(addr, "detail"));
        o.addProperty("type", kind);
        o.addProperty("recyclingType", s(type, "typeId"));
        o.addProperty("weight", weight);
        o.addProperty("presetTime", time);
        o.addProperty("remark", r.p("remark"));
        o.add("goodsList", goodsList);
        st.table("orders").add(o);
        return ok(null, "发布成功");
    }

    /** userId, token: the users by points (top 20), the user's points and place (GetIntegralRankingBean). */
    private static Object ranking(Req r) {
        JsonObject me = r.user("userId");
        List<JsonObject> users = new ArrayList<>(r.store.table("users"));
        users.sort((a, b) -> i(b, "point") - i(a, "point"));
        JsonArray list = new JsonArray();
        for (JsonObject u : Store.page(users, 1, 20)) {
            JsonObject row = new JsonObject();
            row.addProperty("userHead", s(u, "headImage"));
            row.addProperty("nickName", s(u, "nickName"));
            row.addProperty("userName", s(u, "mobile").isEmpty() ? s(u, "userName") : s(u, "mobile"));
            row.addProperty("integral", i(u, "point"));
            list.add(row);
        }
        int place = 1;
        for (JsonObject u : users) {
            place += i(u, "point") > i(me, "point") ? 1 : 0;
        }
        JsonObject out = new JsonObject();
        out.addProperty("integral", i(me, "point"));
        out.addProperty("ranking", place);
        out.add("userList", list);
        return ok(out);
    }

    private static JsonObject station(Store st, String id) {
        JsonObject station = st.find("stations", "stationId", id);
        if (station == null) {
            throw new Req.Fail("回收站不存在");
        }
        return station;
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
