/*
 * Each request goes to the first handler whose path prefix matches, in the order the prefixes were
 * first put into ROUTES. A path that no prefix matches is served as a static file.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own servers: every *.example host of the code maps to 127.0.0.1 (stubs/server/hosts),
 * HTTP on port 80 and HTTPS on 443. Requests go by path prefix to a handler; other GETs are served from
 * data/static/&lt;host&gt;/&lt;path&gt;.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final File DATA = new File(System.getProperty("stubserver.data", "stubs/server/data"));
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    private static boolean started;

    static {
        ROUTES.put("/api/v2/", new MallApi());
        for (String p : CoreApi.PATHS) ROUTES.put(p, new CoreApi());
        for (String p : PlayApi.PATHS) ROUTES.put(p, new PlayApi());
        ROUTES.put("/api/news/", new NewsApi());
        for (String p : MeApi.PATHS) ROUTES.put(p, new MeApi());
        for (String p : UserApi.PATHS) ROUTES.put(p, new UserApi());
        ROUTES.put("/download/", new DownloadApi());
        for (String p : NewsChannelApi.PATHS) ROUTES.put(p, new NewsChannelApi());
        for (String p : SearchApi.PATHS) ROUTES.put(p, new SearchApi());
        // Putting a key again keeps its first place in the LinkedHashMap, and VideoApi wraps the
        // handler stored there before.
        for (String p : VideoApi.PATHS) ROUTES.put(p, new VideoApi(ROUTES.get(p)));
        for (String p : HotApi.PATHS) ROUTES.put(p, new HotApi());
        for (String p : SignInApi.PATHS) ROUTES.put(p, new SignInApi());
    }

    private StubServer() {
    }

    /** Starts the server once; a server bound from another class loader (another Robolectric sandbox) is taken over. */
    public static synchronized void start() {
        if (started) return;
        HttpHandler root = StubServer::dispatch;
        try {
            bind("stubserver.http", 80, false, root);
            bind("stubserver.http83", 83, false, root);
            if (System.getProperty("stubserver.keystore") != null) bind("stubserver.https", 443, true, root);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server failed to start: " + e, e);
        }
        started = true;
    }

    private static void bind(String key, int port, boolean tls, HttpHandler root) throws Exception {
        HttpServer s = (HttpServer) System.getProperties().get(key);
        if (s == null) {
            InetSocketAddress at = new InetSocketAddress("127.0.0.1", port);
            if (tls) {
                HttpsServer hs = HttpsServer.create(at, 0);
                hs.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                s = hs;
            } else {
                s = HttpServer.create(at, 0);
            }
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            System.getProperties().put(key, s);
        } else {
            s.removeContext("/");
        }
        s.createContext("/", root);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pw = System.getProperty("stubserver.keystore.password", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (Map.Entry<String, HttpHandler> e : ROUTES.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(ex);
                    return;
                }
            }
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            File f = served(host, path);
            if (f.isFile()) {
                String type = URLConnection.guessContentTypeFromName(f.getName());
                send(ex, 200, type == null ? "application/octet-stream" : type, readAll(new FileInputStream(f)));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data file served for a GET of host and path (a folder's index.html). */
    static File served(String host, String path) {
        return new File(DATA, "static/" + host + path + (path.endsWith("/") ? "index.html" : ""));
    }

    /** Query and form-body fields of a request, by name. */
    static TreeMap<String, String> form(HttpExchange ex) throws IOException {
        TreeMap<String, String> m = new TreeMap<>();
        String q = ex.getRequestURI().getRawQuery();
        String all = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8) + (q == null ? "" : "&" + q);
        for (String p : all.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), "UTF-8"));
        }
        return m;
    }

    /** A data file (a path below DATA) read as JSON into the given type. */
    static <T> T read(String path, Class<T> type) {
        try {
            return GSON.fromJson(new String(readAll(new FileInputStream(new File(DATA, path))), StandardCharsets.UTF_8), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void json(HttpExchange ex, Object body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            for (int n; (n = i.read(b)) > 0; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /** Takes the app's signature tk out of the form: MD5 of the other trimmed values in key order. */
    static boolean signed(TreeMap<String, String> f) {
        String tk = f.remove("tk");
        StringBuilder sb = new StringBuilder();
        for (String v : f.values()) sb.append(v.trim());
        return md5(sb.toString()).equals(tk);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JSON object from alternating names and values (null values are left out when written). */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
