/*
 * Replacement of the app's backend API, written for this app: a small HTTP server (the JDK's
 * com.sun.net.httpserver + Gson) that answers /api/<Controller>/<Action> whatever the host name, serves
 * /files/<name> (placeholder images, uploads) and keeps its state in memory (Store, seeded from data.json).
 * In-process: Backend.start() binds a free loopback port and sets the OkGo stand-in's setting
 * okgo.redirect=127.0.0.1:<port>; Backend.stop() ends it. Alone: main([port]), default port 8123.
 * Setting: backend.dir = the folder holding data.json and files/ (default stubs/backend, relative to the working dir).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Backend {

    /** One path's work: answers an envelope (ok/err) or throws Req.Fail with the message the app shows. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final String REDIRECT_PROPERTY = "okgo.redirect";
    private static Backend running;

    private final HttpServer server;
    private final Store store;
    private final Map<String, Handler> routes = new HashMap<>();

    private Backend(int port, File dir) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(dir, "http://127.0.0.1:" + server.getAddress().getPort());
        IndexApi.register(this);
        LoginApi.register(this);
        UserApi.register(this);
        DustbinApi.register(this);
        SecondhandApi.register(this);
        ShopApi.register(this);
        OrderApi.register(this);
        CartApi.register(this);
        ServiceApi.register(this);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server in-process on a free loopback port (once) and points okgo.redirect at it. */
    public static synchronized Backend start() throws IOException {
        if (running == null) {
            running = new Backend(0, dir());
            System.setProperty(REDIRECT_PROPERTY, "127.0.0.1:" + running.port());
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
            System.clearProperty(REDIRECT_PROPERTY);
        }
    }

    /** The running server, or null. */
    public static synchronized Backend running() {
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8123 */
    public String baseUrl() {
        return store.base;
    }

    public Store store() {
        return store;
    }

    /** The last SMS code sent to a mobile and not used yet (what the user would read on the phone), or null. */
    public String smsCode(String mobile) {
        synchronized (store) {
            return store.smsCode(mobile);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8123, dir());
        System.out.println("Backend listening on " + b.baseUrl() + "  (app setting: -D" + REDIRECT_PROPERTY
                + "=127.0.0.1:" + b.port() + ")");
        Thread.currentThread().join();
    }

    private static File dir() {
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        if (!new File(dir, "data.json").isFile()) {
            throw new IllegalStateException("no data.json in " + dir.getAbsolutePath() + " (set -Dbackend.dir)");
        }
        return dir;
    }

    /** Registers "Controller/Action" (under /api/, any case) or a full path starting with "/". */
    void route(String path, Handler handler) {
        routes.put((path.startsWith("/") ? path : "/api/" + path).toLowerCase(Locale.ROOT), handler);
    }

    static JsonObject ok(Object data) {
        return ok(data, "成功");
    }

    static JsonObject ok(Object data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("codeState", 1);
        o.addProperty("message", message);
        o.add("data", GSON.toJsonTree(data));
        return o;
    }

    static JsonObject err(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("codeState", 0);
        o.addProperty("message", message);
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            Handler handler = routes.get(path.toLowerCase(Locale.ROOT));
            if (handler == null) {
                System.out.println("backend: " + ex.getRequestMethod() + " " + path + " -> no such path");
                send(ex, 404, "application/json; charset=utf-8", GSON.toJson(err("no such path: " + path)));
                return;
            }
            Req req = new Req(ex, store);
            Object answer;
            synchronized (store) {
                try {
                    answer = handler.handle(req);
                } catch (Req.Fail f) {
                    answer = err(f.getMessage());
                }
            }
            String body = GSON.toJson(answer);
            System.out.println("backend: " + req.method + " " + path + " -> "
                    + (body.length() > 160 ? body.substring(0, 160) + "..." : body));
            send(ex, 200, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(err("server error: " + e)));
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.upload(name);
        File file = new File(store.dir, "files/" + name);
        if (bytes == null && !name.contains("/") && !name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? "image/jpeg" : name.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
