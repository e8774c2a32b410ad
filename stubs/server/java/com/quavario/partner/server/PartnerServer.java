/*
 * Stand-in for the app's backend servers (passport, account, service, adop, wallet, shop, upgrade, WeChat sign-in).
 * A small HTTP server on loopback (JDK com.sun.net.httpserver) that keeps its state in memory, seeded from
 * stubs/server/seed.json, and works out every answer from the request and that state.
 * The app reaches it through the system property partner.api.base: https://host/path?q goes to BASE/host/path?q.
 */
package com.quavario.partner.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PartnerServer {

    interface Handler {
        JsonObject handle(Req req) throws ApiError;
    }

    /** An answer with a non-zero code. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: its route ("/host/path") and its parameters from query, form and JSON body. */
    class Req {
        final String route;
        final Map<String, JsonElement> params = new LinkedHashMap<>();

        Req(String route) {
            this.route = route;
        }

        boolean has(String name) {
            JsonElement e = params.get(name);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        String str(String name) {
            JsonElement e = params.get(name);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        long num(String name, long def) throws ApiError {
            if (!has(name)) {
                return def;
            }
            try {
                return Math.round(Double.parseDouble(str(name)));
            } catch (NumberFormatException e) {
                throw new ApiError(400001, "参数错误: " + name);
            }
        }

        String need(String name) throws ApiError {
            if (!has(name)) {
                throw new ApiError(400001, "缺少参数: " + name);
            }
            return str(name);
        }

        /** The user of the session token ak (and uid when sent); 403001 otherwise. */
        JsonObject user() throws ApiError {
            String userId = sessions.get(str("ak"));
            if (userId == null || (has("uid") && !userId.equals(str("uid")))) {
                throw new ApiError(403001, "token is invalid");
            }
            return userById(userId);
        }

        /** The user when an ak is sent (403001 if it is unknown), else null. */
        JsonObject optionalUser() throws ApiError {
            return has("ak") ? user() : null;
        }

        /** The store of the session's user, found by the token alone. */
        JsonObject ownStore() throws ApiError {
            JsonObject store = state.getAsJsonObject("stores").getAsJsonObject(PartnerServer.str(user(), "flagship_store_id"));
            if (store == null) {
                throw new ApiError(400002, "尚未认证门店");
            }
            return store;
        }

        /** The store of the session's user, which the request's partner_id must name. */
        JsonObject store() throws ApiError {
            JsonObject store = ownStore();
            if (!str("partner_id").equals(PartnerServer.str(user(), "flagship_store_id"))) {
                throw new ApiError(400002, "partner_id 与当前账号不符");
            }
            return store;
        }

        int pageIndex() throws ApiError {
            return (int) Math.max(0, num("page_index", 0));
        }

        int pageSize() throws ApiError {
            return (int) Math.max(1, num("page_size", 10));
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private HttpServer http;
    private String baseUrl;
    private final Map<String, Handler> routes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Long> captchaTicks = new HashMap<>();
    final Map<String, String> wechatTokens = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    JsonObject state;
    private long seq;

    public static PartnerServer start(int port) throws IOException {
        PartnerServer server = new PartnerServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort();
        server.reset();
        AccountApi.register(server);
        ShopApi.register(server);
        PartnerApi.register(server);
        MoneyApi.register(server);
        server.http.createContext("/", server::serve);
        server.http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "partner-server");
            t.setDaemon(true);
            return t;
        }));
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        PartnerServer server = start(port);
        System.out.println("Partner server listening on " + server.baseUrl()
                + "  (run the app with -Dpartner.api.base=" + server.baseUrl() + ")");
    }

    public String baseUrl() {
        return baseUrl;
    }

    /** Reloads the seed file and forgets sessions, captchas and feedback. */
    public synchronized void reset() {
        String path = "stubs/server/seed.json";
        String text;
        try {
            text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("seed file not readable: " + Paths.get(path).toAbsolutePath(), e);
        }
        state = (JsonObject) resolve(JsonParser.parseString(text.replace("{base}", baseUrl)), now());
        sessions.clear();
        captchas.clear();
        captchaTicks.clear();
        wechatTokens.clear();
        feedbacks.clear();
        seq = 0;
    }

    /** The live state, for tests that need a different starting point. */
    public JsonObject state() {
        return state;
    }

    /** The last captcha sent to the mobile, or null. */
    public synchronized String captcha(String mobile) {
        return captchas.get(mobile);
    }

    /** Feedback received since the last reset, oldest first. */
    public synchronized List<JsonObject> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    void route(String route, Handler handler) {
        routes.put(route, handler);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", Png.forName(path.substring(5, path.length() - 4)));
                return;
            }
            if (path.startsWith("/upgrade.app.example/package/")) {
                byte[] apk = PartnerApi.packageFile(this, path.substring(path.lastIndexOf('/') + 1));
                if (apk != null) {
                    send(ex, 200, "application/vnd.android.package-archive", apk);
                    return;
                }
            }
            String route = URLDecoder.decode(path, "UTF-8");
            Handler handler = routes.get(route);
            if (handler == null) {
                send(ex, 404, "application/json;charset=utf-8", answer(404, "no such endpoint: " + route));
                return;
            }
            Req req = new Req(route);
            readParams(ex, req);
            JsonObject out;
            synchronized (this) {
                try {
                    out = handler.handle(req);
                    if (!out.has("code")) {
                        out.addProperty("code", 0);
                    }
                    if (!out.has("msg")) {
                        out.addProperty("msg", "");
                    }
                } catch (ApiError e) {
                    out = error(e.code, e.getMessage());
                }
            }
            send(ex, 200, "application/json;charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "application/json;charset=utf-8", answer(500, String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static byte[] answer(int code, String msg) {
        return GSON.toJson(error(code, msg)).getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void readParams(HttpExchange ex, Req req) throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), req.params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    req.params.put(e.getKey(), e.getValue());
                }
            } catch (RuntimeException ignored) {
                // not JSON after all: nothing to read
            }
        } else if (!body.isEmpty()) {
            parseForm(body, req.params);
        }
    }

    private static void parseForm(String text, Map<String, JsonElement> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, new JsonPrimitive(value));
        }
    }

    // ---- seed and state helpers ----

    private static final Pattern NOW = Pattern.compile("now(?:([+-])(\\d+)([dhms]))?");

    /** Turns "now", "now-3d", "now+2h" strings into epoch seconds, everywhere in the tree. */
    private static JsonElement resolve(JsonElement e, long now) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(resolve(entry.getValue(), now));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i), now));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = NOW.matcher(e.getAsString());
            if (m.matches()) {
                long t = now;
                if (m.group(1) != null) {
                    long unit = "d".equals(m.group(3)) ? 86400 : "h".equals(m.group(3)) ? 3600 : "m".equals(m.group(3)) ? 60 : 1;
                    t += ("-".equals(m.group(1)) ? -1 : 1) * Long.parseLong(m.group(2)) * unit;
                }
                return new JsonPrimitive(t);
            }
        }
        return e;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A number unique within this state, for new ids and tokens. */
    long nextSeq() {
        return ++seq;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    JsonArray array(String name) {
        return state.getAsJsonArray(name);
    }

    JsonObject userById(String userId) {
        for (JsonElement e : array("users")) {
            if (str(e.getAsJsonObject(), "user_id").equals(userId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject userByMobile(String mobile) {
        for (JsonElement e : array("users")) {
            if (!mobile.isEmpty() && str(e.getAsJsonObject(), "mobile").equals(mobile)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject copy(JsonObject o, String... names) {
        JsonObject out = new JsonObject();
        for (String n : names) {
            if (o.has(n)) {
                out.add(n, o.get(n).deepCopy());
            }
        }
        return out;
    }

    /** One page of rows, with has_more 1 (more) or 2 (end). */
    static JsonObject page(List<JsonElement> rows, Req req) throws ApiError {
        int size = req.pageSize();
        int from = Math.min(rows.size(), req.pageIndex() * size);
        int to = Math.min(rows.size(), from + size);
        JsonArray data = new JsonArray();
        for (JsonElement e : rows.subList(from, to)) {
            data.add(e.deepCopy());
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        out.addProperty("msg", "");
        out.addProperty("has_more", to < rows.size() ? 1 : 2);
        out.add("data", data);
        return out;
    }

    static List<JsonElement> list(JsonArray a) {
        List<JsonElement> out = new ArrayList<>();
        a.forEach(out::add);
        return out;
    }
}
