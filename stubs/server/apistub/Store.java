// Stand-in for the app's backend (not obtainable): the in-memory store of the API stand-in, seeded from seed.json.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Everything the stand-in knows, as Gson trees. Seed lists are kept as they are in seed.json and
 * changed in place; what users create (reservations, reviews, photos, purchases...) is added to
 * the same lists, so tests can read them back here.
 */
public class Store {
    public final JsonObject seed;
    String base = "https://localhost/";
    PusherService realtime;
    public double reservationsVersion;

    public final Map<Integer, JsonObject> cities = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> countryOfCity = new HashMap<>();
    public final Set<Integer> inactiveCities = new HashSet<>();
    public final Map<Integer, JsonObject> restaurants = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> users = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> lists = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> experiences = new LinkedHashMap<>();
    public final List<JsonObject> comments;
    public final List<JsonObject> pictures;
    public final List<JsonObject> reservations = new ArrayList<>();
    public final List<JsonObject> purchases = new ArrayList<>();
    public final List<JsonObject> experienceReviews;
    public final List<JsonObject> guests;
    public final List<JsonObject> addresses;
    public final List<JsonObject> paymentMethods;
    public final List<JsonObject> coupons;
    public final List<JsonObject> certificates;
    public final List<JsonObject> notifications;
    public final List<JsonObject> chatThreads;
    public final List<JsonObject> messages;
    /** Everything sent that only needs recording: complaints, contacts, reports, invites, applications, added restaurants... */
    public final Map<String, List<JsonObject>> received = new LinkedHashMap<>();
    public final Map<Integer, byte[]> uploads = new HashMap<>();
    public final Map<Integer, Map<Integer, int[]>> notificationConfig = new HashMap<>();
    public final Map<Integer, Long> pingTimes = new HashMap<>();

    final Map<String, Integer> sessions = new HashMap<>();
    final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Integer> counters = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public Store(JsonObject seed) {
        this.seed = seed;
        reservationsVersion = J.d(J.obj(seed, "global_config"), "reservations_system_version");
        for (JsonObject country : J.objs(J.arr(seed, "countries"))) {
            for (JsonObject c : J.objs(J.arr(country, "cities"))) {
                cities.put(J.i(c, "id"), c);
                countryOfCity.put(J.i(c, "id"), country);
            }
        }
        inactiveCities.addAll(J.ints(J.arr(seed, "inactive_cities")));
        for (JsonObject r : J.objs(J.arr(seed, "restaurants"))) restaurants.put(J.i(r, "id"), r);
        for (JsonObject u : J.objs(J.arr(seed, "users"))) users.put(J.i(u, "id_user_local"), u);
        for (JsonObject l : J.objs(J.arr(seed, "lists"))) lists.put(J.i(l, "id_list"), l);
        for (JsonObject x : J.objs(J.arr(seed, "experiences"))) experiences.put(J.i(x, "id"), x);
        comments = J.objs(J.arr(seed, "comments"));
        pictures = J.objs(J.arr(seed, "pictures"));
        experienceReviews = J.objs(J.arr(seed, "experience_reviews"));
        guests = J.objs(J.arr(seed, "guests"));
        addresses = J.objs(J.arr(seed, "addresses"));
        paymentMethods = J.objs(J.arr(seed, "payment_methods"));
        coupons = J.objs(J.arr(seed, "coupons"));
        certificates = J.objs(J.arr(seed, "certificates"));
        purchases.addAll(J.objs(J.arr(seed, "purchases")));
        notifications = J.objs(J.arr(seed, "notifications"));
        chatThreads = J.objs(J.arr(seed, "chat_threads"));
        messages = J.objs(J.arr(seed, "messages"));
    }

    public static Store load(Path seedFile) throws java.io.IOException {
        return new Store(J.parse(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    // ---- what tests read -------------------------------------------------------------------

    /** "METHOD path" of every request received, in order (query strings left out). */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public List<JsonObject> received(String kind) {
        return received.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    public JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) if (J.s(u, "email").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    /** Opens a session for a seeded user, as a login would, and returns the raw login answer the app stores. */
    public synchronized String loginJson(String email) {
        JsonObject u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("no user " + email);
        return J.str(J.o("id_session", openSession(u), "user_data", AccountApi.userData(this, u, true)));
    }

    // ---- ids, sessions, tokens -------------------------------------------------------------

    public synchronized int nextId(String kind, int start) {
        int v = counters.getOrDefault(kind, start) + 1;
        counters.put(kind, v);
        return v;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newToken() {
        String t = randomHex(16);
        tokens.add(t);
        return t;
    }

    boolean validToken(String t) {
        return t != null && tokens.contains(t);
    }

    synchronized String openSession(JsonObject u) {
        String sid = randomHex(20);
        sessions.put(sid, J.i(u, "id_user_local"));
        return sid;
    }

    public synchronized void closeSession(String sid) {
        sessions.remove(sid);
    }

    synchronized void closeSessionsOf(int idUser) {
        sessions.values().removeIf(v -> v == idUser);
    }

    public synchronized JsonObject userBySession(String sid) {
        if (sid == null || sid.isEmpty()) return null;
        Integer id = sessions.get(sid);
        return id == null ? null : users.get(id);
    }

    public JsonObject userByMulti(int multi) {
        for (JsonObject u : users.values()) if (J.i(u, "id_user_multi") == multi) return u;
        return null;
    }

    // ---- cities, time, urls ----------------------------------------------------------------

    public JsonObject city(int id) {
        if (inactiveCities.contains(id)) throw new Http.ApiError(410, "", "0410");
        JsonObject c = cities.get(id);
        if (c == null) throw new Http.ApiError(410, "", "0410");
        return c;
    }

    ZoneId zone(int cityId) {
        JsonObject c = cities.get(cityId);
        return ZoneId.of(c == null ? "UTC" : J.s(c, "timezone"));
    }

    ZonedDateTime now(int cityId) {
        return ZonedDateTime.now(zone(cityId));
    }

    LocalDate today(int cityId) {
        return now(cityId).toLocalDate();
    }

    String currency(int cityId) {
        JsonObject country = countryOfCity.get(cityId);
        return country == null ? "$" : J.s(country, "currency");
    }

    static final Locale ES = new Locale("es");
    static final String[] DAY_KEYS = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    static String spanishDate(LocalDate d) {
        String s = d.format(DateTimeFormatter.ofPattern("EEEE d 'de' MMMM", ES));
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static String usualHour(String hhmm) {
        int h = Integer.parseInt(hhmm.substring(0, 2)), m = Integer.parseInt(hhmm.substring(3, 5));
        return String.format("%d:%02d %s", h % 12 == 0 ? 12 : h % 12, m, h < 12 ? "am" : "pm");
    }

    static String isoNow() {
        return ZonedDateTime.now(ZoneId.of("UTC")).format(DateTimeFormatter.ISO_INSTANT);
    }

    /** Image urls: a bare name becomes a generated placeholder served by the stand-in itself. */
    public String img(String name) {
        if (name == null || name.isEmpty()) return "";
        if (name.startsWith("http")) return name;
        if (name.startsWith("img/")) return base + name;
        return base + "img/" + name + ".png";
    }

    // ---- users: points, levels, notifications ----------------------------------------------

    JsonObject pointsConfig() {
        return J.obj(seed, "points");
    }

    int actionPoints(String action) {
        for (JsonObject a : J.objs(J.arr(pointsConfig(), "actions"))) if (J.s(a, "id_action").equals(action)) return J.i(a, "points");
        return 0;
    }

    /** Adds the points the points table gives for an action; returns them. */
    int award(JsonObject u, String action) {
        int p = actionPoints(action);
        u.addProperty("points", J.i(u, "points") + p);
        return p;
    }

    JsonObject level(int points) {
        JsonObject best = null;
        for (JsonObject l : J.objs(J.arr(pointsConfig(), "levels"))) if (points >= J.i(l, "points")) best = l;
        return best;
    }

    JsonObject nextLevel(int points) {
        for (JsonObject l : J.objs(J.arr(pointsConfig(), "levels"))) if (J.i(l, "points") > points) return l;
        return null;
    }

    boolean foodie(JsonObject u) {
        return J.i(u, "points") >= J.i(pointsConfig(), "foodie_points");
    }

    /** Notifies the owner of an object about something another user did (never yourself). */
    JsonObject notify(int toUser, JsonObject from, String stringId, String typeObj, int idObj, int city, String action, String message) {
        if (from != null && J.i(from, "id_user_local") == toUser) return null;
        if (!users.containsKey(toUser)) return null;
        JsonObject n = J.o("id_notification", nextId("notification", 100), "id_user", toUser,
                "id_user_creator", from == null ? 0 : J.i(from, "id_user_local"), "type_obj", typeObj, "id_obj", idObj,
                "id_city", city, "action_on_object", action, "string_id", stringId, "message", message, "date", isoNow(), "status", "unread");
        notifications.add(n);
        return n;
    }

    String displayName(JsonObject u) {
        return u == null ? "" : J.s(u, "first_name") + " " + J.s(u, "last_name").charAt(0) + ".";
    }

    List<JsonObject> objs(JsonElement e) {
        return e != null && e.isJsonArray() ? J.objs(e.getAsJsonArray()) : new ArrayList<>();
    }

    JsonArray userArr(JsonObject u, String k) {
        if (!u.has(k) || !u.get(k).isJsonArray()) u.add(k, new JsonArray());
        return u.getAsJsonArray(k);
    }
}
