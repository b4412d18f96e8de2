// Stand-in for the app's backend (not obtainable): an HTTPS server on localhost answering the app's REST API.
package apistub;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Start with ApiServer.start(0); point the app's environment_api preference at baseUrl() and
 * call trustThisServer() so the JVM accepts its self-made certificate.
 */
public class ApiServer {
    /** The app's real-time (Pusher) app key, as the app has it (UtilsDegusta.getPusherAppKey); the secret is PASS. */
    static final String PUSHER_KEY = "YOUR_PUSHER_APP_KEY";
    private static final char[] PASS = "apistub".toCharArray();
    private static KeyStore keyStore;

    private final HttpsServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Http.Router router = new Http.Router();
    private final CardTokenApi cardTokens;

    private ApiServer(Store store, int port) throws Exception {
        this.store = store;
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore(), PASS);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore());
        // trust of its own: with none given, the TLS provider (Conscrypt under Robolectric) would read the JVM's
        // default trust now and keep it for every later context, before trustThisServer has added this certificate
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 64);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apistub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        new AccountApi(store).routes(router);
        new RestaurantApi(store).routes(router);
        new ReservationApi(store).routes(router);
        new ExperienceApi(store).routes(router);
        new SocialApi(store).routes(router);
        cardTokens = new CardTokenApi(store);
        cardTokens.routes(router);
    }

    public static ApiServer start(int port) throws Exception {
        return start(port, seedPath());
    }

    public static ApiServer start(int port, Path seed) throws Exception {
        ApiServer s = new ApiServer(Store.load(seed), port);
        s.server.start();
        s.store.base = s.baseUrl();
        return s;
    }

    static Path seedPath() {
        String p = System.getProperty("apistub.seed");
        if (p != null && !p.isEmpty()) return Paths.get(p);
        for (Path d = Paths.get("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path f = d.resolve("stubs/server/seed.json");
            if (Files.exists(f)) return f;
        }
        return Paths.get("stubs/server/seed.json");
    }

    public String baseUrl() {
        return "https://localhost:" + server.getAddress().getPort() + "/";
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public java.util.List<String> requests() {
        return store.requests();
    }

    private final Map<String, int[]> failures = new java.util.LinkedHashMap<>();

    /**
     * Test hook: the next `times` calls whose path ends with pathEnd ("": any) get this status
     * (0: the connection drops unanswered); times 0 ends it.
     */
    public synchronized void failNext(String pathEnd, int status, int times) {
        if (times > 0) failures.put(pathEnd, new int[]{status, times});
        else failures.remove(pathEnd);
    }

    private synchronized Integer forcedStatus(String path) {
        for (Map.Entry<String, int[]> f : failures.entrySet()) {
            if (path.endsWith(f.getKey())) {
                if (--f.getValue()[1] <= 0) failures.remove(f.getKey());
                return f.getValue()[0];
            }
        }
        return null;
    }

    /** Starts the real-time service's stand-in at this address (the host names it for that service's host); chat changes are published there. */
    public void startRealtime(InetSocketAddress at) throws Exception {
        store.realtime = PusherService.start(at, PUSHER_KEY, new String(PASS), store.requests);
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Makes HttpsURLConnection and the JVM default trust accept exactly this server's certificate and the name localhost. */
    public void trustThisServer() {
        try {
            KeyStore ts = KeyStore.getInstance("PKCS12");
            ts.load(null, null);
            ts.setCertificateEntry("apistub", certificate());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ts);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> "localhost".equals(host) || "127.0.0.1".equals(host));
            // OkHttp (Picasso's downloader) reads the JVM's default trust store instead
            Path trust = Files.createTempFile("apistub-trust", ".p12");
            trust.toFile().deleteOnExit();
            try (OutputStream os = Files.newOutputStream(trust)) {
                ts.store(os, PASS);
            }
            System.setProperty("javax.net.ssl.trustStore", trust.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASS));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Certificate certificate() throws Exception {
        return keyStore().getCertificate("localhost");
    }

    /**
     * One key pair per JVM, made by the JDK's keytool into a temporary PKCS12 file; test sandboxes with their
     * own class loaders find it through a system property, so the trust any of them sets holds for all.
     */
    static synchronized KeyStore keyStore() throws Exception {
        if (keyStore != null) return keyStore;
        String kept = System.getProperty("apistub.keystore");
        if (kept != null && Files.exists(Paths.get(kept))) {
            keyStore = load(Paths.get(kept));
            return keyStore;
        }
        Path dir = Files.createTempDirectory("apistub");
        Path file = dir.resolve("localhost.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:" + PusherService.HOST,
                "-storetype", "PKCS12", "-keystore", file.toString(), "-storepass", new String(PASS), "-keypass", new String(PASS))
                .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException("keytool failed: " + out);
        dir.toFile().deleteOnExit();
        file.toFile().deleteOnExit();
        System.setProperty("apistub.keystore", file.toString());
        keyStore = load(file);
        return keyStore;
    }

    private static KeyStore load(Path file) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(file)) {
            ks.load(in, PASS);
        }
        return ks;
    }

    // ---- dispatch ---------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            java.net.URI uri = ex.getRequestURI();
            // "//webhooks/..." (the app's base URL ends in "/", the Pusher auth path starts with one) parses as an authority
            String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? uri.getRawAuthority() + "/" : "")
                    + uri.getRawPath().replaceAll("/+", "/").replaceAll("^/|/$", "");
            String rawQuery = ex.getRequestURI().getRawQuery();
            byte[] raw = ex.getRequestBody().readAllBytes();
            store.requests.add(method + " " + path);
            Integer forced = forcedStatus(path);
            if (forced != null) {
                // 0: nothing is sent and the exchange is closed, so the client sees a dropped connection
                if (forced > 0) send(ex, forced, J.o("status", "error", "user_msg", "", "user_error", 0, "no_fabric", 1, "error_code", "0" + forced));
                return;
            }
            if (path.startsWith("img/")) {
                image(ex, path.substring(4));
                return;
            }
            if (path.equals("oauth/token")) {
                token(ex, method, rawQuery, raw);
                return;
            }
            if (path.equals("flex/v2/sessions")) {
                cardTokens.sessions(ex, method, raw);
                return;
            }
            if (path.equals("webhooks/1/pusher/auth")) {
                pusherAuth(ex, rawQuery, raw);
                return;
            }
            if (!store.validToken(ex.getRequestHeaders().getFirst("access_token"))) {
                send(ex, 401, J.o("error", "invalid_token", "user_msg", "", "user_error", 0, "no_fabric", 1, "error_code", "0401"));
                return;
            }
            Http.Req req = new Http.Req(store, method, path, rawQuery, raw);
            Http.Route route = router.find(method, path, req.params);
            if (route == null) {
                send(ex, 404, J.o("status", "error", "user_msg", "", "user_error", 0, "no_fabric", 1, "error_code", "stub"));
                return;
            }
            JsonObject out;
            synchronized (store) {
                if (req.params.containsKey("c")) store.city(req.city());
                out = route.h.handle(req);
            }
            send(ex, 200, out);
        } catch (Http.ApiError e) {
            send(ex, e.code, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 400, J.o("status", "error", "user_msg", "", "user_error", 0, "no_fabric", 1, "error_code", "stub_error", "error", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] b = J.str(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** client_credentials only; the client secret can't be checked here (it derives from the APK signature). */
    private void token(HttpExchange ex, String method, String rawQuery, byte[] raw) throws IOException {
        Map<String, java.util.List<String>> f = Http.Req.parseQuery(new String(raw, StandardCharsets.UTF_8));
        if (f.isEmpty()) f = Http.Req.parseQuery(rawQuery);
        String grant = f.containsKey("grant_type") ? f.get("grant_type").get(0) : "";
        String client = f.containsKey("client_id") ? f.get("client_id").get(0) : "";
        if (!method.equals("POST") || !grant.equals("client_credentials") || client.isEmpty()) {
            send(ex, 400, J.o("error", "invalid_request", "user_msg", "", "user_error", 0, "no_fabric", 1, "error_code", "0400"));
            return;
        }
        // Every well-formed client_credentials request gets a fresh token with the same fixed
        // type, lifetime and scope. No client secret is checked, so any client_id is accepted.
        send(ex, 200, J.o("access_token", store.newToken(), "token_type", "bearer", "expires_in", 86400, "scope", "public"));
    }

    /** Signs private chat channels for members of the thread (or their own refresh channel). */
    private void pusherAuth(HttpExchange ex, String rawQuery, byte[] raw) throws IOException {
        Map<String, java.util.List<String>> q = Http.Req.parseQuery(rawQuery);
        Map<String, java.util.List<String>> f = Http.Req.parseQuery(new String(raw, StandardCharsets.UTF_8));
        JsonObject u = store.userBySession(q.containsKey("id_session") ? q.get("id_session").get(0) : "");
        String socket = f.containsKey("socket_id") ? f.get("socket_id").get(0) : "";
        String channel = f.containsKey("channel_name") ? f.get("channel_name").get(0) : "";
        if (u == null) {
            send(ex, 403, J.o("user_msg", "", "error_code", "0403"));
            return;
        }
        boolean ok = channel.equals("private-ch@dgchat_refresh_" + J.i(u, "id_user_multi"));
        if (channel.startsWith("private-ch@dgchat_") && !ok) {
            try {
                int id = Integer.parseInt(channel.substring("private-ch@dgchat_".length()));
                JsonObject t = SocialApi.thread(store, id);
                ok = t != null && J.hasInt(J.arr(t, "members"), J.i(u, "id_user_multi"));
            } catch (NumberFormatException ignored) {
                ok = false;
            }
        }
        if (!ok || socket.isEmpty()) {
            send(ex, 403, J.o("user_msg", "", "error_code", "0403"));
            return;
        }
        try {
            send(ex, 200, J.o("auth", PUSHER_KEY + ":" + PusherService.sign(new String(PASS), socket + ":" + channel)));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Uploaded photos as sent; any other name gets a plain placeholder in a colour made from the name. */
    private void image(HttpExchange ex, String name) throws IOException {
        byte[] b = null;
        String type = "image/png";
        if (name.startsWith("up/")) {
            try {
                b = store.uploads.get(Integer.parseInt(name.substring(3).replaceAll("\\..*$", "")));
                type = "image/jpeg";
            } catch (NumberFormatException ignored) {
                b = null;
            }
            if (b == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
        } else if (name.startsWith("qr/")) {
            b = qr(name.substring(3).replaceAll("\\.png$", ""));
        } else {
            int h = name.hashCode();
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((h & 0xff) / 255f, 0.45f, 0.8f));
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            b = bo.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** A certificate's code drawn as a QR picture (zxing), as the backend serves it for the app to show. */
    private static byte[] qr(String code) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bo);
            return bo.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    /** Runs the stand-in alone: args [port [seed.json]]. */
    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8443;
        ApiServer s = a.length > 1 ? start(port, Paths.get(a[1])) : start(port);
        System.out.println("API stand-in at " + s.baseUrl());
        Thread.currentThread().join();
    }
}
