/*
 * Part of the replacement of the app's backend API: the Dustbin controller (recycling stations on the map and
 * the user's recycling statistics).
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

import static backend.Backend.ok;
import static backend.Store.s;

final class DustbinApi {

    private DustbinApi() {
    }

    static void register(Backend b) {
        b.route("Dustbin/GetStationList", DustbinApi::stations);
        b.route("Dustbin/GetRecyclingStat", DustbinApi::stat);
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

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
