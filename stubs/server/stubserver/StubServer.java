/*
 * Stands in for the app's server (App.baseUrl paths, plain or through the API gateway) and its
 * log store (/logstores/app-logs/track, HTTPS only), which can't be had here. Answers are computed
 * from the request and the data file (data.json); sessions and received logs live in memory.
 * The app reaches it through http(s).proxyHost=127.0.0.1 / http(s).proxyPort=port(): plain requests
 * are passed to the HTTP side, a CONNECT tunnel to the TLS side, whose certificate for
 * app-logs.example the JDK's keytool makes at start; tls() trusts it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final SSLContext tls;
    private final ServerSocket proxy;
    private final JsonObject data;
    private final Map<String, String> sessions = new ConcurrentHashMap<>(); // sessionid -> uid
    private final List<JsonObject> logs = Collections.synchronizedList(new ArrayList<>());

    private StubServer(int port, String dataFile) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), UTF_8)).getAsJsonObject();
        obj("sessions").entrySet().forEach(e -> sessions.put(e.getKey(), e.getValue().getAsString()));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        tls = selfSigned("app-logs.example");
        tlsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public static StubServer start(int port, String dataFile) throws Exception {
        StubServer s = new StubServer(port, dataFile);
        s.server.start();
        s.tlsServer.start();
        daemon(s::accept);
        return s;
    }

    public int port() { return proxy.getLocalPort(); }

    /** Holds the TLS side's key and trusts its certificate. */
    public SSLContext tls() { return tls; }

    public void stop() {
        try { proxy.close(); } catch (IOException ignored) { }
        server.stop(0);
        tlsServer.stop(0);
    }

    public List<JsonObject> logs() { synchronized (logs) { return new ArrayList<>(logs); } }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server/data.json");
        System.out.println("stub server on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject r;
        int status = 200;
        try {
            if (path.equals("/logstores/app-logs/track")) {
                if (!(ex instanceof HttpsExchange)) {
                    ex.sendResponseHeaders(403, -1);
                    ex.close();
                    return;
                }
                for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("__logs__")) {
                    logs.add(e.getAsJsonObject());
                    System.out.println("log: " + e);
                }
                ex.sendResponseHeaders(200, -1);
                ex.close();
                return;
            }
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            p.putAll(form(body));
            switch (path) {
                case "/userInfo/applogin": r = login(p); break;
                case "/userInfo/findUserInfo": r = userInfo(p); break;
                case "/userInfo/refreshSession":
                    r = sessions.containsKey(str(p.get("sessionid"))) ? ok() : err(2, "session expired"); break;
                case "/exam/findCategoryCourse": r = category(p.get("categoryid")); break;
                case "/userInfo/getAdList": r = ads(p); break;
                case "/exam/findClassTabbar": r = classTabbar(p.get("categoryId")); break;
                case "/live/getvideocodebychannelnumber_v2": r = channel(p); break;
                case "/pc/live/getlastplayposition": r = position(p); break;
                case "/pc/video/isEvaluateAuditionClass":
                    r = find("evaluations", p) != null ? ok() : err(6, "evaluation and trial-class standard not met"); break;
                default: status = 404; r = err(404, "no such path: " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            r = err(400, "bad request: " + e.getMessage());
        }
        byte[] out = r.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // the proxy port: reads a request's head, then relays the connection both ways
    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket c = proxy.accept();
                daemon(() -> relay(c));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void relay(Socket c) {
        try (c) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
            }
            boolean connect = head.toString(ISO_8859_1).startsWith("CONNECT ");
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), (connect ? tlsServer : server).getAddress().getPort())) {
                if (connect) c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(ISO_8859_1));
                else s.getOutputStream().write(head.toByteArray());
                daemon(() -> {
                    try { in.transferTo(s.getOutputStream()); s.shutdownOutput(); } catch (IOException ignored) { }
                });
                s.getInputStream().transferTo(c.getOutputStream());
            }
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    // a key and a self-signed certificate for host, made by the JDK's keytool
    private static SSLContext selfSigned(String host) throws Exception {
        Path store = Files.createTempFile("stub-tls", ".p12");
        Files.delete(store);
        String pass = UUID.randomUUID().toString();
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", host, "-keyalg", "RSA", "-keysize", "2048", "-validity", "7",
                "-dname", "CN=" + host, "-ext", "SAN=dns:" + host, "-storetype", "PKCS12",
                "-keystore", store.toString(), "-storepass", pass, "-keypass", pass).inheritIO().start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) { ks.load(in, pass.toCharArray()); }
        Files.delete(store);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass.toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ctx;
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject a = account("username", p.get("user"));
        if (a == null) return err(1, "unknown user");
        if (a.has("weixin")) return err(1, "this account signs in with WeChat");
        if (!a.get("password").getAsString().equals(p.get("pwd"))) return err(1, "wrong user name or password");
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, a.get("uid").getAsString());
        JsonObject r = a.deepCopy();
        r.remove("password");
        r.addProperty("errcode", 0);
        r.add("nickname", a.get("nickName"));
        r.addProperty("sessionid", sid);
        return r;
    }

    private JsonObject userInfo(Map<String, String> p) {
        JsonObject a = account("uid", p.get("uid"));
        if (!live(p) || a == null) return err(2, "session expired");
        JsonObject u = new JsonObject();
        for (String k : new String[]{"nickName", "sex", "icon", "level", "validay", "address"}) u.add(k, a.get(k));
        return with(ok(), "userInfo", u);
    }

    private JsonObject account(String k, String v) {
        for (JsonElement e : arr("accounts")) if (e.getAsJsonObject().get(k).getAsString().equals(v)) return e.getAsJsonObject();
        return null;
    }

    private JsonObject category(String id) {
        JsonObject c = obj("categories").getAsJsonObject(str(id));
        if (c == null) return err(4, "unknown category " + id);
        JsonObject r = c.deepCopy();
        r.addProperty("errcode", 0);
        r.addProperty("categoryId", Long.parseLong(id));
        if (!r.has("courseList")) r.add("courseList", new JsonArray());
        for (JsonElement course : r.getAsJsonArray("courseList")) course.getAsJsonObject().addProperty("categoryId", id);
        return r;
    }

    private JsonObject ads(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("ads")) {
            if (!matches(e.getAsJsonObject(), p)) continue;
            JsonObject ad = new JsonObject();
            for (String k : new String[]{"img", "link", "title"}) ad.add(k, e.getAsJsonObject().get(k));
            list.add(ad);
        }
        return with(ok(), "list", list);
    }

    private JsonObject classTabbar(String id) {
        JsonElement show = obj("classTabbar").get(str(id));
        return show == null ? err(5, "unknown category " + id) : with(ok(), "isShow", show);
    }

    private JsonObject channel(Map<String, String> p) {
        if (!live(p)) return err(2, "session expired");
        String no = str(p.get("channelnumber"));
        JsonObject c = obj("channels").getAsJsonObject(no);
        if (c == null) return err(7, "no such live channel " + no);
        JsonObject r = c.deepCopy();
        r.addProperty("errcode", 0);
        r.addProperty("channelnumber", no);
        return r;
    }

    private JsonObject position(Map<String, String> p) {
        JsonObject e = find("positions", p);
        if (e == null) return err(8, "no play position stored");
        return with(with(ok(), "lastposition", e.get("lastposition")), "unitid", e.get("unitid"));
    }

    // the first entry of that data list whose request-named fields all match
    private JsonObject find(String list, Map<String, String> p) {
        for (JsonElement e : arr(list)) if (matches(e.getAsJsonObject(), p)) return e.getAsJsonObject();
        return null;
    }

    // every field of the entry that is also a request field name must equal the request's value
    private static boolean matches(JsonObject e, Map<String, String> p) {
        for (String k : new String[]{"type", "categoryid", "courseid", "uid", "code", "CourseId", "vid"}) {
            if (e.has(k) && !e.get(k).getAsString().equals(p.get(k))) return false;
        }
        return true;
    }

    private boolean live(Map<String, String> p) {
        return p.get("uid") != null && p.get("uid").equals(sessions.get(str(p.get("sessionid"))));
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }

    // a section of the data; a data file may leave sections out
    private JsonObject obj(String k) { return data.has(k) ? data.getAsJsonObject(k) : new JsonObject(); }

    private JsonArray arr(String k) { return data.has(k) ? data.getAsJsonArray(k) : new JsonArray(); }

    private static String str(String s) { return s == null ? "" : s; }

    private static JsonObject ok() {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", 0);
        return r;
    }

    private static JsonObject err(int code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("errcode", code);
        r.addProperty("errmsg", msg);
        return r;
    }

    private static JsonObject with(JsonObject r, String k, JsonElement v) {
        r.add(k, v);
        return r;
    }
}
