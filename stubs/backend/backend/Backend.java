/*
 * Stand-in for the coach app's JSON backend, written for this project's tests and start command:
 * the real server can't be had here. It listens on 127.0.0.1 (a free port), keeps an in-memory store
 * seeded from seed.json beside it, and computes every answer from that store and the request.
 * Each reply is HTTP 200 with a JSON body whose ResponseCode is "200", "401" (missing or unknown
 * Bearer token) or "422" (refused input, with ResponseMsg). The calls are registered by area in
 * the *Api classes of this package.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Backend {
    public static final String PATH = "/api/coach/";

    /** One call of the app: its answer is the JSON body. */
    public interface Route {
        JSONObject answer(Call call) throws Exception;
    }

    /** Thrown by a route to answer 422; detail is ResponseMsg (a string or an object of field errors). */
    public static class Refused extends Exception {
        final Object detail;

        public Refused(Object detail) {
            super(String.valueOf(detail));
            this.detail = detail;
        }
    }

    /** What a route sees of one request. */
    public static class Call {
        public final Backend backend;
        public final String method;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public JSONObject user;

        Call(Backend backend, String method) {
            this.backend = backend;
            this.method = method;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        /** A parameter that must not be empty, else 422. */
        public String required(String name) throws Refused {
            String value = param(name).trim();
            if (value.isEmpty()) throw new Refused("The " + name.replace('_', ' ') + " field is required.");
            return value;
        }
    }

    public final JSONObject store;
    private final Map<String, Route> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>();
    private final Map<String, String> pages = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    private HttpServer server;
    private int lastId = 1000;

    public Backend() throws IOException {
        try (InputStream in = Backend.class.getResourceAsStream("seed.json")) {
            store = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
            resolveDates(store);
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        AccountApi.register(this);
        BookingApi.register(this);
        CustomerApi.register(this);
        SalesApi.register(this);
        GroupApi.register(this);
        ScheduleApi.register(this);
        NotificationApi.register(this);
    }

    /** Starts a backend on a free port of 127.0.0.1. */
    public static Backend start() throws IOException {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/", backend::handle);
        backend.server.start();
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a call that needs the Bearer token. */
    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Registers a call that is made before log in. */
    public void openRoute(String path, Route route) {
        routes.put(path, route);
        open.add(path);
    }

    /** Serves a plain HTML page at this path (outside the API), such as a customer's document. */
    public void page(String path, String html) {
        pages.put(path, html);
    }

    public String pageUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Hands out a token for this user, as log in does. */
    public String issueToken(JSONObject user) throws org.json.JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.getString("user_id"));
        return token;
    }

    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public JSONArray table(String name) throws org.json.JSONException {
        if (!store.has(name)) store.put(name, new JSONArray());
        return store.getJSONArray(name);
    }

    /** The first row of a table whose key holds this value, or null. */
    public JSONObject find(String table, String key, String value) throws org.json.JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) return rows.getJSONObject(i);
        }
        return null;
    }

    /** The rows of a table whose key holds this value, in table order. */
    public List<JSONObject> rows(String table, String key, String value) throws org.json.JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) list.add(rows.getJSONObject(i));
        }
        return list;
    }

    /** Removes the rows of a table whose key holds this value; answers how many went. */
    public int remove(String table, String key, String value) throws org.json.JSONException {
        JSONArray rows = table(table);
        int removed = 0;
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                rows.remove(i);
                removed++;
            }
        }
        return removed;
    }

    public static JSONObject ok(String message, Object data) throws org.json.JSONException {
        JSONObject body = new JSONObject().put("ResponseCode", "200").put("ResponseMsg", message);
        if (data != null) body.put("data", data);
        return body;
    }

    private static JSONObject status(String code, Object message) throws org.json.JSONException {
        return new JSONObject().put("ResponseCode", code).put("ResponseMsg", message);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String page = pages.get(exchange.getRequestURI().getPath());
        if (page != null) {
            send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject body;
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = path.startsWith(PATH) ? routes.get(path.substring(PATH.length())) : null;
            Call call = new Call(this, exchange.getRequestMethod());
            parseForm(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] raw = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), call);
            } else {
                parseForm(new String(raw, StandardCharsets.UTF_8), call.params);
            }
            if (route == null) {
                body = status("404", "Unknown call " + path);
            } else if (!open.contains(path.substring(PATH.length())) && (call.user = bearer(exchange)) == null) {
                body = status("401", "Unauthenticated.");
            } else {
                try {
                    body = route.answer(call);
                } catch (Refused refused) {
                    body = status("422", refused.detail);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = new JSONObject();
            try {
                body = status("500", String.valueOf(e));
            } catch (org.json.JSONException ignored) {
            }
        }
        send(exchange, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject bearer(HttpExchange exchange) throws org.json.JSONException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Bearer ")) return null;
        String userId = tokens.get(header.substring(7).trim());
        return userId == null ? null : find("users", "user_id", userId);
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become params, parts with a filename become files. */
    private static void parseMultipart(byte[] raw, String boundary, Call call) {
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            int at = head.indexOf("name=\"");
            if (at < 0) continue;
            String name = head.substring(at + 6, head.indexOf('"', at + 6));
            byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=\"")) {
                call.files.put(name, bytes);
            } else {
                call.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Seed values like "+3" under keys ending in "date" are days from today, so the seed stays current. */
    private static void resolveDates(Object node) throws org.json.JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) resolveDates(((JSONArray) node).get(i));
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = object.get(key);
                if (key.endsWith("date") && value instanceof String && ((String) value).matches("[+-]\\d+")) {
                    object.put(key, LocalDate.now().plusDays(Integer.parseInt(((String) value).substring(1)) * (((String) value).startsWith("-") ? -1 : 1)).toString());
                } else {
                    resolveDates(value);
                }
            }
        }
    }
}
