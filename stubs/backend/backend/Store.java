/*
 * Part of the replacement of the app's backend API: the server's state for one run, in memory. Seeded from
 * data.json (in backend.dir): "config" plus one table (a list of JSON records keyed as the app's beans read
 * them) per array. Strings starting with /files/ become URLs of this server. Tables of the seed: cities,
 * stations (canList = bins), dustbinTypes, carousels, activities, shopTypes, shops, goodsTypes, goods,
 * serviceTypes, services, users, couriers, secondhand, reasons, expressTypes, messages, addresses, comments.
 * Tables the app fills (created on first use), with their conventions:
 *   users      {userId, userName, mobile, password (MD5 as sent), nickName, headImage, point, uid (third-party id),
 *               isCourier 0/1, token, readTime (last read of the system messages)}
 *   orders     {orderId, userId, orderType 1 shop/2 service/3 second-hand swap/4 recycling, state 0 closed/1 unpaid/
 *               2 paid/3 delivered or done/4 finished, isComment 0/1, courierId, ...}  (see orderTab)
 *   afterSales {recordId, userId, state 1 applying/2 approved/3 refunding/4 refunded/5 refused, ...}  (see OrderApi)
 *   recyclings {orderId, userId, qrCode, stationId, state 0 waiting/1 taken, createTime, finishTime, integral,
 *               balance, dustbinType, weights [{typeId, typeName, weight, integral}]}  (see DustbinApi)
 *   addresses, carts, collections {userId, productType, goodsId}, comments: added by the paths that use them.
 * Plus SMS codes (mobile -> code, written to stdout as the SMS gateway) and uploads (name -> bytes).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class Store {

    public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long SMS_VALID_MS = 10 * 60 * 1000;

    private record Sms(String code, long time) {
    }

    public final File dir;
    /** http://127.0.0.1:port */
    public final String base;
    public final JsonObject config;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;

    Store(File dir, String base) throws IOException {
        this.dir = dir;
        this.base = base;
        JsonObject seed = JsonParser.parseString(Files.readString(new File(dir, "data.json").toPath())).getAsJsonObject();
        resolve(seed);
        config = seed.getAsJsonObject("config");
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    table(e.getKey()).add(item.getAsJsonObject());
                }
            }
        }
        for (JsonObject u : table("users")) {
            completeUser(u);
        }
    }

    /** The table of that name (created empty on first use). */
    public List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first record of a table whose key has that value (as a string), or null. */
    public JsonObject find(String table, String key, String value) {
        for (JsonObject o : table(table)) {
            if (s(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    public String newId() {
        return String.valueOf(nextId++);
    }

    // ---- users

    /** A new user (register, third-party login). */
    public JsonObject addUser(String mobile, String password, String uid, String nickName, String headImage) {
        JsonObject u = new JsonObject();
        u.addProperty("userId", newId());
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("uid", uid);
        u.addProperty("nickName", nickName);
        u.addProperty("headImage", headImage);
        table("users").add(completeUser(u));
        return u;
    }

    private JsonObject completeUser(JsonObject u) {
        String mobile = s(u, "mobile");
        defaults(u, "userName", "user" + s(u, "userId"));
        defaults(u, "nickName", mobile.length() >= 4 ? "用户" + mobile.substring(mobile.length() - 4) : "用户" + s(u, "userId"));
        defaults(u, "headImage", base + "/files/grey.png");
        defaults(u, "token", UUID.randomUUID().toString().replace("-", ""));
        for (String k : new String[]{"mobile", "password", "uid", "readTime"}) {
            defaults(u, k, "");
        }
        if (!u.has("point")) {
            u.addProperty("point", 0);
        }
        if (!u.has("isCourier")) {
            u.addProperty("isCourier", 0);
        }
        return u;
    }

    /** A user as the app reads it (UserLoginBean, GetUserInfoBean, myUser): no password or third-party id. */
    public static JsonObject publicUser(JsonObject u) {
        return pick(u, "userId", "userName", "nickName", "mobile", "headImage", "token", "point", "isCourier");
    }

    /** The user of that id; a token, when sent, must be the user's. */
    public JsonObject userFor(String userId, String token) {
        if (userId.isEmpty()) {
            throw new Req.Fail("请先登录");
        }
        JsonObject u = find("users", "userId", userId);
        if (u == null) {
            throw new Req.Fail("用户不存在");
        }
        if (!token.isEmpty() && !token.equals(s(u, "token"))) {
            throw new Req.Fail("登录已失效，请重新登录");
        }
        return u;
    }

    // ---- SMS codes

    /** Makes a 6-digit code for the mobile and "sends" it: one line on stdout. */
    public String sendSms(String mobile) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
        sms.put(mobile, new Sms(code, System.currentTimeMillis()));
        System.out.println("SMS to " + mobile + ": code " + code);
        return code;
    }

    /** The code last sent to the mobile and not used yet, or null. */
    public String smsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code();
    }

    /** Checks (and uses up) the code sent to the mobile; else fails with the message the app shows. */
    public void useSms(String mobile, String code) {
        Sms s = sms.get(mobile);
        if (code.isEmpty()) {
            throw new Req.Fail("请输入验证码");
        }
        if (s == null) {
            throw new Req.Fail("请先获取验证码");
        }
        if (System.currentTimeMillis() - s.time() > SMS_VALID_MS) {
            sms.remove(mobile);
            throw new Req.Fail("验证码已过期，请重新获取");
        }
        if (!s.code().equals(code)) {
            throw new Req.Fail("验证码错误");
        }
        sms.remove(mobile);
    }

    // ---- uploads

    /** Keeps an uploaded file; answers the URL this server serves it at. */
    public String keepUpload(String fileName, byte[] bytes) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String name = "up" + newId() + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : "");
        uploads.put(name, bytes);
        return base + "/files/" + name;
    }

    byte[] upload(String name) {
        synchronized (this) {
            return uploads.get(name);
        }
    }

    // ---- orders

    /** The My-tab order count an order falls in: 1 to pay, 2 to finish, 3 to comment, 0 none (MyOrder tabs 1..3). */
    public static int orderTab(JsonObject order) {
        int state = i(order, "state");
        int type = i(order, "orderType");
        if (state == 1) {
            return 1;
        }
        if (state == 2 || state == 3 && type == 1) {
            return 2;
        }
        boolean done = state == 4 || state == 3 && type != 1;
        return done && i(order, "isComment") == 0 && (type == 1 || type == 2) ? 3 : 0;
    }

    // ---- small helpers

    public static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double d(JsonObject o, String key) {
        try {
            return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A copy of the record with only these keys. */
    public static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                out.add(k, o.get(k).deepCopy());
            }
        }
        return out;
    }

    /** True when the record belongs to the asked city: cityId "", "0" (all) or a record with city 0 always match. */
    public static boolean inCity(JsonObject o, String cityId) {
        return cityId.isEmpty() || cityId.equals("0") || i(o, "cityId") == 0 || s(o, "cityId").equals(cityId);
    }

    /** One page (pageIndex from 1) of a list. */
    public static <T> List<T> page(List<T> list, int pageIndex, int pageSize) {
        int from = Math.max(pageIndex - 1, 0) * pageSize;
        return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + pageSize)));
    }

    /** The distance from (lat, lng) to a record's latitude/longitude as the app shows it ("850m", "2.3km"); "" when unknown. */
    public static String distance(double lat, double lng, JsonObject o) {
        double lat2 = d(o, "latitude"), lng2 = d(o, "longitude");
        if (lat == 0 && lng == 0 || lat2 == 0 && lng2 == 0) {
            return "";
        }
        double dLat = Math.toRadians(lat2 - lat), dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double m = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return m < 1000 ? Math.round(m) + "m" : String.format(Locale.ROOT, "%.1fkm", m / 1000);
    }

    public static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private static void defaults(JsonObject o, String key, String value) {
        if (s(o, key).isEmpty()) {
            o.addProperty(key, value);
        }
    }

    /** /files/... strings -> URLs of this server, in place. */
    private void resolve(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (isFile(v)) {
                    entry.setValue(new JsonPrimitive(base + v.getAsString()));
                } else {
                    resolve(v);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int n = 0; n < a.size(); n++) {
                if (isFile(a.get(n))) {
                    a.set(n, new JsonPrimitive(base + a.get(n).getAsString()));
                } else {
                    resolve(a.get(n));
                }
            }
        }
    }

    private static boolean isFile(JsonElement v) {
        return v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/files/");
    }
}
