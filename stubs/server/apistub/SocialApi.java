// Stand-in for the app's backend (not obtainable): reviews, photos, likes, favourites, notifications, chat and messages.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

import static apistub.Http.ApiError;
import static apistub.Http.Req;
import static apistub.Http.bad;
import static apistub.Http.notFound;

class SocialApi {
    static final int REVIEW_MIN_CHARS = 20;
    static final int REVIEW_AGAIN_DAYS = 30;
    private final Store st;

    SocialApi(Store st) {
        this.st = st;
    }

    void routes(Http.Router r) {
        r.add("POST v1/favorites", this::setFavorite);
        r.add("GET v1/favorites", q -> favorites(q.needUser(), null));
        r.add("GET v1/favorites/{id}", q -> {
            JsonObject u = st.users.get(q.pi("id"));
            if (u == null || J.b(u, "deleted")) throw notFound("user");
            return favorites(u, q.q("type").isEmpty() ? null : q.q("type"));
        });

        r.add("GET v1/notifications", this::notifications);
        r.add("POST v1/notifications", this::setNotification);
        r.add("GET v1/notifications/config", this::notificationConfig);
        r.add("PUT v1/notifications/config", this::updateNotificationConfig);

        r.add("GET v1/comments", this::comments);
        r.add("GET v1/comments/{id}", q -> {
            JsonObject c = comment(q.pi("id"));
            JsonObject u = q.user();
            if (!J.s(c, "status").equals("published") && (u == null || J.i(c, "id_user") != J.i(u, "id_user_local"))) throw notFound("comment");
            return commentJson(c, u);
        });
        r.add("POST v1/comments", q -> saveComment(q, null));
        r.add("PUT v1/comments/{id}", q -> saveComment(q, comment(q.pi("id"))));

        r.add("POST v2/likes/{kind}/{id}", this::like);
        r.add("POST v1/likes/{kind}/{id}", this::like);
        r.add("GET v2/likes/{kind}/{id}", this::likeDetails);
        r.add("GET v1/likes/{kind}/{id}", this::likeDetails);

        r.add("GET v1/pictures", this::pictures);
        r.add("GET v1/pictures/search", this::pictures);
        r.add("POST v1/pictures", this::upload);
        r.add("POST v1/pictures/complaint/{id}", q -> {
            JsonObject p = picture(q.pi("id"));
            JsonObject rec = q.body.deepCopy();
            rec.addProperty("id_picture", J.i(p, "id"));
            JsonObject u = q.user();
            rec.addProperty("id_user", u == null ? 0 : J.i(u, "id_user_local"));
            st.received("picture_complaint").add(rec);
            return AccountApi.ok("Gracias, revisaremos esta foto.");
        });
        r.add("DELETE v1/pictures/{id}", q -> {
            JsonObject u = q.needUser();
            JsonObject p = picture(q.pi("id"));
            if (J.i(p, "id_user") != J.i(u, "id_user_local")) throw new ApiError(400, "Solo puedes borrar tus propias fotos.", "0401");
            p.addProperty("deleted", true);
            return AccountApi.ok("Tu foto fue eliminada.");
        });

        r.add("POST v1/degusta/complains", q -> record(q, "complaint", "Gracias, revisaremos tu reporte."));
        r.add("POST v1/degusta/contact", q -> {
            q.need("email");
            q.need("comment");
            return record(q, "contact", "Gracias por escribirnos, te responderemos pronto.");
        });
        r.add("POST v1/degusta/invite-friends", q -> {
            if (J.arr(q.body, "emails").size() == 0) throw bad("Elige al menos un contacto.");
            return record(q, "invite", "Invitaciones enviadas.");
        });
        r.add("POST v1/degusta/block_user", this::block);

        r.add("GET v1/chat/threads", this::threads);
        r.add("GET v1/chat/threads/{id}", q -> threadJson(member(q.needUser(), q.pi("id")), q.needUser(), true));
        r.add("PUT v1/chat/threads/{id}/state", this::threadState);
        r.add("PUT v1/chat/{id}/state", this::chatState);
        r.add("POST v1/chat", this::sendChat);
        r.add("POST xp/open_chat_thread", this::contactHost);
        r.add("POST v1/messages", this::sendMessage);
        r.add("GET v1/messages/{id}", q -> {
            JsonObject u = q.needUser();
            for (JsonObject m : st.messages) {
                if (J.i(m, "id") != q.pi("id")) continue;
                if (J.i(m, "id_receiver") != J.i(u, "id_user_local") && J.i(m, "id_sender") != J.i(u, "id_user_local")) break;
                m.addProperty("read", true);
                JsonObject from = st.users.get(J.i(m, "id_sender"));
                return J.o("id", J.i(m, "id"), "subject", J.s(m, "subject"), "body", J.s(m, "body"), "date", J.s(m, "date"),
                        "display_name", st.displayName(from), "id_user_local", J.i(m, "id_sender"), "picture_url", from == null ? "" : AccountApi.picture(st, from));
            }
            throw notFound("message");
        });
    }

    JsonObject record(Req q, String kind, String msg) {
        JsonObject rec = q.body.deepCopy();
        JsonObject u = q.user();
        rec.addProperty("id_user", u == null ? 0 : J.i(u, "id_user_local"));
        rec.addProperty("date", Store.isoNow());
        st.received(kind).add(rec);
        return AccountApi.ok(msg);
    }

    // ---- favourites ---------------------------------------------------------------------------

    JsonObject setFavorite(Req q) {
        JsonObject u = q.needUser();
        int id = q.needInt("id_restaurant");
        RestaurantApi.rest(st, id);
        String param = q.bs("param").isEmpty() ? "favorites" : q.bs("param");
        String key = param.startsWith("visit") ? "visited" : param.startsWith("sav") ? "saved" : "favorites";
        String action = q.need("action");
        if (!action.equals("set") && !action.equals("clear")) throw bad("Acción no válida.");
        J.toggle(st.userArr(u, key), id, action.equals("set"));
        return J.o("status", "ok", "user_msg", "", "id_restaurant", id, "param", key, "active", action.equals("set") ? 1 : 0,
                "count", st.userArr(u, key).size());
    }

    JsonObject favorites(JsonObject u, String only) {
        JsonObject out = new JsonObject();
        for (String k : new String[]{"favorites", "saved", "visited"}) {
            JsonArray rs = new JsonArray();
            if (only == null || only.equals(k))
                for (int id : J.ints(st.userArr(u, k))) if (st.restaurants.containsKey(id)) rs.add(RestaurantApi.restaurant(st, st.restaurants.get(id), null));
            out.add(k, J.o("count", rs.size(), "restaurants", rs));
        }
        return out;
    }

    // ---- notifications ------------------------------------------------------------------------

    JsonObject notifications(Req q) {
        JsonObject u = q.needUser();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : st.notifications) if (J.i(n, "id_user") == J.i(u, "id_user_local") && !J.s(n, "status").equals("deleted")) mine.add(n);
        mine.sort(Comparator.comparing((JsonObject n) -> J.s(n, "date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : mine) {
            JsonObject from = st.users.get(J.i(n, "id_user_creator"));
            JsonObject extra = new JsonObject();
            String type = J.s(n, "type_obj");
            if (type.equals("picture")) {
                for (JsonObject p : st.pictures) if (J.i(p, "id") == J.i(n, "id_obj")) extra.addProperty("url_foto", pictureUrl(st, p));
            } else if (type.equals("comment")) {
                for (JsonObject c : st.comments)
                    if (J.i(c, "id") == J.i(n, "id_obj")) extra.addProperty("restaurant_name", J.s(st.restaurants.get(J.i(c, "id_restaurant")), "name"));
            } else if (type.equals("chat")) {
                extra = J.o("id_chat", J.i(n, "id_chat"), "id_thread", J.i(n, "id_obj"), "display_name", st.displayName(from));
            }
            out.add(J.o("id_notification", J.i(n, "id_notification"), "id_notification_object", J.i(n, "id_obj"), "id_obj", J.i(n, "id_obj"),
                    "id_city_ext_obj", J.i(n, "id_city"), "type_obj", type, "action_on_object", J.s(n, "action_on_object"),
                    "situacion_change", J.s(n, "status").equals("unread") ? "noleido" : "leido", "string_id", J.s(n, "string_id"),
                    "message", J.s(n, "message"), "message_html", J.s(n, "message"), "message_plural", J.s(n, "message"), "message_singular", J.s(n, "message"),
                    "message_user_picture", from == null ? "" : AccountApi.picture(st, from), "actores", from == null ? J.a() : J.a(J.i(from, "id_user_local")),
                    "create_at_utc", J.s(n, "date"), "extra_data", J.str(extra), "id_user_creator", J.i(n, "id_user_creator"), "id_user_receptor", J.i(n, "id_user")));
        }
        return J.o("status", "ok", "notifications", out);
    }

    JsonObject setNotification(Req q) {
        JsonObject u = q.needUser();
        String action = q.need("action");
        int id = q.bi("id_notification");
        boolean any = false;
        for (JsonObject n : st.notifications) {
            if (J.i(n, "id_user") != J.i(u, "id_user_local") || (id > 0 && J.i(n, "id_notification") != id)) continue;
            any = true;
            n.addProperty("status", action.equals("leido") || action.equals("read") ? "read" : action.equals("noleido") ? "unread" : action.startsWith("borr") || action.equals("delete") ? "deleted" : J.s(n, "status"));
        }
        if (!any) throw notFound("notification");
        return AccountApi.ok("");
    }

    int[] notifSetting(JsonObject u, int id) {
        return st.notificationConfig.computeIfAbsent(J.i(u, "id_user_local"), k -> new java.util.HashMap<>()).getOrDefault(id, new int[]{1, 1});
    }

    JsonObject notificationConfig(Req q) {
        JsonObject u = q.needUser();
        JsonArray groups = new JsonArray();
        for (JsonObject g : J.objs(J.arr(st.seed, "notification_config"))) {
            JsonArray ns = new JsonArray();
            for (JsonObject n : J.objs(J.arr(g, "notifications"))) {
                int[] s = notifSetting(u, J.i(n, "id"));
                ns.add(J.o("id", J.i(n, "id"), "name", J.s(n, "name"), "string_id", J.s(n, "string_id"), "send_push", 1, "send_email", 1,
                        "config", J.o("push", s[0], "email", s[1])));
            }
            groups.add(J.o("id", J.i(g, "id"), "name", J.s(g, "name"), "notifications", ns));
        }
        return J.o("groups", groups);
    }

    JsonObject updateNotificationConfig(Req q) {
        JsonObject u = q.needUser();
        for (JsonObject n : J.objs(J.arr(q.body, "notifications")))
            st.notificationConfig.computeIfAbsent(J.i(u, "id_user_local"), k -> new java.util.HashMap<>())
                    .put(J.i(n, "id_notification"), new int[]{J.i(n, "push_status"), J.i(n, "email_status")});
        return AccountApi.ok("Tus preferencias se guardaron.");
    }

    // ---- reviews ------------------------------------------------------------------------------

    JsonObject comment(int id) {
        for (JsonObject c : st.comments) if (J.i(c, "id") == id) return c;
        throw notFound("comment");
    }

    static String spanish(String date) {
        try {
            return Store.spanishDate(LocalDate.parse(date.substring(0, 10)));
        } catch (RuntimeException e) {
            return date;
        }
    }

    JsonObject likeCounts(JsonObject likes, JsonObject me, String... kinds) {
        JsonObject o = new JsonObject();
        for (String k : kinds) {
            JsonArray by = J.arr(likes, k);
            o.add(k, J.o("count", by.size(), "active", me != null && J.hasInt(by, J.i(me, "id_user_local")) ? 1 : 0));
        }
        return o;
    }

    /** CommentRestaurant. */
    JsonObject commentJson(JsonObject c, JsonObject me) {
        JsonObject u = st.users.get(J.i(c, "id_user"));
        JsonObject r = st.restaurants.get(J.i(c, "id_restaurant"));
        JsonObject lvl = st.level(J.i(u, "points"));
        JsonArray pics = new JsonArray();
        for (JsonObject p : st.pictures)
            if (J.i(p, "id_comment") == J.i(c, "id") && !J.b(p, "deleted")) pics.add(J.o("id", J.i(p, "id"), "thumbnail_url_square", pictureUrl(st, p)));
        JsonArray owner = new JsonArray();
        if (!J.s(c, "owner_response").isEmpty()) owner.add(J.o("response", J.s(c, "owner_response"), "restaurant_name", J.s(r, "name")));
        String rpic = J.arr(r, "pictures").size() > 0 ? st.img(J.arr(r, "pictures").get(0).getAsString()) : "";
        return J.o("id", J.i(c, "id"), "food", J.i(c, "food"), "service", J.i(c, "service"), "decor", J.i(c, "decor"), "price", J.i(c, "price"),
                "review", J.s(c, "review"), "published_date_spanish", spanish(J.s(c, "date")), "rejected_message", J.s(c, "rejected_message"),
                "status", J.s(c, "status"), "id_restaurant", J.i(c, "id_restaurant"), "restaurant_favorite", J.a(),
                "basic_user_data", J.a(J.o("id", J.i(u, "id_user_local"), "id_multi", J.i(u, "id_user_multi"), "display_name", st.displayName(u),
                        "user_picture_url", AccountApi.picture(st, u), "level", J.i(lvl, "level"), "level_name_show", J.s(lvl, "level_name"),
                        "level_stars", J.o("num", J.i(lvl, "level"), "color", J.s(lvl, "color")), "foodie", st.foodie(u) ? 1 : 0, "points", J.i(u, "points"),
                        "number_of_reviews", AccountApi.reviews(st, u))),
                "likes", J.a(likeCounts(J.obj(c, "likes"), me, "meGusta", "muyUtil")), "pictures", pics,
                "restaurant", J.a(J.o("id", J.i(r, "id"), "name", J.s(r, "name"), "neighborhood", J.s(r, "neighborhood"), "restaurant_picture_url", rpic)),
                "owner_response", owner);
    }

    JsonObject comments(Req q) {
        JsonObject me = q.user();
        int idRest = q.qi("id_restaurant", 0), idUser = q.qi("id_user_local", 0);
        boolean own = q.q("get_logged_user_comments").equals("1");
        if (own && me == null) throw new ApiError(403, "Tu sesión ha expirado, inicia sesión de nuevo.", "0403");
        List<Integer> ids = new ArrayList<>();
        for (String s : q.q("id_comments").split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.comments) {
            if (!J.s(c, "status").equals("published")) continue;
            if (idRest > 0 && J.i(c, "id_restaurant") != idRest) continue;
            if (!ids.isEmpty() && !ids.contains(J.i(c, "id"))) continue;
            if (own && J.i(c, "id_user") != J.i(me, "id_user_local")) continue;
            if (idUser > 0 && J.i(c, "id_user") != idUser) continue;
            if (me != null && J.hasInt(st.userArr(me, "blocked"), J.i(st.users.get(J.i(c, "id_user")), "id_user_multi"))) continue;
            l.add(c);
        }
        int total = l.size();
        String type = q.q("type");
        if (type.equals("relevant")) l.sort(Comparator.comparingInt((JsonObject c) -> J.arr(J.obj(c, "likes"), "muyUtil").size() + J.arr(J.obj(c, "likes"), "meGusta").size())
                .thenComparing(c -> J.s(c, "date")).reversed());
        else l.sort(Comparator.comparing((JsonObject c) -> J.s(c, "date")).reversed());
        int offset = q.qi("offset", 0), limit = q.qi("limit", 20) > 0 ? q.qi("limit", 20) : 20;
        JsonArray out = new JsonArray();
        for (int i = offset; i < l.size() && i < offset + limit; i++) out.add(commentJson(l.get(i), me));
        JsonArray pending = new JsonArray(), rejected = new JsonArray();
        JsonObject recent = J.o("status", 0, "msg", "");
        if (me != null && idRest > 0) {
            for (JsonObject c : st.comments) {
                if (J.i(c, "id_restaurant") != idRest || J.i(c, "id_user") != J.i(me, "id_user_local")) continue;
                if (J.s(c, "status").equals("pending")) pending.add(commentJson(c, me));
                if (J.s(c, "status").equals("rejected")) rejected.add(commentJson(c, me));
                if (J.s(c, "status").equals("published") && recentlyReviewed(c))
                    recent = J.o("status", 1, "msg", "Ya calificaste este restaurante el " + spanish(J.s(c, "date")) + ".");
            }
        }
        return J.o("count", total, "count_filtered", out.size(), "comments", out, "pending_comments", pending, "rejected_comments", rejected,
                "recently_reviewed", recent);
    }

    boolean recentlyReviewed(JsonObject c) {
        try {
            return LocalDate.parse(J.s(c, "date").substring(0, 10)).isAfter(LocalDate.now().minusDays(REVIEW_AGAIN_DAYS));
        } catch (RuntimeException e) {
            return false;
        }
    }

    JsonObject saveComment(Req q, JsonObject existing) {
        JsonObject u = q.needUser();
        JsonObject r = RestaurantApi.rest(st, existing == null ? q.needInt("id_restaurant") : J.i(existing, "id_restaurant"));
        if (existing != null && J.i(existing, "id_user") != J.i(u, "id_user_local")) throw new ApiError(403, "", "0403");
        for (String k : new String[]{"food", "service", "decor"})
            if (q.bi(k) < 1 || q.bi(k) > 5) throw new ApiError(400, "Califica comida, servicio y ambiente.", "0402").with("field", k);
        String review = q.bs("review").trim();
        if (review.length() < REVIEW_MIN_CHARS)
            throw new ApiError(400, "Tu reseña debe tener al menos " + REVIEW_MIN_CHARS + " caracteres.", "0403").with("field", "review");
        for (JsonObject p : J.objs(J.arr(J.obj(u, "permissions"), "dashboard")))
            if (J.i(p, "id_restaurant") == J.i(r, "id")) throw new ApiError(400, "No puedes calificar tu propio restaurante.", "0019");
        if (existing == null)
            for (JsonObject c : st.comments)
                if (J.i(c, "id_restaurant") == J.i(r, "id") && J.i(c, "id_user") == J.i(u, "id_user_local")
                        && (J.s(c, "status").equals("pending") || J.s(c, "status").equals("published") && recentlyReviewed(c)))
                    throw new ApiError(400, "Ya calificaste este restaurante hace poco. Puedes editar tu reseña.", "0017");
        boolean validated = J.i(u, "validated_email") > 0;
        JsonObject c = existing != null ? existing : J.o("id", st.nextId("comment", 2000), "id_restaurant", J.i(r, "id"), "id_user", J.i(u, "id_user_local"),
                "likes", J.o("meGusta", J.a(), "muyUtil", J.a()), "owner_response", "");
        for (String k : new String[]{"food", "service", "decor", "price"}) c.addProperty(k, q.bi(k));
        c.addProperty("review", review);
        c.addProperty("reservation", q.bi("reservation"));
        c.addProperty("date", Store.isoNow());
        c.addProperty("status", validated ? "published" : "pending");
        int points = 0;
        if (existing == null) {
            st.comments.add(c);
            if (validated) points = st.award(u, "votos_aprobados");
        }
        boolean wasVisited = J.hasInt(st.userArr(u, "visited"), J.i(r, "id"));
        J.toggle(st.userArr(u, "visited"), J.i(r, "id"), true);
        for (JsonObject o : st.users.values())
            for (JsonObject p : J.objs(J.arr(J.obj(o, "permissions"), "dashboard")))
                if (J.i(p, "id_restaurant") == J.i(r, "id") && validated)
                    st.notify(J.i(o, "id_user_local"), u, "new_review", "comment", J.i(c, "id"), J.i(r, "city"), "new", st.displayName(u) + " calificó " + J.s(r, "name"));
        return J.o("status", "ok", "id", J.i(c, "id"), "restaurant_visited", wasVisited ? 0 : 1, "activation_required", validated ? 0 : 1,
                "user_msg", validated ? "" : "Valida tu correo para que publiquemos tu reseña.", "confirmation_title", "¡Gracias por tu reseña!",
                "confirmation_msg", existing == null ? "Tu calificación de " + J.s(r, "name") + " ya está publicada." : "Tu reseña se actualizó.",
                "disclaimer_msg", "", "points", points);
    }

    // ---- likes --------------------------------------------------------------------------------

    JsonObject like(Req q) {
        JsonObject u = q.needUser();
        String kind = q.p("kind"), type = q.need("type"), action = q.need("action");
        boolean on = action.equals("set");
        if (!on && !action.equals("reset")) throw bad("Acción no válida.");
        int me = J.i(u, "id_user_local");
        if (kind.startsWith("picture")) {
            JsonObject p = picture(q.pi("id"));
            if (!type.equals("buenaFoto") && !type.equals("meGusta") && !type.equals("seVeDelicioso")) throw bad("Tipo de like no válido.");
            if (J.i(p, "id_user") == me) throw new ApiError(400, "No puedes dar like a tus propias fotos.", "0605");
            JsonObject likes = J.obj(p, "likes");
            p.add("likes", likes);
            if (!likes.has(type)) likes.add(type, new JsonArray());
            boolean was = J.hasInt(J.arr(likes, type), me);
            J.toggle(J.arr(likes, type), me, on);
            if (on && !was) st.notify(J.i(p, "id_user"), u, "like_pictures_v2", "picture", J.i(p, "id"), J.i(st.restaurants.get(J.i(p, "id_restaurant")), "city"),
                    "like", "A " + J.s(u, "first_name") + " le gusta tu foto");
            return J.o("status", "ok", "id_object", J.i(p, "id"), "likes", J.a(likeCounts(likes, u, "buenaFoto", "meGusta", "seVeDelicioso")));
        }
        if (kind.startsWith("comment")) {
            JsonObject c = comment(q.pi("id"));
            if (!type.equals("meGusta") && !type.equals("muyUtil")) throw bad("Tipo de like no válido.");
            if (J.i(c, "id_user") == me) throw new ApiError(400, "No puedes dar like a tus propias reseñas.", "0605");
            JsonObject likes = J.obj(c, "likes");
            c.add("likes", likes);
            if (!likes.has(type)) likes.add(type, new JsonArray());
            boolean was = J.hasInt(J.arr(likes, type), me);
            J.toggle(J.arr(likes, type), me, on);
            if (on && !was) st.notify(J.i(c, "id_user"), u, "like_comments_v2", "comment", J.i(c, "id"), J.i(st.restaurants.get(J.i(c, "id_restaurant")), "city"),
                    "like", "A " + J.s(u, "first_name") + " le gustó tu reseña");
            return J.o("status", "ok", "id_object", J.i(c, "id"), "likes", J.a(likeCounts(likes, u, "meGusta", "muyUtil")));
        }
        throw notFound(kind);
    }

    JsonObject likeDetails(Req q) {
        JsonObject me = q.user();
        boolean pic = q.p("kind").startsWith("picture");
        JsonObject o = pic ? picture(q.pi("id")) : comment(q.pi("id"));
        String[] kinds = pic ? new String[]{"buenaFoto", "meGusta", "seVeDelicioso"} : new String[]{"meGusta", "muyUtil"};
        JsonObject likes = J.obj(o, "likes");
        JsonArray details = new JsonArray();
        int count = 0;
        for (String k : kinds)
            for (int id : J.ints(J.arr(likes, k))) {
                JsonObject u = st.users.get(id);
                if (u == null) continue;
                count++;
                details.add(J.o("id_user_local", id, "like_type", k, "user_picture_url", AccountApi.picture(st, u), "published_date", "", "display_name", st.displayName(u)));
            }
        return J.o("id_object", J.i(o, "id"), "count", count, "likes", J.a(likeCounts(likes, me, kinds)), "details", details);
    }

    // ---- pictures -----------------------------------------------------------------------------

    JsonObject picture(int id) {
        for (JsonObject p : st.pictures) if (J.i(p, "id") == id && !J.b(p, "deleted")) return p;
        throw notFound("picture");
    }

    static String pictureUrl(Store st, JsonObject p) {
        return J.b(p, "uploaded") ? st.base + "img/up/" + J.i(p, "upload") + ".jpg" : st.img(J.s(p, "file"));
    }

    /** Picture. */
    JsonObject pictureJson(JsonObject p, JsonObject me) {
        JsonObject u = st.users.get(J.i(p, "id_user"));
        JsonObject r = st.restaurants.get(J.i(p, "id_restaurant"));
        String url = pictureUrl(st, p);
        String rpic = J.arr(r, "pictures").size() > 0 ? st.img(J.arr(r, "pictures").get(0).getAsString()) : "";
        long ts;
        try {
            ts = LocalDate.parse(J.s(p, "date").substring(0, 10)).atStartOfDay(st.zone(J.i(r, "city"))).toEpochSecond();
        } catch (RuntimeException e) {
            ts = ZonedDateTime.now().toEpochSecond();
        }
        return J.o("id", J.i(p, "id"), "title", J.s(p, "title"), "subtitle", J.s(r, "name"), "display_name", st.displayName(u),
                "picture_url", url, "picture_url_square", url, "thumbnail_url_square", url, "published_timestamp", String.valueOf(ts),
                "published_formatted_date", spanish(J.s(p, "date")), "user_picture_url", AccountApi.picture(st, u), "id_user_local", J.i(u, "id_user_local"),
                "id_user_multi", J.i(u, "id_user_multi"), "user_level", J.i(st.level(J.i(u, "points")), "level"), "id_restaurant", J.i(r, "id"),
                "restaurant_name", J.s(r, "name"), "restaurant_neighborhood", J.s(r, "neighborhood"), "restaurant_picture_url", rpic, "restaurant_pic", false,
                "erasable", me != null && J.i(me, "id_user_local") == J.i(u, "id_user_local") ? 1 : 0, "url_to_share", st.base + "fotos/" + J.i(p, "id"),
                "ad", 0, "ad_url", "", "id_campaign", 0, "id_art", 0, "id_menu_item", J.i(p, "id_menu_item"),
                // a picture stored with its likes already as the answer's list (even an empty one) is sent as stored
                "likes", p.has("likes") && p.get("likes").isJsonArray() ? p.get("likes").deepCopy() : J.a(likeCounts(J.obj(p, "likes"), me, "buenaFoto", "meGusta", "seVeDelicioso")));
    }

    JsonObject pictures(Req q) {
        JsonObject me = q.user();
        int idRest = q.qi("id_restaurant", 0), idUser = q.qi("id_user_local", 0), idItem = q.qi("id_menu_item", 0);
        boolean own = q.q("get_logged_user_pictures").equals("1");
        if (own && me == null) throw new ApiError(403, "Tu sesión ha expirado, inicia sesión de nuevo.", "0403");
        String text = RestaurantApi.norm(q.q("q"));
        boolean search = q.path.endsWith("/search");
        List<Integer> ids = new ArrayList<>();
        for (String s : q.q("id_pictures").split(",")) if (s.trim().matches("\\d+")) ids.add(Integer.parseInt(s.trim()));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : st.pictures) {
            if (J.b(p, "deleted")) continue;
            if (idRest > 0 && J.i(p, "id_restaurant") != idRest) continue;
            if (idUser > 0 && J.i(p, "id_user") != idUser) continue;
            if (idItem > 0 && J.i(p, "id_menu_item") != idItem) continue;
            if (own && J.i(p, "id_user") != J.i(me, "id_user_local")) continue;
            if (q.has("id_pictures") && !ids.contains(J.i(p, "id"))) continue;
            if (search && !text.isEmpty() && !RestaurantApi.norm(J.s(p, "title")).contains(text)) continue;
            l.add(p);
        }
        l.sort(Comparator.comparing((JsonObject p) -> J.s(p, "date")).thenComparingInt(p -> J.i(p, "id")).reversed());
        int offset = q.qi("offset", 0), limit = q.qi("limit", 20) > 0 ? q.qi("limit", 20) : 20;
        JsonArray out = new JsonArray();
        for (int i = offset; i < l.size() && i < offset + limit; i++) out.add(pictureJson(l.get(i), me));
        return J.o("count", l.size(), "pictures", out);
    }

    /** The photo arrives as base64 JPEG in a chunked body; it is stored and joins the restaurant's feed. */
    JsonObject upload(Req q) {
        JsonObject u = q.needUser();
        JsonObject r = RestaurantApi.rest(st, q.needInt("id_restaurant"));
        byte[] img;
        try {
            img = Base64.getMimeDecoder().decode(q.need("img"));
        } catch (IllegalArgumentException e) {
            throw bad("La imagen no es válida.");
        }
        if (img.length < 4) throw bad("La imagen no es válida.");
        int item = q.bi("id_menu_item");
        if (item > 0) {
            boolean found = false;
            for (JsonObject m : RestaurantApi.menus(r))
                for (JsonObject s : J.objs(J.arr(m, "sections"))) for (JsonObject it : J.objs(J.arr(s, "items"))) if (J.i(it, "id") == item) found = true;
            if (!found) throw bad("Ese plato no está en el menú.");
        }
        int upload = st.nextId("upload", 5000);
        st.uploads.put(upload, img);
        int id = st.nextId("picture", 3000);
        JsonObject p = J.o("id", id, "id_restaurant", J.i(r, "id"), "id_user", J.i(u, "id_user_local"), "title", q.bs("title"), "file", "",
                "uploaded", true, "upload", upload, "bytes", img.length, "date", Store.isoNow(), "id_menu_item", item,
                "likes", J.o("buenaFoto", J.a(), "meGusta", J.a(), "seVeDelicioso", J.a()));
        st.pictures.add(p);
        st.award(u, "fotos2014");
        return J.o("status", "ok", "id", id, "restaurant_name", J.s(r, "name"), "title", q.bs("title"), "url_to_share", st.base + "fotos/" + id,
                "picture_url", pictureUrl(st, p));
    }

    JsonObject block(Req q) {
        JsonObject u = q.needUser();
        int multi = q.needInt("id_user_multi");
        if (st.userByMulti(multi) == null) throw notFound("user");
        if (multi == J.i(u, "id_user_multi")) throw bad("No puedes bloquearte a ti mismo.");
        String state = q.need("state");
        J.toggle(st.userArr(u, "blocked"), multi, state.equals("block"));
        return AccountApi.ok(state.equals("block") ? "Usuario bloqueado." : "Usuario desbloqueado.");
    }

    // ---- chat and messages --------------------------------------------------------------------

    static JsonObject thread(Store st, int id) {
        for (JsonObject t : st.chatThreads) if (J.i(t, "id") == id) return t;
        return null;
    }

    JsonObject member(JsonObject u, int id) {
        JsonObject t = thread(st, id);
        if (t == null || !J.hasInt(J.arr(t, "members"), J.i(u, "id_user_multi"))) throw notFound("thread");
        return t;
    }

    static JsonObject openThread(Store st, int city, String type, JsonObject from, JsonObject owner, int idRest, int idXp, int idPurchase,
                                 String title, String subtitle, String first) {
        int id = st.nextId("thread", 500);
        JsonArray msgs = new JsonArray();
        JsonObject t = J.o("id", id, "city", city, "thread_type", type, "id_restaurant", idRest, "id_comment", 0, "id_experience", idXp,
                "id_purchase", idPurchase, "members", J.a(J.i(from, "id_user_multi"), owner == null ? 0 : J.i(owner, "id_user_multi")),
                "owner", owner == null ? 0 : J.i(owner, "id_user_multi"), "title", title, "subtitle", subtitle, "date", Store.isoNow(), "messages", msgs,
                "state", "unlocked", "locked_by", 0);
        st.chatThreads.add(t);
        if (first != null && !first.isEmpty()) addMessage(st, t, from, first, "usuario");
        return t;
    }

    static JsonObject addMessage(Store st, JsonObject t, JsonObject from, String text, String type) {
        int multi = J.i(from, "id_user_multi");
        JsonObject m = J.o("id", st.nextId("chat", 9000), "sender", multi, "message", text, "type", type, "date", Store.isoNow(), "read_by", J.a(multi));
        st.userArr(t, "messages").add(m);
        t.addProperty("date", J.s(m, "date"));
        for (int other : J.ints(J.arr(t, "members"))) {
            JsonObject to = st.userByMulti(other);
            if (to != null && other != multi) {
                JsonObject n = st.notify(J.i(to, "id_user_local"), from, "chat_message", "chat", J.i(t, "id"), J.i(t, "city"), "message", st.displayName(from) + ": " + text);
                if (n != null) n.addProperty("id_chat", J.i(m, "id"));
            }
        }
        return m;
    }

    JsonObject messageJson(JsonObject t, JsonObject m) {
        JsonObject u = st.userByMulti(J.i(m, "sender"));
        String date = J.s(m, "date");
        // date is the day the app groups messages by; time_add is null unless the sender's app gave one (the app
        // matches its unconfirmed copy of a sent message on it)
        return J.o("id", J.i(m, "id"), "id_thread", J.i(t, "id"), "id_user_multi_sender", J.i(m, "sender"), "message", J.s(m, "message"), "type", J.s(m, "type"),
                "status", readByAll(t, m) ? "leido" : "enviado", "date", date.substring(0, 10),
                "date_formatted", spanish(date), "date_time", date, "hour_format", date.length() >= 16 ? date.substring(11, 16) : "",
                "milli_time", J.s(m, "milli_time"), "time_add", J.s(m, "time_add").isEmpty() ? null : J.s(m, "time_add"),
                "user", u == null ? J.a() : J.a(J.o("id_user_local", J.i(u, "id_user_local"), "first_name", J.s(u, "first_name"), "last_name", J.s(u, "last_name"),
                        "username", "", "email", "", "gender", J.s(u, "gender"), "display_name", st.displayName(u), "user_picture_url", AccountApi.picture(st, u))));
    }

    static boolean readByAll(JsonObject t, JsonObject m) {
        for (int id : J.ints(J.arr(t, "members"))) if (id != J.i(m, "sender") && id != 0 && !J.hasInt(J.arr(m, "read_by"), id)) return false;
        return true;
    }

    /** ChatThread; full adds every message grouped by day. */
    JsonObject threadJson(JsonObject t, JsonObject me, boolean full) {
        int my = J.i(me, "id_user_multi");
        List<JsonObject> msgs = J.objs(J.arr(t, "messages"));
        int unread = 0;
        for (JsonObject m : msgs) if (J.i(m, "sender") != my && !J.hasInt(J.arr(m, "read_by"), my)) unread++;
        JsonObject r = st.restaurants.get(J.i(t, "id_restaurant"));
        JsonObject x = st.experiences.get(J.i(t, "id_experience"));
        JsonObject c = null;
        for (JsonObject o : st.comments) if (J.i(o, "id") == J.i(t, "id_comment")) c = o;
        JsonArray last = new JsonArray();
        if (!msgs.isEmpty()) last.add(messageJson(t, msgs.get(msgs.size() - 1)));
        JsonArray days = new JsonArray();
        if (full) {
            String day = null;
            JsonArray cur = null;
            for (JsonObject m : msgs) {
                String d = J.s(m, "date").substring(0, 10);
                if (!d.equals(day)) {
                    day = d;
                    cur = new JsonArray();
                    days.add(J.o("date", d, "date_formatted", spanish(d), "messages", cur));
                }
                cur.add(messageJson(t, m));
            }
        }
        JsonObject other = null;
        for (int id : J.ints(J.arr(t, "members"))) if (id != my) other = st.userByMulti(id);
        JsonArray userComment = new JsonArray();
        if (other != null)
            userComment.add(J.o("id_user_local", J.i(other, "id_user_local"), "first_name", J.s(other, "first_name"), "last_name", J.s(other, "last_name"),
                    "username", "", "email", "", "gender", J.s(other, "gender"), "display_name", st.displayName(other), "user_picture_url", AccountApi.picture(st, other)));
        JsonArray purchase = new JsonArray();
        for (JsonObject p : st.purchases) {
            if (J.i(p, "id") != J.i(t, "id_purchase") || x == null) continue;
            String s = J.s(p, "status");
            String cs = s.equals("pending_confirmation") ? "pendiente" : s.equals("confirmed") ? "confirmada" : s.equals("rejected") ? "rechazada" : s;
            purchase.add(J.o("id", J.i(p, "id"), "experience_name", J.s(x, "name"), "experience_picture", st.img(J.arr(x, "pictures").get(0).getAsString()),
                    "date_formatted", spanish(J.s(p, "date")) + " " + Store.usualHour(J.s(p, "hour")), "duration_formatted", J.s(x, "duration_formatted"),
                    "confirmation_required", J.b(p, "is_private_group"), "confirmation_status", cs,
                    "confirmation_status_message", cs.equals("pendiente") ? "Solicitud pendiente de confirmar" : "Solicitud " + cs,
                    "total_amount", J.d(p, "total"), "total_amount_formatted", J.money(st.currency(J.i(x, "city")), J.d(p, "total")),
                    "guests_count", J.arr(p, "guests").size()));
        }
        boolean owner = J.i(t, "owner") == my;
        String pic = r != null && J.arr(r, "pictures").size() > 0 ? st.img(J.arr(r, "pictures").get(0).getAsString())
                : x != null ? st.img(J.arr(x, "pictures").get(0).getAsString()) : other != null ? AccountApi.picture(st, other) : "";
        return J.o("id", J.i(t, "id"), "id_city", J.i(t, "city"), "id_restaurant", J.i(t, "id_restaurant"), "id_comment", J.i(t, "id_comment"),
                "date", J.s(t, "date"), "date_formatted", spanish(J.s(t, "date")), "published_date", J.s(t, "date"),
                "food", c == null ? 0 : J.i(c, "food"), "service", c == null ? 0 : J.i(c, "service"), "decor", c == null ? 0 : J.i(c, "decor"),
                "review", c == null ? "" : J.s(c, "review"), "review_date_formatted", c == null ? "" : spanish(J.s(c, "date")), "status", "active",
                "thread_type", J.s(t, "thread_type"), "thread_state", J.s(t, "state").isEmpty() ? "unlocked" : J.s(t, "state"),
                "thread_title", owner && other != null ? st.displayName(other) : J.s(t, "title"), "thread_subtitle", J.s(t, "subtitle"), "thread_picture", pic,
                "my_thread_state", J.i(t, "locked_by") == my ? 1 : 0, "no_read_chats", unread,
                "owner_restaurant", owner && r != null ? 1 : 0, "owner_experience", owner && x != null ? 1 : 0,
                "restaurant", r == null ? null : J.o("id", J.i(r, "id"), "name", J.s(r, "name"), "plan_letter", J.s(r, "plan"), "neighborhood", J.s(r, "neighborhood"),
                        "restaurant_picture_url", pic),
                "experience", x == null ? J.a() : J.a(J.o("id", J.i(x, "id"), "name", J.s(x, "name"), "host_name", J.s(x, "host_name"))),
                "last_chat", last, "user_comment", userComment, "messages_dates", days, "experience_purchase", purchase);
    }

    JsonObject threads(Req q) {
        JsonObject u = q.needUser();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : st.chatThreads) if (J.hasInt(J.arr(t, "members"), J.i(u, "id_user_multi"))) l.add(t);
        l.sort(Comparator.comparing((JsonObject t) -> J.s(t, "date")).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject t : l) out.add(threadJson(t, u, false));
        return J.o("threads", out);
    }

    JsonObject threadState(Req q) {
        JsonObject u = q.needUser();
        JsonObject t = member(u, q.pi("id"));
        String s = q.need("state");
        if (!s.equals("locked") && !s.equals("unlocked")) throw bad("Estado no válido.");
        if (s.equals("unlocked") && J.i(t, "locked_by") != 0 && J.i(t, "locked_by") != J.i(u, "id_user_multi"))
            throw new ApiError(400, "Solo quien bloqueó la conversación puede desbloquearla.", "0501");
        t.addProperty("state", s);
        t.addProperty("locked_by", s.equals("locked") ? J.i(u, "id_user_multi") : 0);
        push(t, s, J.o("id_user_multi_owner_state", J.i(u, "id_user_multi")));
        return AccountApi.ok("");
    }

    /** Marks messages read: the one given (and all before it) for this user. */
    JsonObject chatState(Req q) {
        JsonObject u = q.needUser();
        int idMsg = q.pi("id");
        JsonObject t = q.bi("id_thread") > 0 ? member(u, q.bi("id_thread")) : null;
        for (JsonObject th : st.chatThreads) {
            if (t != null && th != t || !J.hasInt(J.arr(th, "members"), J.i(u, "id_user_multi"))) continue;
            for (JsonObject m : J.objs(J.arr(th, "messages")))
                if (J.i(m, "id") <= idMsg) J.toggle(st.userArr(m, "read_by"), J.i(u, "id_user_multi"), true);
        }
        return AccountApi.ok("");
    }

    JsonObject sendChat(Req q) {
        JsonObject u = q.needUser();
        JsonObject t = member(u, q.needInt("id_thread"));
        String text = q.need("message");
        if (J.s(t, "state").equals("locked")) throw new ApiError(400, "Esta conversación está bloqueada.", "0502");
        JsonObject m = addMessage(st, t, u, text, q.bs("type").isEmpty() ? "usuario" : q.bs("type"));
        m.addProperty("milli_time", q.bs("milli_time"));
        m.addProperty("time_add", q.bs("time_add"));
        push(t, "message", messageJson(t, m));
        return J.o("status", "ok", "user_msg", "", "chat", messageJson(t, m));
    }

    /** The thread's open chats hear of a change on its private channel of the real-time service (ChatActivity's events);
     *  on a new message each member's open inbox hears "refresh" on the member's own channel (ChatInboxActivity). */
    void push(JsonObject t, String event, JsonObject data) {
        if (st.realtime == null) return;
        st.realtime.publish("private-ch@dgchat_" + J.i(t, "id"), event, J.str(data));
        if (event.equals("message"))
            for (JsonElement member : J.arr(t, "members")) st.realtime.publish("private-ch@dgchat_refresh_" + member.getAsInt(), "refresh", "{}");
    }

    JsonObject contactHost(Req q) {
        JsonObject u = q.needUser();
        JsonObject x = st.experiences.get(q.needInt("id_experience"));
        if (x == null) throw notFound("experience");
        JsonObject host = st.users.get(J.i(x, "host_id"));
        int purchase = q.bi("id_purchase");
        for (JsonObject t : st.chatThreads)
            if (J.i(t, "id_experience") == J.i(x, "id") && J.hasInt(J.arr(t, "members"), J.i(u, "id_user_multi")) && (purchase == 0 || J.i(t, "id_purchase") == purchase)) {
                if (!q.bs("message").isEmpty()) push(t, "message", messageJson(t, addMessage(st, t, u, q.bs("message"), "usuario")));
                return J.o("status", "ok", "user_msg", "", "id_thread", J.i(t, "id"));
            }
        JsonObject t = openThread(st, J.i(x, "city"), "experience", u, host, 0, J.i(x, "id"), purchase, J.s(x, "name"),
                q.bs("reason").isEmpty() ? "Consulta" : q.bs("reason"), q.bs("message"));
        return J.o("status", "ok", "user_msg", "Tu mensaje fue enviado al anfitrión.", "id_thread", J.i(t, "id"));
    }

    JsonObject sendMessage(Req q) {
        JsonObject u = q.needUser();
        JsonObject to = st.users.get(q.needInt("id_receiver"));
        if (to == null || J.b(to, "deleted")) throw notFound("user");
        String body = q.need("message");
        JsonObject m = J.o("id", st.nextId("message", 600), "id_sender", J.i(u, "id_user_local"), "id_receiver", J.i(to, "id_user_local"),
                "subject", q.bs("subject"), "body", body, "date", Store.isoNow());
        st.messages.add(m);
        st.notify(J.i(to, "id_user_local"), u, "message", "message", J.i(m, "id"), 0, "message", st.displayName(u) + " te envió un mensaje");
        return AccountApi.ok("Mensaje enviado.");
    }
}
