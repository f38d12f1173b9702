/*
 * Part of the replacement of the app's backend API: the Secondhand controller (second-hand goods offered for
 * points).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.ok;
import static backend.Store.s;

final class SecondhandApi {

    private SecondhandApi() {
    }

    static void register(Backend b) {
        b.route("Secondhand/GetSecondhandGoodsList", SecondhandApi::list);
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
            if (userId.isEmpty() ? Store.i(g, "state") == 1 && Store.inCity(g, r.p("cityId")) : mine) {
                JsonObject item = g.deepCopy();
                item.addProperty("distance", Store.distance(r.d("latitude", 0), r.d("longitude", 0), g));
                out.add(0, item);
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }
}
