/*
 * Part of the replacement of the app's backend API: the SHOP controller and Service/GetServiceTypeList (shop
 * and service categories, shops, goods); the home services themselves are in ServiceApi.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.ok;
import static backend.Store.d;
import static backend.Store.i;
import static backend.Store.s;

final class ShopApi {

    private ShopApi() {
    }

    static void register(Backend b) {
        b.route("SHOP/GetShopTypeList", r -> ok(r.store.table("shopTypes")));
        b.route("Service/GetServiceTypeList", r -> ok(r.store.table("serviceTypes")));
        b.route("SHOP/GetShopList", ShopApi::shops);
        b.route("SHOP/GetShopInfo", r -> ok(shop(r.store, r.p("id"))));
        b.route("SHOP/GetGoodsTypeList", r -> ok(list(r.store.table("goodsTypes"), "shopId", r.p("id"))));
        b.route("SHOP/GetGoodsList", ShopApi::goodsList);
        b.route("SHOP/GetGoodsInfo", ShopApi::goodsInfo);
    }

    /** Records of a table whose key has that value. */
    static List<JsonObject> list(List<JsonObject> table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table) {
            if (s(o, key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    /** A shop as the app reads it, with its goodsCount and saleCount (summed over its goods). */
    static JsonObject shop(Store st, String shopId) {
        JsonObject shop = st.find("shops", "shopId", shopId);
        if (shop == null) {
            throw new Req.Fail("店铺不存在");
        }
        JsonObject out = shop.deepCopy();
        int sold = 0;
        List<JsonObject> goods = list(st.table("goods"), "shopId", shopId);
        for (JsonObject g : goods) {
            sold += i(g, "saleCount");
        }
        out.addProperty("goodsCount", goods.size());
        out.addProperty("saleCount", sold);
        return out;
    }

    /** key (in the name), typeId, orderBy 1 as stored/2 most sold/3 nearest, longitude, latitude, cityId, pageIndex, pageSize. */
    private static Object shops(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : r.store.table("shops")) {
            if (Store.inCity(shop, r.p("cityId")) && (r.p("typeId").isEmpty() || s(shop, "typeId").equals(r.p("typeId")))
                    && s(shop, "name").contains(r.p("key"))) {
                JsonObject o = shop(r.store, s(shop, "shopId"));
                o.addProperty("distance", Store.distance(r.d("latitude", 0), r.d("longitude", 0), shop));
                out.add(o);
            }
        }
        double lat = r.d("latitude", 0), lng = r.d("longitude", 0);
        if (r.p("orderBy").equals("2")) {
            out.sort(Comparator.comparingInt((JsonObject o) -> i(o, "saleCount")).reversed());
        } else if (r.p("orderBy").equals("3") && (lat != 0 || lng != 0)) {
            out.sort(Comparator.comparingDouble(o -> Math.hypot(d(o, "latitude") - lat, d(o, "longitude") - lng)));
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
    }

    /** shopId, typeId, orderBy 1 as stored/2 most sold/3 cheapest/4 dearest, pageIndex, pageSize. */
    private static Object goodsList(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list(r.store.table("goods"), "shopId", r.p("shopId"))) {
            if (r.p("typeId").isEmpty() || s(g, "typeId").equals(r.p("typeId"))) {
                out.add(g);
            }
        }
        switch (r.p("orderBy")) {
            case "2" -> out.sort(Comparator.comparingInt((JsonObject o) -> i(o, "saleCount")).reversed());
            case "3" -> out.sort(Comparator.comparingDouble(o -> d(o, "salePrice")));
            case "4" -> out.sort(Comparator.comparingDouble((JsonObject o) -> d(o, "salePrice")).reversed());
            default -> {
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
    }

    /** id: the goods with its shop's name/SN, the shop's other goods and the goods' comments (newest first). */
    private static Object goodsInfo(Req r) {
        Store st = r.store;
        JsonObject g = st.find("goods", "goodsId", r.p("id"));
        if (g == null) {
            throw new Req.Fail("商品不存在");
        }
        JsonObject shop = st.find("shops", "shopId", s(g, "shopId"));
        JsonObject out = g.deepCopy();
        out.addProperty("shopName", shop == null ? "" : s(shop, "name"));
        out.addProperty("shopSN", shop == null ? "" : s(shop, "shopSN"));
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : list(st.table("goods"), "shopId", s(g, "shopId"))) {
            if (o != g) {
                others.add(o);
            }
        }
        out.add("goodsList", Backend.GSON.toJsonTree(others));
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject c : list(st.table("comments"), "goodsId", s(g, "goodsId"))) {
            if (i(c, "productType") == 1) {
                JsonObject u = st.find("users", "userId", s(c, "userId"));
                JsonObject o = Store.pick(c, "content", "createTime", "imageList");
                o.addProperty("nickName", u == null ? "" : s(u, "nickName"));
                o.addProperty("headImage", u == null ? "" : s(u, "headImage"));
                comments.add(0, o);
            }
        }
        out.add("commentList", Backend.GSON.toJsonTree(comments));
        return ok(out);
    }
}
