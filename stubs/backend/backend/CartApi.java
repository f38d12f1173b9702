/*
 * Part of the replacement of the app's backend API: the user's cart (User controller): add and take away
 * pieces, count, list by shop with the goods that can't be bought apart, delete lines.
 * Table carts {waterId, userId, goodsId, count}.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.ok;
import static backend.Store.i;
import static backend.Store.s;

final class CartApi {

    private CartApi() {
    }

    static void register(Backend b) {
        b.route("User/AddUserCart", CartApi::add);
        b.route("User/SubUserCart", CartApi::sub);
        b.route("User/GetUserCartCount", CartApi::count);
        b.route("User/GetUserCart", r -> ok(cart(r.store, s(r.user("userId"), "userId"))));
        b.route("User/DelUserCart", CartApi::delete);
    }

    private static JsonObject line(Store st, String userId, String goodsId) {
        for (JsonObject c : ShopApi.list(st.table("carts"), "userId", userId)) {
            if (s(c, "goodsId").equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /** userId, token, goodsId, count: adds pieces of goods on sale, within its stock. */
    private static Object add(Req r) {
        String userId = s(r.user("userId"), "userId");
        JsonObject g = r.store.find("goods", "goodsId", r.p("goodsId"));
        if (g == null) {
            throw new Req.Fail("商品不存在");
        }
        JsonObject shop = r.store.find("shops", "shopId", s(g, "shopId"));
        if (shop == null || i(shop, "state") != 1) {
            throw new Req.Fail("店铺已打烊");
        }
        JsonObject c = line(r.store, userId, s(g, "goodsId"));
        int count = (c == null ? 0 : i(c, "count")) + Math.max(r.i("count", 1), 1);
        if (count > i(g, "stock")) {
            throw new Req.Fail("库存不足");
        }
        if (c == null) {
            c = new JsonObject();
            c.addProperty("waterId", r.store.newId());
            c.addProperty("userId", userId);
            c.addProperty("goodsId", s(g, "goodsId"));
            r.store.table("carts").add(c);
        }
        c.addProperty("count", count);
        return ok("" + count, "已加入购物车");
    }

    /** userId, token, goodsId, count: takes pieces away; the line goes at 0. */
    private static Object sub(Req r) {
        String userId = s(r.user("userId"), "userId");
        JsonObject c = line(r.store, userId, r.p("goodsId"));
        if (c == null) {
            throw new Req.Fail("购物车中没有该商品");
        }
        int count = i(c, "count") - Math.max(r.i("count", 1), 1);
        if (count <= 0) {
            r.store.table("carts").remove(c);
        } else {
            c.addProperty("count", count);
        }
        return ok("" + Math.max(count, 0));
    }

    /** userId, token: the number of pieces in the cart. */
    private static Object count(Req r) {
        int n = 0;
        for (JsonObject c : ShopApi.list(r.store.table("carts"), "userId", s(r.user("userId"), "userId"))) {
            n += i(c, "count");
        }
        return ok("" + n);
    }

    /** userId, id (waterIds, comma-joined): deletes those lines; answers the cart left. */
    private static Object delete(Req r) {
        String userId = s(r.user("userId"), "userId");
        List<String> ids = Arrays.asList(r.p("id").split(","));
        if (r.p("id").isEmpty()) {
            throw new Req.Fail("请选择要删除的商品");
        }
        r.store.table("carts").removeIf(c -> s(c, "userId").equals(userId) && ids.contains(s(c, "waterId")));
        return ok(cart(r.store, userId), "删除成功");
    }

    /** GetUserCartBean.data: the lines by shop, and apart those whose goods are gone, sold out or in a closed shop. */
    static JsonObject cart(Store st, String userId) {
        Map<String, JsonObject> shops = new LinkedHashMap<>();
        JsonArray invalid = new JsonArray();
        for (JsonObject c : ShopApi.list(st.table("carts"), "userId", userId)) {
            JsonObject g = st.find("goods", "goodsId", s(c, "goodsId"));
            JsonObject shop = g == null ? null : st.find("shops", "shopId", s(g, "shopId"));
            JsonObject item = Store.pick(c, "waterId", "goodsId", "count");
            if (shop == null || i(g, "stock") <= 0 || i(shop, "state") != 1) {
                item.addProperty("name", g == null ? "商品已下架" : s(g, "name"));
                item.addProperty("imagePath", g == null ? "" : s(g, "imagePath"));
                invalid.add(item);
                continue;
            }
            JsonObject group = shops.computeIfAbsent(s(shop, "shopId"), k -> {
                JsonObject o = Store.pick(shop, "shopId", "telephone", "address", "expressFee");
                o.addProperty("shopName", s(shop, "name"));
                o.add("goodsList", new JsonArray());
                return o;
            });
            for (String k : new String[]{"name", "imagePath", "goodsSpec", "salePrice"}) {
                item.add(k, g.get(k));
            }
            group.getAsJsonArray("goodsList").add(item);
        }
        JsonObject out = new JsonObject();
        out.add("shopList", Backend.GSON.toJsonTree(shops.values()));
        out.add("invalidGoodsList", invalid);
        return out;
    }
}
