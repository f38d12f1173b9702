/*
 * Part of the replacement of the app's backend API: the User controller (the user's info and the My tab's
 * summary).
 */
package backend;

import com.google.gson.JsonObject;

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
