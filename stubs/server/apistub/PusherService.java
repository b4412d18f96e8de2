// Stand-in for Pusher Channels, the real-time service the app's chat subscribes to (its cloud can't be reached here).
package apistub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One app (key, secret) over wss, as pusher-java-client 2.4.4 speaks it: a connection to /app/KEY gets
 * pusher:connection_established with its socket id; pusher:subscribe to a private channel is accepted when its
 * auth is KEY:HMAC-SHA256(secret, "socket_id:channel"), what the API stand-in's webhooks/1/pusher/auth signs;
 * pusher:ping gets pusher:pong; publish() delivers an event to the channel's subscribers. Same certificate as
 * ApiServer.
 */
public class PusherService extends WebSocketServer {
    /** The host pusher-java-client builds for the app's cluster "mt1" (ws-CLUSTER.pusher.com), port 443 for wss. */
    public static final String HOST = "ws-mt1.pusher.com";
    private final String key;
    private final String secret;
    private final List<String> received;
    private final Map<String, Set<WebSocket>> channels = new ConcurrentHashMap<>();
    private final AtomicLong sockets = new AtomicLong();
    private final CompletableFuture<Void> started = new CompletableFuture<>();

    private PusherService(InetSocketAddress at, String key, String secret, List<String> received) {
        super(at);
        this.key = key;
        this.secret = secret;
        this.received = received;
    }

    /**
     * Serves at the address once it is bound; a taken address throws (BindException). Each event received is
     * added to `received` ("WS event channel") once it has been handled.
     */
    static PusherService start(InetSocketAddress at, String key, String secret, List<String> received) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ApiServer.keyStore(), "apistub".toCharArray());
        ssl.init(kmf.getKeyManagers(), null, null);
        PusherService s = new PusherService(at, key, secret, received);
        s.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        // the port is free again even while an earlier JVM's connections to it linger in TIME_WAIT
        s.setReuseAddr(true);
        s.start();
        try {
            s.started.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw (Exception) e.getCause();
        }
        return s;
    }

    static String sign(String secret, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The server side's trigger: the event goes to every connection subscribed to the channel. */
    public void publish(String channel, String event, String data) {
        for (WebSocket c : channels.getOrDefault(channel, Set.of())) send(c, event, channel, data);
    }

    @Override
    public void onStart() {
        started.complete(null);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        // /app/KEY?client=java-client&protocol=5&version=...
        String app = handshake.getResourceDescriptor().replaceAll("^/app/|\\?.*$", "");
        if (!app.equals(key)) {
            send(conn, "pusher:error", null, J.str(J.o("message", "App key " + app + " does not exist", "code", 4001)));
            conn.close(4001, "App key " + app + " does not exist");
            return;
        }
        String socketId = sockets.incrementAndGet() + "." + (conn.hashCode() & 0x7fffffff);
        conn.setAttachment(socketId);
        send(conn, "pusher:connection_established", null, J.str(J.o("socket_id", socketId, "activity_timeout", 120)));
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject m = JsonParser.parseString(text).getAsJsonObject();
        JsonObject data = m.has("data") && m.get("data").isJsonObject() ? m.getAsJsonObject("data") : new JsonObject();
        String channel = J.s(data, "channel");
        switch (J.s(m, "event")) {
            case "pusher:ping":
                send(conn, "pusher:pong", null, "{}");
                break;
            case "pusher:subscribe":
                if (channel.startsWith("private-") && J.s(data, "auth").equals(key + ":" + signed(conn.getAttachment() + ":" + channel))) {
                    channels.computeIfAbsent(channel, c -> ConcurrentHashMap.newKeySet()).add(conn);
                    send(conn, "pusher_internal:subscription_succeeded", channel, "{}");
                } else {
                    send(conn, "pusher:subscription_error", channel, J.str(J.o("type", "AuthError", "error", "Invalid signature", "status", 401)));
                }
                break;
            case "pusher:unsubscribe":
                channels.getOrDefault(channel, ConcurrentHashMap.newKeySet()).remove(conn);
                break;
            default:
                break;
        }
        received.add(("WS " + J.s(m, "event") + " " + channel).trim());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        for (Set<WebSocket> subscribers : channels.values()) subscribers.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception e) {
        // with no connection the server itself failed: the address could not be bound
        if (conn == null) started.completeExceptionally(e);
    }

    private String signed(String text) {
        try {
            return sign(secret, text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(WebSocket conn, String event, String channel, String data) {
        JsonObject m = J.o("event", event, "data", data);
        if (channel != null) m.addProperty("channel", channel);
        conn.send(J.str(m));
    }
}
