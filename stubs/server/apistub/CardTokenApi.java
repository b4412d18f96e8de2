// Stand-in for the card tokenising service (Cybersource Flex capture contexts) and the merchant signature the app asks for; billing itself stays declined.
package apistub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app gets the merchant's API key (its secret AES-sealed with the key the app's
 * UtilsDegusta.decryptMsg2 opens), signs POST flex/v2/sessions with it (HTTP Signature,
 * HMAC-SHA256) and gets a capture context JWT back. A wrong signature or digest is refused (401).
 * The card data itself goes to the Flex SDK stand-in, which declines every card.
 */
class CardTokenApi {
    static final String KEY_ID = "apistub-key";
    static final String MERCHANT_ID = "degusta";
    private static final String MSG2_KEY = "degusta.msg2.key";
    private final Store st;
    private final String secret;

    CardTokenApi(Store st) {
        this.st = st;
        byte[] b = new byte[32];
        new SecureRandom().nextBytes(b);
        secret = Base64.getEncoder().encodeToString(b);
    }

    void routes(Http.Router r) {
        r.add("GET v1/payments/cybersource/signature", q -> {
            q.needUser();
            return J.o("status", "ok", "api_key_id", KEY_ID, "secret_key", seal(secret), "merchant_id", MERCHANT_ID,
                    "reference_code", "ref-" + st.randomHex(6), "signature", st.randomHex(16));
        });
    }

    static String seal(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MSG2_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] enc = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[16 + enc.length];
            System.arraycopy(iv, 0, out, 0, 16);
            System.arraycopy(enc, 0, out, 16, enc.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value the app sealed (card BIN, last digits, expiry); "" when it is not one. */
    static String open(String sealed) {
        try {
            byte[] d = Base64.getDecoder().decode(sealed.trim());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(MSG2_KEY.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(d, 0, 16));
            return new String(c.doFinal(d, 16, d.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /** POST flex/v2/sessions: checks the merchant's signature, then issues a capture context. */
    void sessions(HttpExchange ex, String method, byte[] body) throws IOException {
        if (!method.equals("POST")) {
            reply(ex, 405, "{\"status\":\"error\",\"reason\":\"METHOD_NOT_ALLOWED\"}");
            return;
        }
        Map<String, String> sig = new LinkedHashMap<>();
        String header = ex.getRequestHeaders().getFirst("Signature");
        if (header != null) {
            for (String part : header.split(",\\s*")) {
                int eq = part.indexOf('=');
                if (eq > 0) sig.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim().replaceAll("^\"|\"$", ""));
            }
        }
        try {
            String digest = "SHA-256=" + Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(body));
            StringBuilder signed = new StringBuilder();
            for (String h : sig.getOrDefault("headers", "").split(" ")) {
                if (signed.length() > 0) signed.append('\n');
                String value = h.equals("(request-target)") ? "post " + ex.getRequestURI().getRawPath() : ex.getRequestHeaders().getFirst(h);
                signed.append(h).append(": ").append(value);
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(secret), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(signed.toString().getBytes(StandardCharsets.UTF_8)));
            boolean ok = KEY_ID.equals(sig.get("keyid")) && expected.equals(sig.get("signature"))
                    && digest.equals(ex.getRequestHeaders().getFirst("Digest"))
                    && MERCHANT_ID.equals(ex.getRequestHeaders().getFirst("v-c-merchant-id"))
                    && sig.getOrDefault("headers", "").contains("digest");
            if (!ok) {
                reply(ex, 401, "{\"status\":\"error\",\"reason\":\"AUTHENTICATION_FAILED\"}");
                return;
            }
        } catch (Exception e) {
            reply(ex, 401, "{\"status\":\"error\",\"reason\":\"AUTHENTICATION_FAILED\"}");
            return;
        }
        st.received("flex_session").add(J.o("key_id", sig.get("keyid")));
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = J.o("iss", "Flex API", "jti", st.randomHex(8), "exp", System.currentTimeMillis() / 1000 + 900,
                "flx", J.o("path", "/flex/v2/tokens", "data", st.randomHex(16), "origin", st.base));
        // The third JWT segment is only base64url text of random hex, not an RS256 signature, so
        // unlike a capture context from Cybersource it verifies against no public key, even though
        // its header names RS256.
        String jwt = url.encodeToString("{\"kid\":\"apistub\",\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + url.encodeToString(J.str(payload).getBytes(StandardCharsets.UTF_8)) + "." + url.encodeToString(st.randomHex(32).getBytes(StandardCharsets.UTF_8));
        reply(ex, 201, jwt);
    }

    private static void reply(HttpExchange ex, int code, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 201 ? "application/jwt; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
