// Stand-in for Facebook's sign-in and Graph API (an outside service the served SDK cannot reach here): user tokens and "me".
package apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Holds Facebook accounts, signs one in (a user token, as Facebook's login page would hand the SDK) and
 * answers the Graph "me" request for that token. Same certificate as ApiServer (trustThisServer covers both).
 */
public class FacebookGraph {
    private final HttpsServer server;
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();

    private FacebookGraph() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ApiServer.keyStore(), "apistub".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::serve);
    }

    public static FacebookGraph start() throws Exception {
        FacebookGraph g = new FacebookGraph();
        g.server.start();
        return g;
    }

    /**
     * For FacebookSdk.setFacebookDomain: the SDK asks "https://graph." + domain, so "graph.facebook" becomes
     * the URL's user part and the host is this server.
     */
    public String facebookDomain() {
        return "facebook@localhost:" + server.getAddress().getPort();
    }

    public void account(String id, String name, String email, String gender) {
        accounts.put(id, J.o("id", id, "name", name, "email", email, "gender", gender));
    }

    /** The account signs in on Facebook: a new user token for it. */
    public String signIn(String id) {
        if (!accounts.containsKey(id)) throw new IllegalArgumentException("no Facebook account " + id);
        String token = "EAAfb" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, id);
        return token;
    }

    /** "GET v16.0/me" and so on, as received. */
    public List<String> requests() {
        return requests;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/|/$", "");
            Map<String, List<String>> q = Http.Req.parseQuery(ex.getRequestURI().getRawQuery());
            requests.add(ex.getRequestMethod() + " " + path);
            if (!path.matches("v[0-9.]+/me")) {
                send(ex, 404, error("Unknown path components: /" + path, 2500));
                return;
            }
            String id = q.containsKey("access_token") ? tokens.get(q.get("access_token").get(0)) : null;
            if (id == null) {
                send(ex, 400, error("Invalid OAuth access token.", 190));
                return;
            }
            JsonObject account = accounts.get(id), out = new JsonObject();
            String fields = q.containsKey("fields") ? q.get("fields").get(0) : "id,name";
            for (String f : fields.split(",")) {
                if (account.has(f.trim())) out.add(f.trim(), account.get(f.trim()));
            }
            out.addProperty("id", id);
            send(ex, 200, out);
        } finally {
            ex.close();
        }
    }

    private static JsonObject error(String message, int code) {
        return J.o("error", J.o("message", message, "type", "OAuthException", "code", code));
    }

    private static void send(HttpExchange ex, int code, JsonObject body) throws IOException {
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
