// Stand-in for the subscription panel the app talks to (its REST API under /api/us/client/v1,
// /api/usconf and /api/openapi). A small working replacement, on 127.0.0.1 only, built on the
// JDK's HTTP server and Gson: it keeps its own data (registered users, their passwords and auth
// tokens, and what the operator configures in the data/*.json files beside it) and answers each endpoint
// by doing that work on its data. Each area of the API is one class (AuthApi, UserApi, ...) that
// registers its routes here.
package panel;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class Panel {
    /** One request, with its query, form or JSON body, and the user its Authorization names. */
    public static final class Req {
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public JsonObject json;
        public final Store.User user;

        Req(HttpExchange ex, Store store) throws IOException {
            parse(ex.getRequestURI().getRawQuery(), query);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && !body.isBlank()) json = JsonParser.parseString(body).getAsJsonObject();
            else parse(body, form);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth == null) auth = query.get("Authorization");
            user = store.byAuth(auth);
        }

        /** A field of the form, the JSON body or the query, in that order; "" when absent. */
        public String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) return json.get(name).getAsString();
            return query.getOrDefault(name, "");
        }

        private static void parse(String s, Map<String, String> into) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
    }

    /** What a route answers: an object written as JSON, or {@link Reply} for another status or body. */
    public interface Route { Object handle(Req req) throws Exception; }

    /** A reply with its own status, content type and body. */
    public static final class Reply {
        final int status; final String type; final byte[] body;
        public Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
        public static Reply text(int status, String text) { return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8)); }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    /** The catalogue is every *.json file of the data folder, their top-level keys merged. */
    public Panel(Path data) throws IOException {
        JsonObject catalogue = new JsonObject();
        try (var files = Files.list(data)) {
            for (Path f : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator)
                JsonParser.parseString(Files.readString(f)).getAsJsonObject().entrySet()
                        .forEach(e -> catalogue.add(e.getKey(), e.getValue()));
        }
        store = new Store(catalogue);
        AuthApi.register(this);
        UserApi.register(this);
        ConfigApi.register(this);
        OrderApi.register(this);
        PlanApi.register(this);
        NoticeApi.register(this);
        InviteApi.register(this);
        CouponApi.register(this);
        SearchApi.register(this);
        ChatApi.register(this);
        VersionApi.register(this);
        ProfileApi.register(this);
        SubscribeApi.register(this);
    }

    /** Registers a route: method is GET/POST/PUT/DELETE, path without the query. */
    public void on(String method, String path, Route route) { routes.put(method + " " + path, route); }

    /** Starts on 127.0.0.1 (port 0: any free port) and gives the base URL the app's XBOARD_URL takes. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What an area keeps open besides the HTTP server (SubscribeApi's node listeners): closed by stop(). */
    final java.util.List<java.io.Closeable> closing = new java.util.concurrent.CopyOnWriteArrayList<>();

    public void stop() {
        if (server != null) server.stop(0);
        for (java.io.Closeable c : closing) try { c.close(); } catch (IOException ignored) {}
    }

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Route route = routes.get(ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
            if (route == null) {
                System.out.println("[panel] no endpoint for " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
                reply = Reply.text(404, "no such endpoint");
            }
            else {
                Req req = new Req(ex, store);
                // Every /user/ endpoint of the client API needs a logged-in user.
                Object out = req.user == null && ex.getRequestURI().getPath().startsWith("/api/us/client/v1/user/")
                        ? fail(403, "未登录或登陆已过期", null) : route.handle(req);
                reply = out instanceof Reply ? (Reply) out
                        : new Reply(200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(reply.body); }
    }

    /** The envelope of /api/us/client/v1 answers (the app's ResultVo). */
    public static Map<String, Object> result(String status, String message, Object data, Map<String, Object> errors) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        m.put("data", data);
        m.put("errors", errors);
        return m;
    }

    public static Map<String, Object> ok(Object data) { return result("success", "操作成功", data, null); }

    /** A refusal of /api/us/client/v1: HTTP 422/403 with the message (and the field's error). */
    public static Reply fail(int status, String message, String field) {
        Map<String, Object> errors = null;
        if (field != null) { errors = new LinkedHashMap<>(); errors.put(field, java.util.List.of(message)); }
        return new Reply(status, "application/json; charset=utf-8",
                GSON.toJson(result("fail", message, null, errors)).getBytes(StandardCharsets.UTF_8));
    }

    /** The envelope of /api/usconf and /api/openapi answers (the app's Res). */
    public static Map<String, Object> res(boolean success, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("code", success ? 200 : 500);
        m.put("data", data);
        m.put("entry", false);
        return m;
    }

    /** One page of rows (page counts from 1) as the app's PageVo: total, page, size and the page's data. */
    public static Map<String, Object> page(java.util.List<JsonObject> rows, int page, int size) {
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) data.add(rows.get(i));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("total", rows.size());
        out.put("page", page);
        out.put("size", size);
        out.put("data", data);
        return out;
    }

    /** Runs the stand-in alone: java panel.Panel [port] [data folder]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/panel/data");
        System.out.println("[panel] " + new Panel(data).start(port));
    }
}
