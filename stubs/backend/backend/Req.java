/*
 * Part of the replacement of the app's backend API: one request as the handlers see it. Parameters come from
 * the query string and from a form (application/x-www-form-urlencoded), multipart (fields and files) or
 * JSON body (its top-level values; the whole object stays in json, with timeStamp/nonce/sign/appId ignored).
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Req {

    /** Thrown by a handler: answered as codeState 0 with this message. */
    public static final class Fail extends RuntimeException {
        public Fail(String message) {
            super(message, null, false, false);
        }
    }

    /** A multipart file part. */
    public record Upload(String field, String fileName, byte[] bytes) {
    }

    public final String method;
    public final String path;
    public final Store store;
    public final Map<String, List<String>> params = new LinkedHashMap<>();
    public final List<Upload> files = new ArrayList<>();
    /** The JSON body, or null. */
    public JsonObject json;

    Req(HttpExchange ex, Store store) throws IOException {
        this.store = store;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getPath();
        form(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (m.find()) {
                multipart(body, m.group(1));
            }
        } else if (type.toLowerCase(Locale.ROOT).contains("json") || text.startsWith("{")) {
            json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    add(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            form(text);
        }
    }

    /** The first value of a parameter, "" when absent. */
    public String p(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? "" : values.get(0).trim();
    }

    /** Every value of a repeated parameter (e.g. imageList=...&imageList=...). */
    public List<String> all(String name) {
        return params.getOrDefault(name, Collections.emptyList());
    }

    public int i(String name, int def) {
        try {
            return Integer.parseInt(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double d(String name, double def) {
        try {
            return Double.parseDouble(p(name));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A parameter that must be there: else the app is told {@code message}. */
    public String need(String name, String message) {
        String v = p(name);
        if (v.isEmpty()) {
            throw new Fail(message);
        }
        return v;
    }

    /** The user named by parameter {@code idName} (userId or id), checked against token when one is sent. */
    public JsonObject user(String idName) {
        return store.userFor(p(idName), p("token"));
    }

    private void add(String name, String value) {
        params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (!k.isEmpty()) {
                add(URLDecoder.decode(k, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void multipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF (or "--" at the end)
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + blank.length, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                files.add(new Upload(name, fileName, content));
            } else if (name != null) {
                add(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
