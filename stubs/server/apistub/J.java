// Stand-in for the app's backend (not obtainable): JSON helpers over Gson trees for the API stand-in.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class J {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private J() {
    }

    /** Object from key/value pairs: o("id", 1, "name", "x"). */
    public static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    public static JsonArray a(Object... items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(el(it));
        return a;
    }

    public static JsonArray list(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object it : items) a.add(el(it));
        return a;
    }

    public static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return list((Collection<?>) v);
        if (v instanceof int[]) {
            JsonArray a = new JsonArray();
            for (int x : (int[]) v) a.add(x);
            return a;
        }
        if (v instanceof Object[]) return a((Object[]) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) o.add(String.valueOf(e.getKey()), el(e.getValue()));
            return o;
        }
        return GSON.toJsonTree(v);
    }

    public static JsonElement parse(String s) {
        return JsonParser.parseString(s);
    }

    public static String s(JsonObject o, String k) {
        if (o == null || !o.has(k) || o.get(k).isJsonNull()) return "";
        JsonElement e = o.get(k);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    public static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    public static double d(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonPrimitive()) return 0;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        try {
            return p.getAsDouble();
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean b(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonPrimitive()) return false;
        JsonPrimitive p = o.getAsJsonPrimitive(k);
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) return p.getAsDouble() != 0;
        String s = p.getAsString();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    public static JsonObject obj(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonObject()) return new JsonObject();
        return o.getAsJsonObject(k);
    }

    public static JsonArray arr(JsonObject o, String k) {
        if (o == null || !o.has(k) || !o.get(k).isJsonArray()) return new JsonArray();
        return o.getAsJsonArray(k);
    }

    public static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonObject()) l.add(e.getAsJsonObject());
        return l;
    }

    public static List<String> strs(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonPrimitive()) l.add(e.getAsString());
        return l;
    }

    public static List<Integer> ints(JsonArray a) {
        List<Integer> l = new ArrayList<>();
        for (JsonElement e : a) if (e.isJsonPrimitive()) l.add(e.getAsInt());
        return l;
    }

    public static boolean hasInt(JsonArray a, int v) {
        for (JsonElement e : a) if (e.isJsonPrimitive() && e.getAsInt() == v) return true;
        return false;
    }

    /** Toggles v in the int array a; returns true when v is now present. */
    public static boolean toggle(JsonArray a, int v, boolean on) {
        for (int k = 0; k < a.size(); k++) {
            if (a.get(k).getAsInt() == v) {
                if (!on) a.remove(k);
                return on;
            }
        }
        if (on) a.add(v);
        return on;
    }

    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Copies each listed key from src to dst (when present). */
    public static JsonObject pick(JsonObject dst, JsonObject src, String... keys) {
        for (String k : keys) if (src.has(k)) dst.add(k, src.get(k).deepCopy());
        return dst;
    }

    public static String str(JsonElement e) {
        return GSON.toJson(e);
    }

    public static String money(String symbol, double v) {
        return symbol + String.format(java.util.Locale.US, "%,.2f", v);
    }
}
