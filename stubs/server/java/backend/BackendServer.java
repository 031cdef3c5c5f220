// Stands in for the app's backend: a small working server on the backend's host
// names, HTTPS on 443 and plain HTTP on 80, its data in memory (Api, seeded from seed.json), media
// served as bytes, minimal H5 pages, and two control calls for tests: POST /stub/member and
// GET /stub/requests?path=...
package backend;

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
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request is logged under its path, with any trailing slash trimmed, together with its
 * decoded query and urlencoded POST form parameters. The log is shared by both servers and guarded
 * by its own monitor, and calls to /stub/requests read it without being logged themselves.
 * Requests are then routed by path prefix to Api: member, call, media, or else page, which counts
 * a GET view when the page's third element is set. ensureStarted must run before anything is
 * served, and it marks the server started even when a BindException shows the ports are already
 * held. Any exception becomes a JSON 500 response, and the exchange is closed in every case.
 */
public final class BackendServer implements HttpHandler {

    static final String HOST = "api.m.host.example";
    static final char[] PASSWORD = "changeit".toCharArray();

    private static boolean started;

    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, List<Map<String, String>>> requests = new LinkedHashMap<>();

    private BackendServer(Api api) {
        this.api = api;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("backend stand-in listening on " + InetAddress.getByName(HOST).getHostAddress() + ":443 and :80");
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per class loader. A BindException means a server of this JVM started from
     * another (Robolectric sandbox) class loader already holds the ports: that one serves.
     */
    public static synchronized void ensureStarted() {
        if (started) return;
        try {
            String ks = System.getProperty("stub.serverKeyStore", "target/tls/server.p12");
            SSLContext ctx = sslContext(new File(ks));
            InetAddress addr = InetAddress.getByName(HOST);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(addr, 443), 50);
            HttpServer http = HttpServer.create(new InetSocketAddress(addr, 80), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(ctx));
            File dataDir = new File(System.getProperty("stub.dataDir", "stubs/server"));
            BackendServer handler = new BackendServer(new Api(dataDir));
            ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }
            });
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.createContext("/", handler);
                s.setExecutor(pool);
                s.start();
            }
        } catch (BindException e) {
            // already served by this JVM's server from another class loader
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        started = true;
    }

    /**
     * SunJSSE context. The JDK's TLS classes must not first load while Robolectric's Conscrypt provider
     * is first in the list, so Conscrypt is taken out while the context is built and put back after.
     */
    static SSLContext sslContext(File keyStore) throws Exception {
        Provider[] providers = Security.getProviders();
        Provider conscrypt = null;
        int position = 0;
        for (int i = 0; i < providers.length; i++) {
            if (providers[i].getName().startsWith("Conscrypt")) {
                conscrypt = providers[i];
                position = i + 1;
                break;
            }
        }
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(keyStore);
            try {
                ks.load(in, PASSWORD);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), null, null);
            ctx.createSSLEngine();
            return ctx;
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String key = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
            Map<String, String> p = params(ex);
            if (key.equals("/stub/requests")) {
                String askedPath = p.containsKey("path") ? p.get("path") : "";
                if (askedPath.length() > 1 && askedPath.endsWith("/")) askedPath = askedPath.substring(0, askedPath.length() - 1);
                Map<String, Object> m = Api.answer(200);
                synchronized (requests) {
                    m.put("requests", requests.containsKey(askedPath) ? new ArrayList<>(requests.get(askedPath)) : new ArrayList<>());
                    json(ex, m, 200);
                }
                return;
            }
            synchronized (requests) {
                if (!requests.containsKey(key)) requests.put(key, new ArrayList<Map<String, String>>());
                requests.get(key).add(p);
            }
            if (key.equals("/stub/member") && "POST".equals(ex.getRequestMethod())) {
                json(ex, api.member(p), 200);
            } else if (key.startsWith("/api/")) {
                Map<String, Object> m = api.call(key, p);
                if (m == null) send(ex, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
                // getPostId and ServerProxy (url/fetch) read the HTTP status; every other caller reads `status` from the body
                else json(ex, m, key.equals("/api/post/id") || key.equals("/api/url/fetch") ? (Integer) m.get("status") : 200);
            } else if (key.startsWith("/media/")) {
                Api.Media m = api.media(path);
                if (m == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, m.type, m.bytes);
            } else {
                page(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, Api.fail(500, String.valueOf(e)), 500);
        } finally {
            ex.close();
        }
    }

    private void page(HttpExchange ex, String path) throws IOException {
        String[] page = api.page(path);
        if (page == null) {
            send(ex, 404, "text/html; charset=utf-8", "<html><head><title>404</title></head></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (page[2] != null && "GET".equals(ex.getRequestMethod())) api.countView(page[2]);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(page[0]) + "</title></head><body><h1>"
                + escape(page[0]) + "</h1>" + (page[2] != null ? "<p>" + escape(page[1]) + "</p>" : page[1]) + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void json(HttpExchange ex, Map<String, Object> m, int code) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(m).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Query parameters, plus the urlencoded form of a POST. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        if (!"POST".equals(ex.getRequestMethod())) return p;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        form(new String(buf.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }
}
