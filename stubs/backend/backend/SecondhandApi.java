/*
 * Part of the replacement of the app's backend API: the Secondhand controller (second-hand goods offered for
 * a swap). secondhand {goodsId, userId, cityId, name, content, price (yuan), integral (its worth in points:
 * price x config.integralExchange), imageList, address, longitude, latitude (strings), state 1 on offer/
 * 2 being swapped/3 swapped, stateName, createTime}. A swap order (Order/OrderAdd orderType 3, linkId = goodsId)
 * moves its item along (follow); publishing a new item costs the publisher config.secondaryIntegral points.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.ok;
import static backend.Store.i;
import static backend.Store.s;

final class SecondhandApi {

    private static final String[] STATES = {"", "待交换", "置换中", "已置换"};

    private SecondhandApi() {
    }

    static void register(Backend b) {
        b.route("Secondhand/GetSecondhandGoodsList", SecondhandApi::list);
        b.route("Secondhand/GetSecondhandGoods", SecondhandApi::one);
        b.route("Secondhand/SaveSecondhandGoods", SecondhandApi::save);
        b.route("Secondhand/DelSecondhandGoods", r -> {
            JsonObject g = mine(r, r.p("id"));
            if (i(g, "state") == 2) {
                throw new Req.Fail("该物品正在置换，不能删除");
            }
            r.store.table("secondhand").remove(g);
            return ok(null, "删除成功");
        });
    }

    /** Called on every change of a swap order: its item is being swapped (order 1, 2), swapped (3, 4) or back on offer (0). */
    static void follow(Store st, JsonObject order) {
        JsonObject g = i(order, "orderType") == 3 ? st.find("secondhand", "goodsId", s(order, "linkId")) : null;
        if (g != null) {
            int state = i(order, "state");
            g.addProperty("state", state == 0 ? 1 : state <= 2 ? 2 : 3);
            g.addProperty("stateName", STATES[i(g, "state")]);
        }
    }

    /**
     * cityId, userId, latitude, longitude, pageIndex, pageSize: with a userId that user's goods (any state),
     * else the goods on offer (state 1) of the city, newest first, with their distance.
     */
    private static Object list(Req r) {
        String userId = r.p("userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : r.store.table("secondhand")) {
            boolean mine = s(g, "userId").equals(userId);
            if (userId.isEmpty() ? i(g, "state") == 1 && Store.inCity(g, r.p("cityId")) : mine) {
                JsonObject item = g.deepCopy();
                item.addProperty("distance", Store.distance(r.d("latitude", 0), r.d("longitude", 0), g));
                out.add(0, item);
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** id: one item with its owner's name and phone (GetSecondHandGoodsBean). */
    private static Object one(Req r) {
        JsonObject g = r.store.find("secondhand", "goodsId", r.p("id"));
        if (g == null) {
            throw new Req.Fail("该物品已删除");
        }
        JsonObject owner = r.store.find("users", "userId", s(g, "userId"));
        JsonObject v = g.deepCopy();
        v.addProperty("ownerName", owner == null ? "" : s(owner, "nickName"));
        v.addProperty("ownerTelephone", owner == null ? "" : s(owner, "mobile"));
        v.addProperty("showTime", s(g, "createTime"));
        return ok(v);
    }

    /** The user's item of that id (userId param). */
    private static JsonObject mine(Req r, String goodsId) {
        JsonObject g = r.store.find("secondhand", "goodsId", goodsId);
        if (g == null || !s(g, "userId").equals(s(r.user("userId"), "userId"))) {
            throw new Req.Fail("该物品不存在");
        }
        return g;
    }

    /**
     * userId, goodsId ("" new), name, content, address, longitude, latitude, cityName, price, imageList (uploaded
     * URLs, repeated): publishes a new item (charging config.secondaryIntegral points) or edits one on offer.
     */
    private static Object save(Req r) {
        Store st = r.store;
        JsonObject u = r.user("userId");
        JsonObject g = r.p("goodsId").isEmpty() ? null : mine(r, r.p("goodsId"));
        if (g != null && i(g, "state") != 1) {
            throw new Req.Fail("该物品正在置换，不能修改");
        }
        String name = r.need("name", "请输入发布的二手物品名称标题");
        String content = r.need("content", "请输入二手物品置换内容");
        if (content.length() > 500) {
            throw new Req.Fail("置换内容不能超过500字");
        }
        JsonArray images = new JsonArray();
        for (String url : r.all("imageList")) {
            if (!url.trim().isEmpty()) {
                if (!url.startsWith("http")) {
                    throw new Req.Fail("图片未上传成功，请重新上传");
                }
                images.add(url.trim());
            }
        }
        if (images.isEmpty()) {
            throw new Req.Fail("请上传二手置换物品照片");
        }
        String address = r.need("address", "请输入联系地址");
        double price = r.d("price", -1);
        if (price < 0) {
            throw new Req.Fail("价格不能小于0");
        }
        if (g == null) {
            int fee = (int) Math.ceil(Store.d(st.config, "secondaryIntegral"));
            if (i(u, "point") < fee) {
                throw new Req.Fail("积分不足，发布需要" + fee + "积分");
            }
            u.addProperty("point", i(u, "point") - fee);
            g = new JsonObject();
            g.addProperty("goodsId", st.newId());
            g.addProperty("userId", s(u, "userId"));
            g.addProperty("cityId", 0);
            g.addProperty("state", 1);
            g.addProperty("stateName", STATES[1]);
            g.addProperty("createTime", Store.now());
            st.table("secondhand").add(g);
        }
        JsonObject city = st.find("cities", "cityName", r.p("cityName"));
        if (city != null) {
            g.addProperty("cityId", i(city, "cityId"));
        }
        g.addProperty("name", name);
        g.addProperty("content", content);
        g.addProperty("address", address);
        g.addProperty("longitude", r.p("longitude"));
        g.addProperty("latitude", r.p("latitude"));
        g.addProperty("price", OrderApi.round2(price));
        g.addProperty("integral", (int) Math.round(price * Math.max(i(st.config, "integralExchange"), 1)));
        g.add("imageList", images);
        return ok(g, "发布成功");
    }
}
