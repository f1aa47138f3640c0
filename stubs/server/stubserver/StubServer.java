/*
 * Stub server: stands in for the magazine service, the app's backend (and for the outside services
 * the app reaches through the same server setting: Vimeo's and SoundCloud's APIs, Twitter's OAuth).
 * It serves only the endpoints the app calls, from the data in stubs/server/data, and keeps what
 * the app sends (accounts, sessions, purchases, devices, ratings, comments) in memory.
 *
 * Start: StubServer.start(0) in a test (a free port; getOrigin() is the value for the
 * jaltetix.server property), or main(port [data folder]) from the README command.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** Written in the data where a URL points at this server; replaced by its origin in answers. */
    static final String ORIGIN = "$ORIGIN";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final Path mData;
    private final Catalog mCatalog;
    private final Accounts mAccounts;
    private final Jcsip mJcsip;
    private final Gateway mGateway;
    private final Plugins mPlugins;
    private final Media mMedia;

    private StubServer(int port, Path data) throws IOException {
        mData = data;
        mCatalog = new Catalog(read(data.resolve("catalog.json")));
        mAccounts = new Accounts(mCatalog, read(data.resolve("accounts.json")));
        mJcsip = new Jcsip(mCatalog, mAccounts);
        mGateway = new Gateway(mCatalog, mAccounts);
        mPlugins = new Plugins(mCatalog, mAccounts);
        mMedia = new Media(mCatalog, read(data.resolve("services.json")), data.resolve("media"));
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mExecutor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::serve);
        mHttp.start();
    }

    /** Starts on the port (0: a free one) with the data in stubs/server/data under the working folder. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "server", "data"));
    }

    public static StubServer start(int port, Path data) throws IOException {
        System.setProperty("java.awt.headless", "true");
        return new StubServer(port, data);
    }

    public int getPort() {
        return mHttp.getAddress().getPort();
    }

    /** For example http://127.0.0.1:8080: the value for the app's jaltetix.server property. */
    public String getOrigin() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println("Stub magazine service on " + server.getOrigin() + " (data " + server.mData + ")");
    }

    static JsonObject read(Path file) throws IOException {
        return GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), JsonObject.class);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            route(call, call.path);
        } catch (Fail f) {
            call.json(f.status, error(f.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            call.json(500, error(String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private void route(Call c, String p) throws IOException {
        if (p.startsWith("/jcsip/mobile/v1/")) {
            mJcsip.handle(c, p.substring("/jcsip/mobile/v1/".length()));
        } else if (p.equals("/Frontend/WebService/gateway.php")) {
            mGateway.handle(c);
        } else if (p.equals("/Frontend/WebService/pluginAction.php")) {
            mPlugins.handle(c);
        } else if (p.startsWith("/Frontend/WebService/WebsiteGateway/")
                || p.equals("/Frontend/WebService/update-settings.php") || p.startsWith("/auth/")) {
            mAccounts.handleWeb(c, p);
        } else if (p.equals("/en/privacy") || p.equals("/en/terms")) {
            byte[] page = Files.readAllBytes(mData.resolve("pages").resolve(p.substring(4) + ".html"));
            c.text(200, "text/html; charset=utf-8", new String(page, StandardCharsets.UTF_8));
        } else if (!mMedia.handle(c, p)) {
            throw new Fail(404, "No such endpoint: " + c.method + " " + p);
        }
    }

    static Map<String, Object> error(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", "error");
        m.put("message", message);
        return m;
    }

    /** The number, or fallback when there is none; a 400 answer when it is not a number. */
    static int number(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, "Not a number: " + s);
        }
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("data", data);
        return m;
    }

    /** An answer other than 200, raised anywhere while serving a request. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its path, query, form or multipart fields, headers and cookies; and its answer. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final String origin;
        final Map<String, String> query;
        final Map<String, List<String>> fields = new LinkedHashMap<>();

        Call(HttpExchange exchange) throws IOException {
            ex = exchange;
            method = exchange.getRequestMethod();
            // the app asks for ".../WebService//getYoutubeThumbnail.php": one slash is meant
            path = exchange.getRequestURI().getPath().replaceAll("/{2,}", "/");
            String host = exchange.getRequestHeaders().getFirst("Host");
            origin = "http://" + (host != null ? host : "127.0.0.1:" + exchange.getLocalAddress().getPort());
            query = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> e : parseForm(exchange.getRequestURI().getRawQuery()).entrySet()) {
                query.put(e.getKey(), e.getValue().get(0));
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                fields.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** A query parameter, or else a form field; null when neither is there. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            List<String> values = fields.get(name);
            return values == null ? null : values.get(0);
        }

        String need(String name) {
            String value = param(name);
            if (value == null) {
                throw new Fail(400, "Missing " + name);
            }
            return value;
        }

        /** The value of a cookie, from every Cookie header (stored Set-Cookie strings included). */
        String cookie(String name) {
            List<String> headers = ex.getRequestHeaders().get("Cookie");
            if (headers != null) {
                for (String header : headers) {
                    for (String pair : header.split(";")) {
                        String[] kv = pair.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(name)) {
                            return kv[1];
                        }
                    }
                }
            }
            return null;
        }

        void json(int status, Object body) throws IOException {
            text(status, "application/json; charset=utf-8", GSON.toJson(body));
        }

        void text(int status, String type, String body) throws IOException {
            send(status, type, body.replace(ORIGIN, origin).getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String type, byte[] body) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }

        void setCookie(String name, String value) {
            ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Path=/; HttpOnly");
        }

        private void parseMultipart(byte[] body, String boundary) {
            // ISO-8859-1 keeps one char per byte, so the parts can be cut out of the text
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (split < 0 || nameAt < 0 || nameAt > split) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String value = part.substring(split + 4);
                if (value.endsWith("\r\n")) {
                    value = value.substring(0, value.length() - 2);
                }
                value = new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            out.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
        }
        return out;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
