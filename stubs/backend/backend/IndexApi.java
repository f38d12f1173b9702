/*
 * Part of the replacement of the app's backend API: the Index controller (app version, app config, carousels,
 * activity items, open cities, file uploads, system messages).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Backend.ok;

final class IndexApi {

    private IndexApi() {
    }

    static void register(Backend b) {
        b.route("Index/GetVersion", r -> ok(Store.pick(r.store.config, "version", "downloadPath")));
        b.route("Index/GetInfoConfig", r -> ok(r.store.config));
        b.route("Index/GetOpenCityList", r -> ok(r.store.table("cities")));
        b.route("Index/GetCarouselList", IndexApi::carousels);
        b.route("Index/GetActivityList", IndexApi::activities);
        b.route("Index/UploadFile", IndexApi::uploadFile);
        b.route("Index/GetSysMessageList", IndexApi::messages);
    }

    /** userId, cityId, pageIndex, pageSize: the city's system messages, newest first; the user has read them all. */
    private static Object messages(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : r.store.table("messages")) {
            if (Store.inCity(m, r.p("cityId"))) {
                out.add(m);
            }
        }
        out.sort((a, b) -> Store.s(b, "createTime").compareTo(Store.s(a, "createTime")));
        if (!r.p("userId").isEmpty()) {
            r.user("userId").addProperty("readTime", Store.now());
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 12)));
    }

    /** cityId, postion (1 shop tab, 2 home service, 3 second-hand; sic): the banner items there. */
    private static Object carousels(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("carousels")) {
            if (Store.inCity(c, r.p("cityId")) && (r.p("postion").isEmpty() || Store.s(c, "postion").equals(r.p("postion")))) {
                out.add(c);
            }
        }
        return ok(out);
    }

    /** cityId, isHome, pageIndex, pageSize: the shop tab's activity items of the city. */
    private static Object activities(Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : r.store.table("activities")) {
            if (Store.inCity(a, r.p("cityId"))) {
                out.add(a);
            }
        }
        return ok(Store.page(out, r.i("pageIndex", 1), r.i("pageSize", 10)));
    }

    /** Multipart file(s): kept in memory, answered as the list of their URLs (StringListBean). */
    private static Object uploadFile(Req r) {
        if (r.files.isEmpty()) {
            throw new Req.Fail("请选择要上传的文件");
        }
        List<String> urls = new ArrayList<>();
        for (Req.Upload f : r.files) {
            urls.add(r.store.keepUpload(f.fileName(), f.bytes()));
        }
        return ok(urls, "上传成功");
    }
}
