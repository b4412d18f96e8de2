// Stand-in for the app's backend (not obtainable): accounts, sessions, profile, points and ranking endpoints.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

import static apistub.Http.ApiError;
import static apistub.Http.Req;
import static apistub.Http.bad;
import static apistub.Http.notFound;

class AccountApi {
    private final Store st;

    AccountApi(Store st) {
        this.st = st;
    }

    void routes(Http.Router r) {
        r.add("POST v1/users/login", this::login);
        r.add("POST v1/users/login/facebook", this::facebook);
        r.add("POST v1/users", this::register);
        r.add("POST v1/users/logout", this::logout);
        r.add("POST v1/users/password-recovery", this::recover);
        r.add("GET v1/users", q -> userData(st, q.needUser(), true));
        r.add("PUT v1/users", this::update);
        r.add("GET v1/users/{id}", q -> {
            JsonObject u = st.users.get(q.pi("id"));
            if (u == null || J.b(u, "deleted")) throw notFound("user");
            return userData(st, u, false);
        });
        r.add("DELETE v1/users/{id}", this::delete);
        r.add("PUT v1/users/change-email", this::changeEmail);
        r.add("PUT v1/users/change-password", this::changePassword);
        r.add("POST v1/users/picture", this::picture);
        r.add("POST v1/users/ping", this::ping);
        r.add("GET v11/users/ranking", this::ranking);
        r.add("GET v1/users/mycredits", q -> {
            JsonObject u = q.needUser();
            return J.o("credits_available", J.d(u, "credits"), "credits_available_formatted", J.money(st.currency(q.city()), J.d(u, "credits")));
        });
        r.add("GET v1/degusta/points", this::points);
    }

    static JsonObject ok(String msg) {
        return J.o("status", "ok", "user_msg", msg);
    }

    private JsonObject loginAnswer(JsonObject u) {
        return J.o("id_session", st.openSession(u), "user_data", userData(st, u, true));
    }

    JsonObject login(Req q) {
        String email = q.need("login_name");
        String pass = q.need("password");
        JsonObject u = st.userByEmail(email);
        if (u == null || J.b(u, "deleted") || !J.s(u, "password").equals(pass))
            throw new ApiError(400, "El correo o la contraseña no son correctos.", "0101");
        return loginAnswer(u);
    }

    private static String first(JsonObject b, String... keys) {
        for (String k : keys) if (!J.s(b, k).isEmpty()) return J.s(b, k);
        return "";
    }

    /** Facebook's token can't be checked offline: a Facebook id plus any token signs in or signs up. */
    JsonObject facebook(Req q) {
        JsonObject b = q.body;
        String fbId = first(b, "id_facebook", "facebook_id", "fb_id", "id_fb", "id");
        String token = first(b, "access_token", "fb_token", "facebook_token", "token", "fb_access_token");
        if (fbId.isEmpty() || token.isEmpty()) throw bad("No se pudo iniciar sesión con Facebook.");
        for (JsonObject u : st.users.values())
            if (!J.b(u, "deleted") && fbId.equals(J.s(u, "facebook_id"))) return loginAnswer(u);
        String email = J.s(b, "email").trim();
        if (email.isEmpty()) throw new ApiError(400, "Necesitamos tu correo para crear tu cuenta.", "0102");
        JsonObject existing = st.userByEmail(email);
        if (existing != null) {
            if (J.i(b, "force_registration") != 1)
                throw new ApiError(409, "Ya existe una cuenta con este correo. ¿Deseas vincularla con Facebook?", "0409");
            existing.addProperty("facebook_id", fbId);
            return loginAnswer(existing);
        }
        JsonObject u = newUser(J.s(b, "first_name"), J.s(b, "last_name"), email, "", J.s(b, "gender"));
        u.addProperty("facebook_id", fbId);
        u.addProperty("validated_email", J.i(b, "validated_email") == 0 && b.has("validated_email") ? 0 : 1);
        return loginAnswer(u);
    }

    private JsonObject newUser(String first, String last, String email, String pass, String gender) {
        int id = st.nextId("user", 100);
        JsonObject u = J.o("id_user_local", id, "id_user_multi", 5000 + id, "first_name", first, "last_name", last, "email", email,
                "password", pass, "gender", gender, "registration_date", Store.isoNow().substring(0, 10), "points", 0, "credits", 0,
                "facebook_id", "", "saved", J.a(), "visited", J.a(), "favorites", J.a(), "validated_email", 0, "extra_info", J.o(),
                "permissions", J.o("dashboard", J.a(), "certificates", J.a()));
        st.users.put(id, u);
        st.award(u, "register");
        return u;
    }

    /** An account made while reserving (v1 create_user_account): a password is set later by e-mail. */
    JsonObject registerFromReservation(String first, String last, String email, String gender) {
        JsonObject u = newUser(first, last, email, st.randomHex(6), gender);
        // The password-setup mail is not sent. It is appended to the store's password_setup list,
        // where a test can find it. Until then the account carries a random password from
        // st.randomHex(6).
        st.received("password_setup").add(J.o("email", email));
        return u;
    }

    JsonObject register(Req q) {
        String first = q.need("first_name");
        String last = q.need("last_name");
        String email = q.need("email");
        String pass = q.need("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "El correo no es válido.", "0103");
        if (pass.length() < 6) throw new ApiError(400, "La contraseña debe tener al menos 6 caracteres.", "0104");
        if (st.userByEmail(email) != null) throw new ApiError(400, "Ya existe una cuenta con este correo.", "0105");
        return loginAnswer(newUser(first, last, email, pass, q.bs("gender")));
    }

    JsonObject logout(Req q) {
        List<String> sids = q.query.get("id_session");
        if (sids != null) for (String s : sids) st.closeSession(s);
        return ok("");
    }

    JsonObject recover(Req q) {
        String email = q.need("email");
        JsonObject u = st.userByEmail(email);
        if (u == null) throw new ApiError(404, "No encontramos una cuenta con ese correo.", "0106");
        // The reply says a recovery mail was sent. Here the request is only appended to the
        // store's password_recovery list, with the address and time, for a test to read.
        st.received("password_recovery").add(J.o("email", email, "date", Store.isoNow()));
        return ok("Te enviamos un correo para recuperar tu contraseña.");
    }

    static final String[] PROFILE_FIELDS = {"about_me", "best_eaten_dish", "best_recent_discovery", "blog", "favorite_beer", "favorite_day_to_eat",
            "favorite_dessert", "favorite_food_show", "favorite_food_type", "favorite_restaurant", "favorite_side_dish", "favorite_wine", "twitter", "instagram"};

    JsonObject update(Req q) {
        JsonObject u = q.needUser();
        if (q.body.has("first_name") && q.bs("first_name").trim().isEmpty()) throw new ApiError(400, "El nombre no puede quedar vacío.", "0107");
        for (String k : new String[]{"first_name", "last_name", "gender", "username"}) if (q.body.has(k)) u.addProperty(k, q.bs(k));
        JsonObject extra = J.obj(u, "extra_info");
        for (String k : PROFILE_FIELDS) if (q.body.has(k)) extra.addProperty(k, q.bs(k));
        u.add("extra_info", extra);
        return ok("Tu perfil se actualizó.");
    }

    JsonObject delete(Req q) {
        JsonObject u = q.needUser();
        if (q.pi("id") != J.i(u, "id_user_multi") && q.pi("id") != J.i(u, "id_user_local")) throw new ApiError(403, "", "0403");
        u.addProperty("deleted", true);
        u.addProperty("delete_reason", q.bs("reason"));
        st.closeSessionsOf(J.i(u, "id_user_local"));
        return ok("Tu cuenta fue eliminada.");
    }

    JsonObject changeEmail(Req q) {
        JsonObject u = q.needUser();
        String email = q.need("new_email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "El correo no es válido.", "0103");
        JsonObject other = st.userByEmail(email);
        if (other != null && other != u) throw new ApiError(400, "Ya existe una cuenta con este correo.", "0105");
        u.addProperty("email", email);
        u.addProperty("validated_email", 0);
        // The validation mail is likewise only recorded, in the store's email_validation list.
        // validated_email drops to 0, so userData reports the status as pendiente until something
        // sets it back.
        st.received("email_validation").add(J.o("id_user", J.i(u, "id_user_local"), "email", email));
        return ok("Te enviamos un correo a " + email + " para validarlo.");
    }

    JsonObject changePassword(Req q) {
        JsonObject u = q.needUser();
        String old = J.s(q.body, "old_password"), now = J.s(q.body, "new_password");
        if (now.isEmpty()) now = J.s(q.body, "password");
        if (!old.isEmpty() && !old.equals(J.s(u, "password"))) throw new ApiError(400, "La contraseña actual no es correcta.", "0108");
        if (now.length() < 6) throw new ApiError(400, "La contraseña debe tener al menos 6 caracteres.", "0104");
        u.addProperty("password", now);
        return ok("Tu contraseña se cambió.");
    }

    JsonObject picture(Req q) {
        JsonObject u = q.needUser();
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(q.need("img"));
        } catch (IllegalArgumentException e) {
            throw bad("La imagen no es válida.");
        }
        int id = st.nextId("upload", 5000);
        st.uploads.put(id, img);
        u.addProperty("picture", "img/up/" + id + ".jpg");
        return ok("Tu foto de perfil se actualizó.");
    }

    JsonObject ping(Req q) {
        JsonObject u = q.user();
        // The push registration id is recorded in the store's ping list and never registered
        // anywhere. A ping without a session is recorded with id_user 0.
        if (!q.bs("id_gcm").isEmpty()) st.received("ping").add(J.o("id_gcm", q.bs("id_gcm"), "id_user", u == null ? 0 : J.i(u, "id_user_local")));
        long ts = 0;
        if (u != null) {
            // The timestamp is fixed at each user's first ping and returned unchanged on every
            // later ping. A ping without a session gets 0.
            ts = st.pingTimes.computeIfAbsent(J.i(u, "id_user_local"), k -> System.currentTimeMillis() / 1000);
        }
        return J.o("status", "ok", "timestamp", ts, "popup", "");
    }

    // ---- user data, points, ranking -----------------------------------------------------------

    static int reviews(Store st, JsonObject u) {
        int n = 0;
        for (JsonObject c : st.comments) if (J.i(c, "id_user") == J.i(u, "id_user_local") && J.s(c, "status").equals("published")) n++;
        return n;
    }

    static int photos(Store st, JsonObject u) {
        int n = 0;
        for (JsonObject p : st.pictures) if (J.i(p, "id_user") == J.i(u, "id_user_local") && !J.b(p, "deleted")) n++;
        return n;
    }

    static String picture(Store st, JsonObject u) {
        String p = J.s(u, "picture");
        return st.img(p.isEmpty() ? "u" + J.i(u, "id_user_local") : p);
    }

    static int rank(Store st, JsonObject u, ToIntFunction<JsonObject> by) {
        int mine = by.applyAsInt(u), r = 1;
        for (JsonObject o : st.users.values()) if (!J.b(o, "deleted") && by.applyAsInt(o) > mine) r++;
        return r;
    }

    /** UserData as the app's User.UserData reads it. */
    static JsonObject userData(Store st, JsonObject u, boolean own) {
        int pts = J.i(u, "points");
        JsonObject lvl = st.level(pts), next = st.nextLevel(pts);
        int lvlPts = lvl == null ? 0 : J.i(lvl, "points");
        int nextPts = next == null ? pts : J.i(next, "points");
        int reviews = reviews(st, u), photos = photos(st, u);
        int top = 0;
        for (JsonObject l : J.objs(J.arr(st.pointsConfig(), "levels"))) top = Math.max(top, J.i(l, "points"));
        String rp = String.valueOf(rank(st, u, x -> J.i(x, "points")));
        String rr = String.valueOf(rank(st, u, x -> reviews(st, x)));
        String rf = String.valueOf(rank(st, u, x -> photos(st, x)));
        JsonObject extra = J.obj(u, "extra_info").deepCopy();
        for (String k : PROFILE_FIELDS) if (!extra.has(k)) extra.addProperty(k, "");
        int filled = 0;
        for (String k : PROFILE_FIELDS) if (!J.s(extra, k).isEmpty()) filled++;
        extra.addProperty("blog_to_show", J.s(extra, "blog"));
        extra.addProperty("full_profile", filled == PROFILE_FIELDS.length ? 1 : 0);
        extra.addProperty("has_picture_profile", J.s(u, "picture").isEmpty() ? 0 : 1);
        extra.addProperty("num_profile_fields", PROFILE_FIELDS.length);
        extra.addProperty("perfil_progress", filled * 100 / PROFILE_FIELDS.length);
        JsonObject perms = J.obj(u, "permissions");
        String country = J.s(st.countryOfCity.getOrDefault(1, new JsonObject()), "country_display_name");
        JsonObject d = J.o(
                "id_user_local", J.i(u, "id_user_local"), "id_user_multi", J.i(u, "id_user_multi"),
                "first_name", J.s(u, "first_name"), "last_name", J.s(u, "last_name"), "display_name", st.displayName(u),
                "email", own ? J.s(u, "email") : "", "gender", J.s(u, "gender"), "status", J.i(u, "validated_email") > 0 ? "alta" : "pendiente",
                "registration_date", J.s(u, "registration_date"), "picture_url", picture(st, u), "picture_url_large", picture(st, u),
                "local_profile_url", st.base + "usuarios/" + J.i(u, "id_user_local"),
                "points", pts, "level", lvl == null ? 1 : J.i(lvl, "level"), "level_name_show", lvl == null ? "" : J.s(lvl, "level_name"),
                "level_stars", J.o("color", lvl == null ? "#9E9E9E" : J.s(lvl, "color"), "num", lvl == null ? 1 : J.i(lvl, "level")),
                "foodie", st.foodie(u) ? 1 : 0, "next_level_points", nextPts, "remaining_points_to_next_level", Math.max(0, nextPts - pts),
                "current_level_progress", nextPts == lvlPts ? 100 : (pts - lvlPts) * 100 / (nextPts - lvlPts),
                "global_level_progress", top == 0 ? 100 : Math.min(100, pts * 100 / top),
                "number_of_reviews", reviews, "number_of_photos", photos,
                "favourite_restaurants", st.userArr(u, "favorites").size(), "visited_restaurants", st.userArr(u, "visited").size(),
                "saved_restaurants", st.userArr(u, "saved").size(), "had_credits_before", J.d(u, "credits") > 0 || J.b(u, "had_credits"),
                "users_locked", st.userArr(u, "blocked").deepCopy(),
                "ranking", J.a(J.o("all_time", rp, "monthly", rp)),
                "new_ranking", J.a(J.o("pictures", rankType(rf, u, st), "points", rankType(rp, u, st), "reviews", rankType(rr, u, st))),
                "rank_main_country", J.a(J.o("reviews", mainRank(country, rr), "points", mainRank(country, rp), "pictures", mainRank(country, rf))),
                "extra_info", J.a(extra),
                "permissions", J.o("dashboard", J.arr(perms, "dashboard").deepCopy(), "certificates", J.arr(perms, "certificates").deepCopy()));
        return d;
    }

    private static JsonObject rankType(String rank, JsonObject u, Store st) {
        JsonObject all = J.o("reviews", reviews(st, u), "pictures", photos(st, u), "points", J.i(u, "points"), "rank", rank);
        JsonObject partial = J.o("reviews", reviews(st, u), "pictures", photos(st, u), "points", J.i(u, "points"), "days", 30, "months", 1, "rank", rank);
        return J.o("all_time", all, "partial", partial);
    }

    private static JsonObject mainRank(String country, String rank) {
        return J.o("country", country, "message", "#" + rank + " en " + country, "rank", rank, "is_top", "1".equals(rank) ? 1 : 0);
    }

    JsonObject points(Req q) {
        JsonObject cfg = st.pointsConfig();
        JsonArray levels = new JsonArray(), foodie = new JsonArray();
        for (JsonObject l : J.objs(J.arr(cfg, "levels"))) {
            JsonObject row = J.o("level", J.i(l, "level"), "level_name", J.s(l, "level_name"), "points", J.i(l, "points"),
                    "level_stars", J.o("color", J.s(l, "color"), "num", J.i(l, "level")));
            (J.i(l, "points") >= J.i(cfg, "foodie_points") ? foodie : levels).add(row);
        }
        JsonArray actions = new JsonArray();
        for (JsonObject a : J.objs(J.arr(cfg, "actions")))
            actions.add(J.o("id_action", J.s(a, "id_action"), "action", J.s(a, "action"), "points", J.i(a, "points")));
        JsonObject out = J.o("how_to_get_points", J.o("title", J.s(cfg, "title"), "actions", actions),
                "categories", J.o("foodie_members", J.o("title", J.s(cfg, "foodie_title"), "levels", foodie),
                        "diners", J.o("title", J.s(cfg, "diners_title"), "levels", levels)),
                "user_points", J.a(), "user_points_by_country", J.a());
        JsonObject u = q.user();
        if (u != null) {
            int pts = J.i(u, "points");
            JsonObject lvl = st.level(pts), next = st.nextLevel(pts);
            out.add("user_points", J.a(J.o("points", pts, "level", J.i(lvl, "level"), "next_level", next == null ? J.i(lvl, "level") : J.i(next, "level"),
                    "remaining_points_to_next_level", next == null ? 0 : J.i(next, "points") - pts, "level_name_show", J.s(lvl, "level_name"))));
            JsonObject country = st.countryOfCity.get(q.city());
            out.add("user_points_by_country", J.a(J.o("country_name", J.s(country, "name"), "id_country", J.i(country, "id"), "local_points", pts)));
        }
        return out;
    }

    JsonObject ranking(Req q) {
        int limit = q.qi("limit", 100);
        JsonObject me = q.user();
        JsonObject out = J.o("count", 0, "next_page_offset", 0);
        String[][] kinds = {{"points", "points"}, {"reviews", "reviews"}, {"pictures", "pictures"}};
        for (String[] k : kinds) {
            ToIntFunction<JsonObject> by = k[0].equals("points") ? x -> J.i(x, "points") : k[0].equals("reviews") ? x -> reviews(st, x) : x -> photos(st, x);
            List<JsonObject> us = new ArrayList<>();
            for (JsonObject u : st.users.values()) if (!J.b(u, "deleted")) us.add(u);
            us.sort(Comparator.comparingInt(by).reversed());
            JsonArray rows = new JsonArray();
            for (int i = 0; i < us.size() && i < limit; i++) rows.add(rankRow(us.get(i), i + 1, me, us, by));
            JsonObject cur = me == null ? null : rankRow(me, us.indexOf(me) + 1, me, us, by);
            JsonObject holder = J.o("current_year", J.o("current_user", cur, "ranking", rows),
                    "all_time", J.o("current_user", cur, "ranking", rows.deepCopy()),
                    "partial", J.o("interval", J.o("months", 1, "days", 30), "current_user", cur, "ranking", rows.deepCopy()));
            out.add(k[1], holder);
            out.addProperty("count", rows.size());
        }
        return out;
    }

    private JsonObject rankRow(JsonObject u, int pos, JsonObject me, List<JsonObject> ordered, ToIntFunction<JsonObject> by) {
        JsonObject lvl = st.level(J.i(u, "points"));
        int above = pos > 1 ? by.applyAsInt(ordered.get(pos - 2)) - by.applyAsInt(u) : 0;
        return J.o("rank", String.valueOf(pos), "display_name", st.displayName(u), "picture_url", picture(st, u), "picture_url_large", picture(st, u),
                "points", J.i(u, "points"), "reviews", reviews(st, u), "pictures", photos(st, u), "remaining_to_rank", above,
                "belongs_to_this_ranking", 1, "id_main_country", 1, "level", J.i(lvl, "level"), "level_name_show", J.s(lvl, "level_name"),
                "id_user_local", J.i(u, "id_user_local"), "current_user", me != null && me == u ? 1 : 0);
    }
}
