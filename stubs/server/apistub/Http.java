// Stand-in for the app's backend (not obtainable): request, error and routing types of the API stand-in.
package apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Http {
    private Http() {
    }

    public interface Handler {
        JsonObject handle(Req r);
    }

    /** An answer other than 200: the body always carries user_msg (the app reads it unguarded). */
    public static class ApiError extends RuntimeException {
        public final int code;
        public final JsonObject body;

        public ApiError(int code, String userMsg, String errorCode) {
            super(code + " " + userMsg);
            this.code = code;
            this.body = J.o("status", "error", "user_msg", userMsg, "user_error", userMsg.isEmpty() ? 0 : 1,
                    "no_fabric", 1, "error_code", errorCode, "error", userMsg);
        }

        public ApiError with(String k, Object v) {
            body.add(k, J.el(v));
            return this;
        }
    }

    public static ApiError bad(String msg) {
        return new ApiError(400, msg, "0400");
    }

    public static ApiError notFound(String what) {
        return new ApiError(404, "", "0404").with("detail", what + " not found");
    }

    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, List<String>> query;
        public final Map<String, String> params = new HashMap<>();
        public final JsonObject body;
        public final byte[] raw;
        final Store st;

        Req(Store st, String method, String path, String rawQuery, byte[] raw) {
            this.st = st;
            this.method = method;
            this.path = path;
            this.raw = raw;
            this.query = parseQuery(rawQuery);
            JsonObject b = null;
            if (raw != null && raw.length > 0) {
                try {
                    JsonElement e = J.parse(new String(raw, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) b = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // a form body (token, pusher auth) or garbage: handlers read raw or query instead
                }
            }
            this.body = b == null ? new JsonObject() : b;
        }

        public static Map<String, List<String>> parseQuery(String q) {
            Map<String, List<String>> m = new LinkedHashMap<>();
            if (q == null) return m;
            for (String part : q.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = dec(eq < 0 ? part : part.substring(0, eq));
                String v = eq < 0 ? "" : dec(part.substring(eq + 1));
                m.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
            return m;
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        public String q(String k) {
            List<String> v = query.get(k);
            return v == null || v.isEmpty() ? "" : v.get(0);
        }

        public boolean has(String k) {
            return !q(k).isEmpty();
        }

        public int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        public int pi(String k) {
            try {
                return Integer.parseInt(p(k));
            } catch (NumberFormatException e) {
                throw notFound(k);
            }
        }

        public int city() {
            return params.containsKey("c") ? pi("c") : 0;
        }

        public String bs(String k) {
            return J.s(body, k);
        }

        public int bi(String k) {
            return J.i(body, k);
        }

        public double bd(String k) {
            return J.d(body, k);
        }

        public boolean bb(String k) {
            return J.b(body, k);
        }

        /** A body field that must be present and non-empty, else 400. */
        public String need(String k) {
            String v = bs(k).trim();
            if (v.isEmpty()) throw bad("Falta el dato: " + k).with("field", k);
            return v;
        }

        /** A positive integer body field, else 400. */
        public int needInt(String k) {
            int v = bi(k);
            if (v <= 0) throw bad("Falta el dato: " + k).with("field", k);
            return v;
        }

        public String session() {
            return q("id_session");
        }

        /** The logged-in user or null. */
        public JsonObject user() {
            return st.userBySession(session());
        }

        /** The logged-in user, or 403 (the app then ends the local session). */
        public JsonObject needUser() {
            JsonObject u = user();
            if (u == null) throw new ApiError(403, "Tu sesión ha expirado, inicia sesión de nuevo.", "0403");
            return u;
        }
    }

    static final class Route {
        final String method;
        final String[] segs;
        final Handler h;
        final int literals;

        Route(String method, String tpl, Handler h) {
            this.method = method;
            this.segs = tpl.split("/");
            this.h = h;
            int n = 0;
            for (String s : segs) if (!s.startsWith("{")) n++;
            this.literals = n;
        }

        boolean match(String[] p, Map<String, String> out) {
            if (p.length != segs.length) return false;
            Map<String, String> m = new HashMap<>();
            for (int i = 0; i < p.length; i++) {
                if (segs[i].startsWith("{")) m.put(segs[i].substring(1, segs[i].length() - 1), p[i]);
                else if (!segs[i].equals(p[i])) return false;
            }
            out.putAll(m);
            return true;
        }
    }

    /** Routes "METHOD path/{param}"; among matches the one with most literal segments wins. */
    public static final class Router {
        final List<Route> routes = new ArrayList<>();

        public Router add(String spec, Handler h) {
            int sp = spec.indexOf(' ');
            routes.add(new Route(spec.substring(0, sp), expand(spec.substring(sp + 1)), h));
            return this;
        }

        static String expand(String p) {
            if (p.startsWith("v1/")) return "api/v1/{c}/" + p.substring(3);
            if (p.startsWith("v11/")) return "api/v1.1/{c}/" + p.substring(4);
            if (p.startsWith("v2/")) return "api/v2.0/{c}/" + p.substring(3);
            if (p.startsWith("rs2/")) return "api/v2.0/{c}/reservation-system/" + p.substring(4);
            if (p.startsWith("xp/")) return "api/v1/{c}/experiences/" + p.substring(3);
            return p;
        }

        Route find(String method, String path, Map<String, String> params) {
            String[] p = path.split("/");
            Route best = null;
            Map<String, String> bestParams = null;
            for (Route r : routes) {
                if (!r.method.equals(method)) continue;
                Map<String, String> m = new HashMap<>();
                if (r.match(p, m) && (best == null || r.literals > best.literals)) {
                    best = r;
                    bestParams = m;
                }
            }
            if (best != null) params.putAll(bestParams);
            return best;
        }
    }
}
