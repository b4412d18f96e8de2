// Stand-in for the app's backend (not obtainable): experiences, tickets, coupons, credits, cards and gift certificates.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static apistub.Http.ApiError;
import static apistub.Http.Req;
import static apistub.Http.bad;
import static apistub.Http.notFound;

/**
 * Experiences run on fixed weekdays and hour slots, each with a ticket capacity. Money: a
 * purchase is complete only when coupon and credits cover its whole total; any remainder goes to
 * the card, which this stand-in (billing) always declines, leaving the purchase unpaid.
 */
class ExperienceApi {
    static final int DAYS_AHEAD = 90;
    private final Store st;

    ExperienceApi(Store st) {
        this.st = st;
    }

    void routes(Http.Router r) {
        r.add("GET xp/config", this::config);
        r.add("GET xp/home-sections", this::homeSections);
        r.add("POST xp/search", this::search);
        r.add("GET xp/{id}", q -> experience(xp(q.pi("id")), true));
        r.add("GET xp/{id}/availability", this::availability);
        r.add("GET xp/{id}/calendar", this::calendar);
        r.add("GET xp/{id}/private_group/calendar/{date}/hour_slots", this::privateSlots);
        r.add("GET xp/reviews", this::reviews);
        r.add("POST xp/reviews", this::review);
        r.add("GET xp/{id}/reviews/{ticket}", this::reviewTicket);
        r.add("GET xp/myguests", q -> J.o("myguests", guests(q.needUser())));
        r.add("POST xp/myguests", q -> saveGuest(q, null));
        r.add("PUT xp/myguests/{id}", q -> saveGuest(q, guest(q.needUser(), q.pi("id"))));
        r.add("DELETE xp/myguests/{id}", q -> {
            JsonObject g = guest(q.needUser(), q.pi("id"));
            if (J.b(g, "main")) throw new ApiError(400, "No puedes borrar tus propios datos.", "0301");
            st.guests.remove(g);
            return AccountApi.ok("Invitado eliminado.");
        });
        r.add("GET xp/delivery-addresses", q -> J.o("addresses", addresses(q.needUser())));
        r.add("POST xp/delivery-addresses", q -> saveAddress(q, null));
        r.add("PUT xp/delivery-addresses/{id}", q -> {
            JsonObject u = q.needUser();
            for (JsonObject a : st.addresses) if (J.i(a, "id") == q.pi("id") && J.i(a, "id_user") == J.i(u, "id_user_local")) return saveAddress(q, a);
            throw notFound("address");
        });
        r.add("GET xp/degustabox-delivery-zones", q -> {
            JsonArray out = new JsonArray();
            for (JsonObject z : J.objs(J.arr(st.seed, "delivery_zones"))) out.add(J.o("id", J.i(z, "id"), "region", J.s(z, "region")));
            return J.o("delivery_zones", out);
        });
        r.add("GET xp/{id}/degustabox-delivery-hours", this::deliveryHours);
        r.add("POST v1/coupons/validate", q -> {
            q.needUser();
            JsonObject c = coupon(q.need("coupon_code"));
            return J.o("status", "ok", "user_msg", "Cupón válido: " + J.s(c, "description"), "coupon_code", J.s(c, "code"));
        });
        r.add("POST xp/{id}/checkout", this::checkout);
        r.add("POST xp/purchases", this::purchase);
        r.add("GET xp/purchases/{id}", this::purchaseInfo);
        r.add("PUT xp/purchases/{id}/change-confirmation-status", this::confirmation);
        r.add("GET xp/myexperiences", this::myExperiences);
        r.add("POST xp/application", q -> {
            q.need("email");
            q.need("experience_name");
            st.received("host_application").add(q.body.deepCopy());
            return AccountApi.ok("Recibimos tu propuesta, te contactaremos pronto.");
        });

        r.add("GET v1/payments/methods", q -> J.o("payment_methods", cards(q.needUser())));
        r.add("POST v2/payments/methods", this::addCard);
        r.add("PUT v1/payments/methods/{id}", q -> {
            JsonObject u = q.needUser();
            JsonObject c = card(u, q.p("id"));
            if (q.bb("make_default")) for (JsonObject o : st.paymentMethods) if (J.i(o, "id_user") == J.i(u, "id_user_local")) o.addProperty("is_default", o == c);
            return J.o("status", "ok");
        });
        r.add("DELETE v1/payments/methods/{id}", q -> {
            JsonObject u = q.needUser();
            JsonObject c = card(u, q.p("id"));
            st.paymentMethods.remove(c);
            if (J.b(c, "is_default"))
                for (JsonObject o : st.paymentMethods) if (J.i(o, "id_user") == J.i(u, "id_user_local")) { o.addProperty("is_default", true); break; }
            return J.o("status", "ok");
        });

        r.add("GET v1/certificates", q -> {
            JsonObject u = q.needUser();
            JsonArray out = new JsonArray();
            for (JsonObject c : st.certificates) if (J.i(c, "id_user") == J.i(u, "id_user_local")) out.add(certificate(c));
            return J.o("certificates", out);
        });
        r.add("GET v1/certificates/{ticket}", q -> certificate(visibleCertificate(q)));
        r.add("PUT v1/certificates/{ticket}", q -> {
            JsonObject c = visibleCertificate(q);
            if (!staff(q.needUser(), J.i(c, "id_restaurant"))) throw new ApiError(403, "", "0403");
            if (!J.s(c, "status").equals("enabled")) throw new ApiError(400, "Este certificado ya fue usado.", "0302");
            c.addProperty("status", "used");
            c.addProperty("used_date", Store.isoNow());
            return AccountApi.ok("Certificado canjeado.");
        });
        r.add("GET v1/restaurants/{rid}/certificates/values", q -> {
            JsonObject rr = RestaurantApi.rest(st, q.pi("rid"));
            if (J.i(rr, "certificates") == 0) throw new ApiError(400, "Este restaurante no vende certificados.", "0303");
            String cur = st.currency(J.i(rr, "city"));
            JsonArray out = new JsonArray();
            for (JsonElement e : J.arr(st.seed, "certificate_values")) {
                double amount = e.getAsDouble(), value = amount * (100 + J.i(rr, "certificates_increase")) / 100.0;
                out.add(J.o("amount", amount, "final_amount", value, "certificate_value", value, "text", J.money(cur, amount) + (value > amount ? " (vale " + J.money(cur, value) + ")" : "")));
            }
            return J.o("certificate_values", out);
        });
        r.add("GET v1/restaurants/{rid}/certificates/request-activation", q -> {
            JsonObject u = q.needUser();
            RestaurantApi.rest(st, q.pi("rid"));
            st.received("certificate_activation").add(J.o("id_restaurant", q.pi("rid"), "id_user", J.i(u, "id_user_local")));
            return AccountApi.ok("Le avisaremos al restaurante que quieres regalar certificados.");
        });
    }

    // ---- the experience -----------------------------------------------------------------------

    JsonObject xp(int id) {
        JsonObject x = st.experiences.get(id);
        if (x == null) throw notFound("experience");
        return x;
    }

    double minPrice(JsonObject x) {
        double m = Double.MAX_VALUE;
        for (JsonObject p : J.objs(J.arr(x, "packages"))) m = Math.min(m, J.d(p, "price"));
        return m == Double.MAX_VALUE ? 0 : m;
    }

    static String hm(String h) {
        return h.length() >= 5 ? h.substring(0, 5) : h;
    }

    /** Tickets taken in a slot (a private group takes all of it). */
    int sold(JsonObject x, String date, String start) {
        int n = 0;
        for (JsonObject p : st.purchases) {
            if (J.i(p, "id_experience") != J.i(x, "id") || !J.s(p, "date").equals(date) || !J.s(p, "hour").equals(start)) continue;
            String s = J.s(p, "status");
            if (!(s.equals("paid") || s.equals("pending_confirmation") || s.equals("confirmed"))) continue;
            n += J.b(p, "is_private_group") ? 10000 : J.arr(p, "guests").size();
        }
        return n;
    }

    List<JsonObject> slotsOf(JsonObject x, LocalDate d) {
        List<JsonObject> out = new ArrayList<>();
        if (!J.hasInt(J.arr(x, "weekdays"), d.getDayOfWeek().getValue())) return out;
        for (JsonObject s : J.objs(J.arr(x, "slots"))) {
            int sold = Math.min(J.i(s, "capacity"), sold(x, d.toString(), J.s(s, "start")));
            out.add(J.o("date", d.toString(), "start", J.s(s, "start"), "end", J.s(s, "end"), "capacity", J.i(s, "capacity"), "sold", sold,
                    "available", J.i(s, "capacity") - sold));
        }
        return out;
    }

    LocalDate firstDay(JsonObject x) {
        return st.today(J.i(x, "city")).plusDays(1);
    }

    JsonObject nextSlot(JsonObject x) {
        LocalDate d = firstDay(x);
        for (int i = 0; i < DAYS_AHEAD; i++, d = d.plusDays(1))
            for (JsonObject s : slotsOf(x, d)) if (J.i(s, "available") > 0) return s;
        return null;
    }

    static JsonObject hourFields(JsonObject s) {
        return J.o("start_hour", J.s(s, "start"), "start_hour_formatted", Store.usualHour(J.s(s, "start")), "end_hour", J.s(s, "end"),
                "end_hour_formatted", Store.usualHour(J.s(s, "end")));
    }

    JsonObject experience(JsonObject x, boolean extra) {
        int city = J.i(x, "city");
        JsonObject next = nextSlot(x);
        List<String> pics = J.strs(J.arr(x, "pictures"));
        String pic = pics.isEmpty() ? "" : st.img(pics.get(0));
        LocalDate today = st.today(city);
        boolean openToday = J.hasInt(J.arr(x, "weekdays"), today.getDayOfWeek().getValue());
        JsonObject out = J.o("id", J.i(x, "id"), "name", J.s(x, "name"), "url_to_share", st.base + "experiencias/" + J.i(x, "id"),
                "id_experience_type", J.s(x, "type"), "start_date", today.toString(), "end_date", today.plusDays(DAYS_AHEAD).toString(), "status", "published",
                "score", J.d(x, "score"), "price_per_person", J.money("", minPrice(x)), "vip", J.i(x, "vip"), "highlighted", J.i(x, "highlighted"),
                "host_name", J.s(x, "host_name"), "is_available", next == null ? 0 : 1, "is_open_today", openToday ? 1 : 0,
                "online_experience", J.i(x, "online"), "group_size_min", J.i(x, "group_min"), "group_size_max", J.i(x, "group_max"),
                "duration_formatted", J.s(x, "duration_formatted"), "categories", J.arr(x, "categories").deepCopy(),
                "near_availability_date", next == null ? "" : Store.spanishDate(LocalDate.parse(J.s(next, "date"))),
                "near_availability_date_iso8601", next == null ? "" : J.s(next, "date") + "T" + J.s(next, "start") + ":00",
                "near_availability_share", next == null ? 0 : 1,
                "near_availability_message", next == null ? J.a(J.o("message", "Agotado", "text_color", "#FFFFFF", "bg_color", "#E53935"))
                        : J.a(J.o("message", "Próxima fecha: " + Store.spanishDate(LocalDate.parse(J.s(next, "date"))), "text_color", "#FFFFFF", "bg_color", "#43A047")),
                "thumbnails", J.o("thumbnail_16x9", pic, "thumbnail_4x3", pic, "thumbnail_1x1", pic),
                "experience_type_info", J.a(J.o("logo", st.img("xt_" + J.s(x, "type")), "bg_color", "#3949AB")));
        out.add("extra_info", extra ? J.a(extraInfo(x)) : J.a());
        return out;
    }

    JsonObject extraInfo(JsonObject x) {
        String cur = st.currency(J.i(x, "city"));
        JsonObject cfg = cityConfig(J.i(x, "city"));
        JsonArray tags = new JsonArray();
        for (String t : J.strs(J.arr(x, "tags"))) {
            String name = t;
            for (JsonObject ct : J.objs(J.arr(cfg, "tags"))) if (J.s(ct, "id").equals(t)) name = J.s(ct, "name");
            tags.add(J.o("id", t, "name", name, "category", 0));
        }
        JsonArray packages = new JsonArray();
        for (JsonObject p : J.objs(J.arr(x, "packages")))
            packages.add(J.o("id", J.i(p, "id"), "name", J.s(p, "name"), "description", J.s(p, "description"), "price", J.d(p, "price"),
                    "formatted_price", J.money(cur, J.d(p, "price"))));
        JsonArray media = new JsonArray();
        int order = 0;
        for (String p : J.strs(J.arr(x, "pictures"))) {
            String u = st.img(p);
            media.add(J.o("id", ++order, "type", "image", "module", "experiences", "main_picture", order == 1 ? 1 : 0, "resize_progress", 100, "resized", 1,
                    "filename", p + ".png", "etag", "", "order", order, "title", "", "subtitle", "", "media_16x9", u, "media_4x3", u, "media_1x1", u,
                    "thumbnail_16x9", u, "thumbnail_4x3", u, "thumbnail_1x1", u));
        }
        JsonArray include = new JsonArray(), reqs = new JsonArray();
        int i = 0;
        for (String s : J.strs(J.arr(x, "include"))) include.add(J.o("id", String.valueOf(++i), "title", s, "icon", "", "description", "", "order", i));
        i = 0;
        for (String s : J.strs(J.arr(x, "requirements"))) reqs.add(J.o("id", ++i, "title", s, "description", "", "order", i));
        JsonObject host = st.users.get(J.i(x, "host_id"));
        String hostPic = host == null ? st.img("host") : AccountApi.picture(st, host);
        int reviews = 0;
        for (JsonObject rv : st.experienceReviews) if (J.i(rv, "id_experience") == J.i(x, "id")) reviews++;
        double privMin = J.i(x, "private_group_min") * minPrice(x);
        return J.o("commission_percent", 0, "id_gallery", "", "host", J.o("name", J.s(x, "host_name"), "bio", J.s(x, "host_bio"),
                        "picture", J.o("media_1x1", hostPic, "thumbnail_1x1", hostPic, "id_multimedia", 0)),
                "experience_description", J.s(x, "description"), "suggestions", J.s(x, "suggestions"),
                "communication_policies", J.s(cfg, "communication_policies"), "cancellation_policies", J.s(cfg, "cancellation_policies"),
                "tags", tags, "locations", J.a(location(x)), "packages", packages, "media", media, "duration", J.i(x, "duration"), "include", include,
                "include_title", "Incluye", "reviews_count", reviews,
                "admin_hosts", host == null ? J.a() : J.a(J.o("id_user_multi", J.i(host, "id_user_multi"), "first_name", J.s(host, "first_name"),
                        "last_name", J.s(host, "last_name"), "email", J.s(host, "email"), "zoom_activated", false, "zoom_licence_type", 0)),
                "private_group", J.s(x, "private_group"), "private_group_min", J.i(x, "private_group_min"),
                "private_group_min_price", privMin, "private_group_min_price_formatted", J.money(cur, privMin),
                "requirements", reqs, "experience_type", J.s(x, "type"), "vip_details", J.a(), "main_category_details", J.a(), "branded_section", J.a(),
                "necessary_items", J.a(), "necessary_items_title", "");
    }

    JsonObject location(JsonObject x) {
        JsonObject cfg = cityConfig(J.i(x, "city"));
        String region = "";
        for (JsonObject rg : J.objs(J.arr(cfg, "regions"))) if (J.i(rg, "id") == J.i(x, "region")) region = J.s(rg, "name");
        JsonObject city = st.cities.get(J.i(x, "city"));
        return J.o("type", J.s(x, "location_type").isEmpty() ? "main" : J.s(x, "location_type"), "id", J.i(x, "id"), "id_region", J.i(x, "region"), "is_main_location", 1, "region", region,
                "city", J.s(city, "city_display_name"), "country", J.s(st.countryOfCity.get(J.i(x, "city")), "name"),
                "lat", J.d(x, "lat"), "lon", J.d(x, "lon"), "title", J.s(x, "location_title"), "description", "");
    }

    JsonObject cityConfig(int city) {
        for (JsonObject c : J.objs(J.arr(J.obj(st.seed, "experience_config"), "cities"))) if (J.i(c, "id_city") == city) return c;
        return new JsonObject();
    }

    JsonObject config(Req q) {
        JsonObject cfg = J.obj(st.seed, "experience_config");
        JsonArray cities = new JsonArray();
        for (JsonObject c : J.objs(J.arr(cfg, "cities"))) cities.add(c.deepCopy());
        return J.o("experience_cities", cities, "slot_ranges", J.arr(cfg, "slot_ranges").deepCopy());
    }

    JsonObject homeSections(Req q) {
        int city = q.qi("id_city_override", 0) > 0 ? q.qi("id_city_override", 0) : q.city();
        JsonArray out = new JsonArray();
        for (JsonObject s : J.objs(J.arr(st.seed, "experience_home_sections"))) {
            if (J.i(s, "city") != city) continue;
            JsonObject h = J.pick(new JsonObject(), s, "id", "order", "section_type", "section_string", "section_title", "section_subtitle", "section_engine", "search_params");
            for (String k : new String[]{"section_description", "section_description_color", "section_alias"})
                h.addProperty(k, J.s(s, k));
            h.addProperty("section_icon", st.img(J.s(s, "section_icon")));
            h.addProperty("background_img", st.img(J.s(s, "background_img")));
            h.addProperty("status", "published");
            h.addProperty("hide_button", false);
            JsonArray banners = new JsonArray();
            for (JsonObject b : J.objs(J.arr(s, "section_banner"))) banners.add(J.o("id", J.s(b, "id"), "url", st.img(J.s(b, "url")), "deeplink", J.s(b, "deeplink")));
            h.add("section_banner", banners);
            out.add(h);
        }
        return J.o("sections", out);
    }

    static List<String> strList(JsonElement e) {
        List<String> out = new ArrayList<>();
        if (e == null || e.isJsonNull()) return out;
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive() && !x.getAsString().isEmpty()) out.add(x.getAsString());
        } else if (e.isJsonPrimitive()) for (String s : e.getAsString().split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    JsonObject search(Req q) {
        JsonObject b = q.body;
        List<String> cats = strList(b.get("categories")), tags = strList(b.get("tags")), regions = strList(b.get("regions")), ranges = strList(b.get("slot_range"));
        double pmin = J.d(b, "price_min"), pmax = J.d(b, "price_max");
        int guests = J.i(b, "guest_quantity"), idRest = J.i(b, "id_restaurant");
        LocalDate from = J.s(b, "date_available_start").isEmpty() ? null : ReservationApi.date(J.s(b, "date_available_start").substring(0, 10));
        LocalDate to = J.s(b, "date_available_end").isEmpty() ? null : ReservationApi.date(J.s(b, "date_available_end").substring(0, 10));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : st.experiences.values()) {
            if (J.i(x, "city") != q.city()) continue;
            if (idRest > 0 && J.i(x, "id_restaurant") != idRest) continue;
            if (!cats.isEmpty() && java.util.Collections.disjoint(cats, J.strs(J.arr(x, "categories")))) continue;
            if (!tags.isEmpty() && java.util.Collections.disjoint(tags, J.strs(J.arr(x, "tags")))) continue;
            if (!regions.isEmpty() && !regions.contains(String.valueOf(J.i(x, "region")))) continue;
            if (pmin > 0 && minPrice(x) < pmin || pmax > 0 && minPrice(x) > pmax) continue;
            if (!ranges.isEmpty() || guests > 0 || from != null) {
                boolean any = false;
                LocalDate d = from == null || from.isBefore(firstDay(x)) ? firstDay(x) : from;
                LocalDate end = to == null ? firstDay(x).plusDays(DAYS_AHEAD) : to;
                for (; !d.isAfter(end) && !any; d = d.plusDays(1))
                    for (JsonObject s : slotsOf(x, d)) {
                        int h = Integer.parseInt(J.s(s, "start").substring(0, 2));
                        String range = h < 12 ? "morning" : h < 18 ? "afternoon" : "night";
                        if ((ranges.isEmpty() || ranges.contains(range)) && J.i(s, "available") >= Math.max(1, guests)) any = true;
                    }
                if (!any) continue;
            }
            l.add(x);
        }
        String sort = J.s(b, "sort");
        if (sort.equals("price")) l.sort(Comparator.comparingDouble(this::minPrice));
        else if (sort.equals("random")) java.util.Collections.shuffle(l, new java.util.Random(st.today(q.city()).toEpochDay()));
        else l.sort(Comparator.comparingInt((JsonObject x) -> J.i(x, "highlighted")).thenComparingDouble(x -> J.d(x, "score")).reversed());
        int offset = J.i(b, "offset"), limit = J.i(b, "limit") > 0 ? J.i(b, "limit") : 20;
        JsonArray out = new JsonArray();
        for (int i = offset; i < l.size() && i < offset + limit; i++) out.add(experience(l.get(i), false));
        return J.o("count", l.size(), "next_page_offset", offset + limit < l.size() ? offset + limit : 0, "results", out);
    }

    JsonObject availability(Req q) {
        JsonObject x = xp(q.pi("id"));
        boolean soldOut = q.q("bring_sold_out_slots").equals("true");
        JsonArray out = new JsonArray();
        LocalDate d = firstDay(x);
        for (int i = 0; i < DAYS_AHEAD && out.size() < 10; i++, d = d.plusDays(1))
            for (JsonObject s : slotsOf(x, d)) {
                if (J.i(s, "available") == 0 && !soldOut) continue;
                JsonObject row = hourFields(s);
                row.addProperty("date", d.toString());
                row.addProperty("date_formatted", Store.spanishDate(d));
                row.addProperty("sold_tickets", J.i(s, "sold"));
                row.addProperty("available_tickets", J.i(s, "available"));
                row.addProperty("available_message", J.i(s, "available") == 0 ? "Agotado" : J.i(s, "available") <= 3 ? "¡Últimos " + J.i(s, "available") + " cupos!" : "Disponible");
                row.addProperty("color_message", J.i(s, "available") == 0 ? "#E53935" : J.i(s, "available") <= 3 ? "#FB8C00" : "#43A047");
                out.add(row);
            }
        return J.o("date_slots", out);
    }

    JsonObject calendar(Req q) {
        JsonObject x = xp(q.pi("id"));
        boolean blocked = q.q("bring_blocked_dates").equals("true");
        int months = Math.max(1, Math.min(12, q.qi("month_limit", 3)));
        LocalDate first = firstDay(x), last = first.plusDays(DAYS_AHEAD);
        JsonArray ms = new JsonArray();
        int count = 0;
        LocalDate m = first.withDayOfMonth(1);
        for (int i = 0; i < months && !m.isAfter(last); i++, m = m.plusMonths(1)) {
            JsonArray dates = new JsonArray();
            for (LocalDate d = m; d.getMonth() == m.getMonth(); d = d.plusDays(1)) {
                if (d.isBefore(first) || d.isAfter(last)) continue;
                List<JsonObject> slots = slotsOf(x, d);
                if (slots.isEmpty() && !blocked) continue;
                JsonArray hs = new JsonArray();
                int sold = 0, avail = 0;
                for (JsonObject s : slots) {
                    JsonObject h = hourFields(s);
                    h.addProperty("timestamp_date", String.valueOf(LocalDateTime.parse(d + "T" + J.s(s, "start")).atZone(st.zone(J.i(x, "city"))).toEpochSecond()));
                    h.addProperty("is_editable", J.i(s, "sold") == 0 ? 1 : 0);
                    h.addProperty("sold_tickets", J.i(s, "sold"));
                    h.addProperty("available_tickets", J.i(s, "available"));
                    sold += J.i(s, "sold");
                    avail += J.i(s, "available");
                    hs.add(h);
                }
                boolean isBlocked = slots.isEmpty() || avail == 0;
                if (isBlocked && !blocked) continue;
                dates.add(J.o("usual_date", Store.spanishDate(d), "military_date", d.toString(), "total_sold", sold, "is_blocked", isBlocked, "hour_slots", hs));
                count++;
            }
            ms.add(J.o("month", m.getMonthValue(), "year", m.getYear(), "dates", dates));
        }
        return J.o("status", "ok", "count", count, "next_month", m.getMonthValue(), "next_year", m.getYear(), "months", ms);
    }

    JsonObject privateSlots(Req q) {
        JsonObject x = xp(q.pi("id"));
        if (J.i(x, "private_group_min") == 0) throw new ApiError(400, "Esta experiencia no acepta grupos privados.", "0304");
        LocalDate d = ReservationApi.date(q.p("date"));
        if (d.isBefore(firstDay(x)) || d.isAfter(firstDay(x).plusDays(DAYS_AHEAD))) throw new ApiError(400, "La fecha no está disponible.", "0305");
        JsonArray hs = new JsonArray(), priv = new JsonArray();
        List<String> used = new ArrayList<>();
        for (JsonObject s : slotsOf(x, d)) {
            JsonObject h = hourFields(s);
            h.addProperty("timestamp_date", String.valueOf(LocalDateTime.parse(d + "T" + J.s(s, "start")).atZone(st.zone(J.i(x, "city"))).toEpochSecond()));
            h.addProperty("is_editable", J.i(s, "sold") == 0 ? 1 : 0);
            h.addProperty("sold_tickets", J.i(s, "sold"));
            h.addProperty("available_tickets", J.i(s, "available"));
            used.add(J.s(s, "start"));
            if (J.i(s, "sold") == 0) {
                JsonObject p = hourFields(s);
                p.addProperty("create_slot", false);
                priv.add(p);
            }
            hs.add(h);
        }
        int dur = Math.max(60, J.i(x, "duration"));
        for (int start = 12 * 60; start + dur <= 22 * 60; start += 120) {
            String s = RestaurantApi.hhmm(start);
            if (used.contains(s) || sold(x, d.toString(), s) > 0) continue;
            JsonObject p = hourFields(J.o("start", s, "end", RestaurantApi.hhmm(start + dur)));
            p.addProperty("create_slot", true);
            priv.add(p);
        }
        return J.o("usual_date", Store.spanishDate(d), "hour_slots", hs, "private_hour_slots", priv);
    }

    // ---- reviews ------------------------------------------------------------------------------

    static final String[] RATING = {"", "Malo", "Regular", "Bueno", "Muy bueno", "Excelente"};

    JsonObject reviewRow(JsonObject rv) {
        JsonObject u = st.users.get(J.i(rv, "id_user"));
        int rating = Math.max(0, Math.min(5, J.i(rv, "rating")));
        return J.o("buyer_name", st.displayName(u), "buyer_pic", u == null ? "" : AccountApi.picture(st, u),
                "date_formatted", Store.spanishDate(LocalDate.parse(J.s(rv, "date").substring(0, 10))), "rating", rating, "rating_name", RATING[rating],
                "title", J.s(rv, "title"), "review", J.s(rv, "review"));
    }

    JsonObject reviews(Req q) {
        int id = q.qi("id_experience", 0);
        xp(id);
        JsonArray out = new JsonArray();
        for (JsonObject rv : st.experienceReviews) if (J.i(rv, "id_experience") == id) out.add(reviewRow(rv));
        return J.o("count", out.size(), "next_page_offset", 0, "reviews", out);
    }

    /** The purchase holding a ticket id. */
    JsonObject purchaseOfTicket(int ticket) {
        for (JsonObject p : st.purchases) for (JsonObject t : J.objs(J.arr(p, "tickets"))) if (J.i(t, "id") == ticket) return p;
        return null;
    }

    JsonObject review(Req q) {
        JsonObject u = q.needUser();
        JsonObject x = xp(q.needInt("id_experience"));
        JsonObject p = purchaseOfTicket(q.needInt("id_ticket"));
        if (p == null || J.i(p, "id_user") != J.i(u, "id_user_local") || J.i(p, "id_experience") != J.i(x, "id"))
            throw new ApiError(400, "Solo puedes calificar experiencias a las que asististe.", "0306");
        int rating = q.bi("rating");
        if (rating < 1 || rating > 5) throw bad("Elige una calificación de 1 a 5.");
        for (JsonObject rv : st.experienceReviews) if (J.i(rv, "id_ticket") == q.bi("id_ticket")) throw new ApiError(400, "Ya calificaste esta experiencia.", "0307");
        st.experienceReviews.add(J.o("id", st.nextId("xreview", 100), "id_experience", J.i(x, "id"), "id_ticket", q.bi("id_ticket"),
                "id_user", J.i(u, "id_user_local"), "rating", rating, "title", q.bs("title"), "review", q.bs("review"), "date", Store.isoNow()));
        int n = 0;
        double sum = 0;
        for (JsonObject rv : st.experienceReviews) if (J.i(rv, "id_experience") == J.i(x, "id")) { n++; sum += J.i(rv, "rating"); }
        x.addProperty("score", Math.round(sum / n * 10) / 10.0);
        st.award(u, "votos_aprobados");
        return AccountApi.ok("¡Gracias por calificar " + J.s(x, "name") + "!");
    }

    JsonObject reviewTicket(Req q) {
        JsonObject x = xp(q.pi("id"));
        JsonObject p = purchaseOfTicket(q.pi("ticket"));
        JsonObject t = null;
        if (p != null) for (JsonObject o : J.objs(J.arr(p, "tickets"))) if (J.i(o, "id") == q.pi("ticket")) t = o;
        if (t == null || J.i(p, "id_experience") != J.i(x, "id") || !J.s(t, "vh").equals(q.q("vh"))) throw notFound("ticket");
        JsonObject u = st.users.get(J.i(p, "id_user"));
        JsonArray info = new JsonArray();
        for (JsonObject rv : st.experienceReviews) if (J.i(rv, "id_ticket") == J.i(t, "id")) {
            JsonObject row = reviewRow(rv);
            info.add(J.o("rating", J.i(row, "rating"), "rating_name", J.s(row, "rating_name"), "title", J.s(row, "title"), "review", J.s(row, "review"),
                    "date_formatted", J.s(row, "date_formatted")));
        }
        return J.o("status", "ok", "experience_name", J.s(x, "name"), "buyer_name", st.displayName(u),
                "buyer_pic", u == null ? "" : AccountApi.picture(st, u), "review_info", info);
    }

    // ---- guests and addresses -----------------------------------------------------------------

    /** A user's saved guests; the first one saved (the user's own data) is the main guest. */
    JsonArray guests(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject g : st.guests) if (J.i(g, "id_user") == J.i(u, "id_user_local")) out.add(guestJson(g));
        return out;
    }

    static JsonObject guestJson(JsonObject g) {
        return J.o("id_guest", J.i(g, "id_guest"), "first_name", J.s(g, "first_name"), "last_name", J.s(g, "last_name"), "email", J.s(g, "email"),
                "phone", J.s(g, "phone"), "guest_request", J.s(g, "guest_request"), "is_main_guest", J.b(g, "main") ? 1 : 0, "status", "active");
    }

    boolean hasMainGuest(JsonObject u) {
        for (JsonObject g : st.guests) if (J.i(g, "id_user") == J.i(u, "id_user_local") && J.b(g, "main")) return true;
        return false;
    }

    JsonObject guest(JsonObject u, int id) {
        for (JsonObject g : st.guests) if (J.i(g, "id_guest") == id && J.i(g, "id_user") == J.i(u, "id_user_local")) return g;
        throw notFound("guest");
    }

    JsonObject saveGuest(Req q, JsonObject g) {
        JsonObject u = q.needUser();
        String first = q.need("first_name"), last = q.bs("last_name");
        String email = q.bs("email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "El correo no es válido.", "0103");
        boolean save = g != null || !q.body.has("save_guest") || q.bi("save_guest") == 1;
        JsonObject target = g != null ? g : J.o("id_guest", save ? st.nextId("guest", 100) : 0, "id_user", J.i(u, "id_user_local"), "main", save && !hasMainGuest(u));
        target.addProperty("first_name", first);
        target.addProperty("last_name", last);
        target.addProperty("email", email);
        target.addProperty("phone", q.bs("phone"));
        target.addProperty("guest_request", q.bs("guest_request"));
        if (g == null && save) st.guests.add(target);
        return J.o("status", "ok", "user_msg", "", "id_guest", J.i(target, "id_guest"), "first_name", first, "last_name", last,
                "is_main_guest", J.b(target, "main") ? 1 : 0, "myguests", J.a(guestJson(target)));
    }

    JsonArray addresses(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject a : st.addresses) if (J.i(a, "id_user") == J.i(u, "id_user_local")) out.add(address(a));
        return out;
    }

    static JsonObject address(JsonObject a) {
        return J.o("id", J.i(a, "id"), "address_alias", J.s(a, "address_alias"), "address_line_1", J.s(a, "address_line_1"),
                "address_line_2", J.s(a, "address_line_2"), "id_zone", J.i(a, "id_zone"), "phone", J.s(a, "phone"), "notes", J.s(a, "notes"),
                "location", J.o("lat", J.d(a, "lat"), "lon", J.d(a, "lon")));
    }

    boolean zone(int id) {
        for (JsonObject z : J.objs(J.arr(st.seed, "delivery_zones"))) if (J.i(z, "id") == id) return true;
        return false;
    }

    JsonObject saveAddress(Req q, JsonObject a) {
        JsonObject u = q.needUser();
        String line = q.need("address_line_1");
        if (!zone(q.bi("id_zone"))) throw new ApiError(400, "Por ahora no entregamos en esa zona.", "0308");
        JsonObject t = a != null ? a : J.o("id", st.nextId("address", 100), "id_user", J.i(u, "id_user_local"));
        t.addProperty("address_alias", q.bs("address_alias"));
        t.addProperty("address_line_1", line);
        t.addProperty("address_line_2", q.bs("address_line_2"));
        t.addProperty("id_zone", q.bi("id_zone"));
        t.addProperty("phone", q.bs("phone"));
        t.addProperty("notes", q.bs("notes"));
        t.addProperty("lat", q.bd("lat"));
        t.addProperty("lon", q.bd("lon"));
        if (a == null) st.addresses.add(t);
        return J.o("status", "ok", "user_msg", "Dirección guardada.", "id_address", J.i(t, "id"), "addresses", addresses(u));
    }

    JsonObject deliveryHours(Req q) {
        JsonObject x = xp(q.pi("id"));
        if (!J.b(x, "delivery")) throw new ApiError(400, "Esta experiencia no tiene entrega a domicilio.", "0309");
        String after = q.q("military_hour");
        String from = after.matches(".*\\d{2}:\\d{2}.*") ? after.replaceAll(".*?(\\d{2}:\\d{2}).*", "$1") : "";
        JsonArray out = new JsonArray();
        for (JsonObject h : J.objs(J.arr(st.seed, "delivery_hours"))) {
            JsonObject row = hourFields(J.o("start", J.s(h, "start"), "end", J.s(h, "end")));
            row.addProperty("enabled", from.isEmpty() || J.s(h, "start").compareTo(from) >= 0);
            out.add(row);
        }
        return J.o("hours", out);
    }

    // ---- money --------------------------------------------------------------------------------

    JsonObject coupon(String code) {
        for (JsonObject c : st.coupons) {
            if (!J.s(c, "code").equalsIgnoreCase(code.trim())) continue;
            if (LocalDate.parse(J.s(c, "expires")).isBefore(LocalDate.now())) throw new ApiError(400, "Este cupón ya venció.", "0310");
            if (J.i(c, "uses") <= 0) throw new ApiError(400, "Este cupón ya no tiene usos disponibles.", "0311");
            return c;
        }
        throw new ApiError(400, "El cupón no existe.", "0312");
    }

    static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** Prices a ticket order: checks the slot and guests; returns every amount the app shows. */
    JsonObject price(JsonObject u, JsonObject x, JsonObject b, boolean useCredits) {
        String date = J.s(b, "date");
        if (date.isEmpty()) throw bad("Elige una fecha.");
        LocalDate d = ReservationApi.date(date.substring(0, Math.min(10, date.length())));
        String hour = hm(J.s(b, "hour"));
        boolean priv = J.b(b, "is_private_group"), create = J.b(b, "create_slot");
        List<JsonObject> gp = J.objs(J.arr(b, "guest_packages"));
        if (gp.isEmpty()) throw bad("Agrega al menos un invitado.");
        if (d.isBefore(firstDay(x)) || d.isAfter(firstDay(x).plusDays(DAYS_AHEAD))) throw new ApiError(400, "La fecha no está disponible.", "0305");
        JsonObject slot = null;
        for (JsonObject s : slotsOf(x, d)) if (J.s(s, "start").equals(hour)) slot = s;
        if (slot == null && !(priv && create)) throw new ApiError(400, "Ese horario no está disponible.", "0313");
        if (priv) {
            if (J.i(x, "private_group_min") == 0) throw new ApiError(400, "Esta experiencia no acepta grupos privados.", "0304");
            if (gp.size() < J.i(x, "private_group_min")) throw new ApiError(400, "Un grupo privado necesita al menos " + J.i(x, "private_group_min") + " personas.", "0314");
            if (slot != null && J.i(slot, "sold") > 0 || slot == null && sold(x, d.toString(), hour) > 0) throw new ApiError(400, "Ese horario ya tiene reservaciones.", "0315");
        } else {
            if (gp.size() > J.i(slot, "available")) throw new ApiError(400, "Solo quedan " + J.i(slot, "available") + " cupos en ese horario.", "0316");
            if (gp.size() > J.i(x, "group_max")) throw new ApiError(400, "Puedes comprar hasta " + J.i(x, "group_max") + " boletos.", "0317");
        }
        String cur = st.currency(J.i(x, "city"));
        double subtotal = 0;
        java.util.Map<Integer, Integer> count = new java.util.LinkedHashMap<>();
        for (JsonObject g : gp) {
            JsonObject pk = null;
            for (JsonObject p : J.objs(J.arr(x, "packages"))) if (J.i(p, "id") == J.i(g, "package_id")) pk = p;
            if (pk == null) throw new ApiError(400, "El paquete elegido no existe.", "0318");
            subtotal += J.d(pk, "price");
            count.merge(J.i(pk, "id"), 1, Integer::sum);
        }
        JsonArray breakdown = new JsonArray();
        for (java.util.Map.Entry<Integer, Integer> e : count.entrySet())
            for (JsonObject p : J.objs(J.arr(x, "packages")))
                if (J.i(p, "id") == e.getKey())
                    breakdown.add(J.o("package_id", e.getKey(), "package_name", J.s(p, "name"), "package_info", e.getValue() + " x " + J.money(cur, J.d(p, "price")),
                            "quantity", e.getValue(), "package_price", J.d(p, "price"), "package_price_total", J.d(p, "price") * e.getValue(),
                            "package_price_total_formatted", J.money(cur, J.d(p, "price") * e.getValue())));
        JsonObject cfg = J.obj(st.seed, "experience_config");
        double ratio = J.d(cfg, "tax_ratio"), tax = cents(subtotal * ratio), gross = subtotal + tax;
        double discount = 0;
        JsonArray coupons = new JsonArray();
        String code = J.s(b, "coupon_code").trim();
        if (!code.isEmpty()) {
            JsonObject c = coupon(code);
            discount = cents(J.s(c, "type").equals("percent") ? gross * J.d(c, "value") / 100 : Math.min(gross, J.d(c, "value")));
            coupons.add(J.o("code", J.s(c, "code"), "description", J.s(c, "description"), "message", "Cupón aplicado",
                    "amount_used", discount, "amount_used_formatted", J.money(cur, discount), "amount_used_with_credits_formatted", J.money(cur, discount)));
        }
        double total = cents(gross - discount);
        double credits = J.d(u, "credits"), forPurchase = cents(Math.min(credits, total));
        double afterCredits = cents(total - forPurchase);
        return J.o("id_experience", J.i(x, "id"), "id_user_buyer", J.i(u, "id_user_local"), "subtotal", cents(subtotal), "subtotal_formatted", J.money(cur, subtotal),
                "tax_ratio", ratio, "tax_name", J.s(cfg, "tax_name"), "tax_amount", tax, "tax_amount_formatted", J.money(cur, tax), "tax_included", 0,
                "credits_available", credits, "credits_available_formatted", J.money(cur, credits), "total", total, "total_formatted", J.money(cur, total),
                "total_using_credits", afterCredits, "total_using_credits_formatted", J.money(cur, afterCredits), "currency_symbol", cur,
                "credits_for_purchase", forPurchase, "credits_for_purchase_formatted", J.money(cur, forPurchase), "breakdown", breakdown, "coupon", coupons,
                "is_private_group", priv, "preauthorization_text", priv ? "El cobro se confirma cuando el anfitrión acepte tu solicitud." : "",
                "cancellation_policy_text", J.s(cityConfig(J.i(x, "city")), "cancellation_policies"),
                "discount_amount", discount, "date", d.toString(), "hour", hour, "end_hour", slot == null ? RestaurantApi.hhmm(RestaurantApi.minutes(hour) + J.i(x, "duration")) : J.s(slot, "end"),
                "charge", useCredits ? afterCredits : total, "credits_used", useCredits ? forPurchase : 0);
    }

    JsonObject checkout(Req q) {
        JsonObject u = q.needUser();
        return price(u, xp(q.pi("id")), q.body, true);
    }

    JsonObject purchase(Req q) {
        JsonObject u = q.needUser();
        JsonObject x = xp(q.needInt("id_experience"));
        boolean useCredits = q.bb("use_credits");
        JsonObject pr = price(u, x, q.body, useCredits);
        if (q.body.has("total_amount") && Math.abs(q.bd("total_amount") - J.d(pr, "total")) > 0.01
                && Math.abs(q.bd("total_amount") - J.d(pr, "total_using_credits")) > 0.01)
            throw new ApiError(418, "El precio cambió, revisa tu compra de nuevo.", "0319");
        int addrId = q.bi("id_user_delivery_address");
        if (J.b(x, "delivery")) {
            boolean ok = false;
            for (JsonObject a : st.addresses) if (J.i(a, "id") == addrId && J.i(a, "id_user") == J.i(u, "id_user_local")) ok = true;
            if (!ok && J.arr(q.body, "user_delivery_address").size() == 0) throw new ApiError(400, "Elige la dirección de entrega.", "0320");
            if (q.bs("delivery_hour_start").isEmpty()) throw new ApiError(400, "Elige la hora de entrega.", "0321");
        }
        double charge = J.d(pr, "charge");
        boolean priv = J.b(pr, "is_private_group");
        JsonObject card = null;
        if (charge > 0.005) {
            String pid = q.bs("id_payment");
            if (pid.isEmpty()) throw new ApiError(400, "Elige una tarjeta para pagar.", "0322");
            card = card(u, pid);
        }
        int id = st.nextId("purchase", 7000);
        JsonArray guests = new JsonArray();
        for (JsonObject g : J.objs(J.arr(q.body, "guest_packages")))
            guests.add(J.o("package_id", J.i(g, "package_id"), "first_name", J.s(g, "first_name"), "last_name", J.s(g, "last_name"),
                    "email", J.s(g, "email"), "guest_request", J.s(g, "guest_request")));
        JsonObject p = J.o("id", id, "id_user", J.i(u, "id_user_local"), "id_experience", J.i(x, "id"), "date", J.s(pr, "date"), "hour", J.s(pr, "hour"),
                "end_hour", J.s(pr, "end_hour"), "guests", guests, "is_private_group", priv, "create_slot", q.bb("create_slot"),
                "subtotal", J.d(pr, "subtotal"), "tax", J.d(pr, "tax_amount"), "discount", J.d(pr, "discount_amount"), "credits_used", 0.0,
                "total", J.d(pr, "total"), "paid_amount", 0.0, "coupon_code", q.bs("coupon_code").trim(), "id_payment", q.bs("id_payment"),
                "id_address", addrId, "delivery_hour_start", q.bs("delivery_hour_start"), "delivery_hour_end", q.bs("delivery_hour_end"),
                "created", Store.isoNow(), "tickets", J.a());
        st.purchases.add(p);
        JsonObject tx;
        String status, msg;
        // Any amount left for the card is declined here, whatever the card, with a
        // PROCESSOR_DECLINED reply and no tickets. A real Cybersource authorization can approve a
        // valid card, but in this stub only coupon and credits covering the whole total complete a
        // purchase.
        if (card != null) {
            p.addProperty("status", "declined");
            tx = J.o("status", "DECLINED", "transaction_code", "tx-" + st.randomHex(6), "msg", "declined", "user_msg", "El banco rechazó el pago con la tarjeta terminada en " + J.s(card, "number_suffix") + ".",
                    "gateway", "cybersource", "gateway_response_status", "DECLINED",
                    "cybersource", J.o("auth_status", "DECLINED", "status_code", 402, "reconciliationId", "", "brand", J.s(card, "brand"), "brand_id", J.s(card, "brand_id"),
                            "submit_time_utc", Store.isoNow(), "response_code", J.o("status", "DECLINED", "reason", "PROCESSOR_DECLINED", "message", "Pago rechazado", "action", "")));
            status = "error";
            msg = "No pudimos completar tu compra.";
        } else {
            if (!J.s(p, "coupon_code").isEmpty()) {
                JsonObject c = coupon(J.s(p, "coupon_code"));
                c.addProperty("uses", J.i(c, "uses") - 1);
            }
            double used = J.d(pr, "credits_used");
            u.addProperty("credits", cents(J.d(u, "credits") - used));
            if (used > 0) u.addProperty("had_credits", true);
            p.addProperty("credits_used", used);
            p.addProperty("paid_amount", 0.0);
            JsonArray tickets = new JsonArray();
            for (int i = 0; i < guests.size(); i++) tickets.add(J.o("id", st.nextId("ticket", 8000), "vh", st.randomHex(6)));
            p.add("tickets", tickets);
            tx = J.o("status", "APPROVED", "transaction_code", "tx-" + st.randomHex(6), "msg", "covered", "user_msg", "", "gateway", "credits",
                    "gateway_response_status", "APPROVED", "cybersource", null);
            if (priv && q.bb("create_slot")) {
                p.addProperty("status", "pending_confirmation");
                JsonObject host = st.users.get(J.i(x, "host_id"));
                JsonObject t = SocialApi.openThread(st, J.i(x, "city"), "experience", u, host, 0, J.i(x, "id"), id, J.s(x, "name"), "Solicitud de grupo privado",
                        "Hola, quisiera un grupo privado de " + guests.size() + " personas el " + Store.spanishDate(LocalDate.parse(J.s(p, "date"))) + " a las " + Store.usualHour(J.s(p, "hour")) + ".");
                p.addProperty("id_thread", J.i(t, "id"));
                msg = "Enviamos tu solicitud al anfitrión. Te avisaremos cuando la confirme.";
            } else {
                p.addProperty("status", "paid");
                msg = "¡Tu compra está lista!";
            }
            st.award(u, "experience");
            status = "ok";
            if (host(x) != null)
                st.notify(J.i(host(x), "id_user_local"), u, "experience_purchase", "experience", J.i(x, "id"), J.i(x, "city"), "purchase",
                        st.displayName(u) + " compró " + guests.size() + " boletos para " + J.s(x, "name"));
        }
        p.add("transaction", tx);
        return J.o("status", status, "user_msg", msg, "purchase", purchaseDetail(p, x));
    }

    JsonObject host(JsonObject x) {
        return st.users.get(J.i(x, "host_id"));
    }

    JsonObject purchaseDetail(JsonObject p, JsonObject x) {
        String cur = st.currency(J.i(x, "city"));
        JsonArray discounts = new JsonArray();
        if (J.d(p, "discount") > 0)
            discounts.add(J.o("discount_type", "coupon", "description", "Cupón " + J.s(p, "coupon_code"), "reference_id", J.s(p, "coupon_code"),
                    "discount_amount", J.d(p, "discount"), "discount_amount_formatted", J.money(cur, J.d(p, "discount"))));
        return J.o("id", J.i(p, "id"), "id_user_buyer", J.i(p, "id_user"), "total_amount", J.d(p, "total"), "paid_amount", J.d(p, "paid_amount"),
                "tax_amount", J.d(p, "tax"), "discount_amount_total", J.d(p, "discount"), "discounts", discounts, "credits_used", J.d(p, "credits_used"),
                "currency", cur, "transaction_details", J.a(J.obj(p, "transaction")),
                "experience", J.o("id", J.i(x, "id"), "name", J.s(x, "name"), "is_private_group", J.b(p, "is_private_group") ? 1 : 0));
    }

    JsonObject purchaseInfo(Req q) {
        JsonObject u = q.needUser();
        JsonObject p = null;
        for (JsonObject o : st.purchases) if (J.i(o, "id") == q.pi("id")) p = o;
        if (p == null || J.i(p, "id_user") != J.i(u, "id_user_local") && (host(xp(J.i(p, "id_experience"))) != u)) throw notFound("purchase");
        JsonObject x = xp(J.i(p, "id_experience"));
        String cur = st.currency(J.i(x, "city"));
        JsonObject d = purchaseDetail(p, x);
        JsonObject pr = J.o("subtotal", J.d(p, "subtotal"), "tax", J.d(p, "tax"));
        JsonArray breakdown = new JsonArray();
        java.util.Map<Integer, Integer> count = new java.util.LinkedHashMap<>();
        for (JsonObject g : J.objs(J.arr(p, "guests"))) count.merge(J.i(g, "package_id"), 1, Integer::sum);
        for (java.util.Map.Entry<Integer, Integer> e : count.entrySet())
            for (JsonObject pk : J.objs(J.arr(x, "packages")))
                if (J.i(pk, "id") == e.getKey())
                    breakdown.add(J.o("package_id", e.getKey(), "package_name", J.s(pk, "name"), "package_info", e.getValue() + " x " + J.money(cur, J.d(pk, "price")),
                            "quantity", e.getValue(), "package_price", J.d(pk, "price"), "package_price_total", J.d(pk, "price") * e.getValue(),
                            "package_price_total_formatted", J.money(cur, J.d(pk, "price") * e.getValue())));
        JsonArray method = new JsonArray();
        for (JsonObject c : st.paymentMethods)
            if (J.s(c, "payment_id").equals(J.s(p, "id_payment"))) method.add(J.o("type", "credit_card", "credit_card", J.a(cardDetail(c))));
        if (method.size() == 0) method.add(J.o("type", J.d(p, "credits_used") > 0 ? "credits" : "coupon", "credit_card", J.a()));
        return J.o("id", J.i(p, "id"), "id_user_buyer", J.i(p, "id_user"), "subtotal", J.d(pr, "subtotal"), "subtotal_formatted", J.money(cur, J.d(p, "subtotal")),
                "paid_amount", J.d(p, "paid_amount"), "paid_amount_formatted", J.money(cur, J.d(p, "paid_amount")), "tax_amount", J.d(p, "tax"),
                "tax_amount_formatted", J.money(cur, J.d(p, "tax")), "tax_ratio", J.d(J.obj(st.seed, "experience_config"), "tax_ratio"),
                "tax_name", J.s(J.obj(st.seed, "experience_config"), "tax_name"), "tax_included", 0, "credits_used", J.d(p, "credits_used"),
                "credits_used_formatted", J.money(cur, J.d(p, "credits_used")), "currency", cur, "discount_amount_total", J.d(p, "discount"),
                "discount_amount_total_formatted", J.money(cur, J.d(p, "discount")), "discounts", J.arr(d, "discounts"), "experience", J.obj(d, "experience"),
                "breakdown", breakdown, "payment_method", method, "status", J.s(p, "status"));
    }

    JsonObject confirmation(Req q) {
        JsonObject u = q.needUser();
        JsonObject p = null;
        for (JsonObject o : st.purchases) if (J.i(o, "id") == q.pi("id")) p = o;
        if (p == null) throw notFound("purchase");
        JsonObject x = xp(J.i(p, "id_experience"));
        if (host(x) != u) throw new ApiError(403, "", "0403");
        if (!J.s(p, "status").equals("pending_confirmation")) throw new ApiError(400, "Esta solicitud ya fue respondida.", "0323");
        String s = q.need("status").toLowerCase();
        boolean yes = s.startsWith("confirm") || s.startsWith("accept") || s.equals("approved") || s.equals("1");
        p.addProperty("status", yes ? "confirmed" : "rejected");
        st.notify(J.i(p, "id_user"), u, "experience_request", "experience", J.i(x, "id"), J.i(x, "city"), yes ? "confirmed" : "rejected",
                "Tu solicitud para " + J.s(x, "name") + (yes ? " fue confirmada" : " no fue aceptada"));
        return AccountApi.ok(yes ? "Solicitud confirmada." : "Solicitud rechazada.");
    }

    JsonObject myExperiences(Req q) {
        JsonObject u = q.needUser();
        List<JsonObject> ps = new ArrayList<>();
        for (JsonObject p : st.purchases)
            if (J.i(p, "id_user") == J.i(u, "id_user_local") && !J.s(p, "status").equals("declined") && !J.s(p, "status").equals("rejected")) ps.add(p);
        ps.sort(Comparator.comparing((JsonObject p) -> J.s(p, "date") + J.s(p, "hour")));
        JsonArray out = new JsonArray();
        for (JsonObject p : ps) {
            JsonObject x = xp(J.i(p, "id_experience"));
            String cur = st.currency(J.i(x, "city"));
            ZonedDateTime at = LocalDateTime.parse(J.s(p, "date") + "T" + J.s(p, "hour")).atZone(st.zone(J.i(x, "city")));
            String pic = J.arr(x, "pictures").size() > 0 ? st.img(J.arr(x, "pictures").get(0).getAsString()) : "";
            JsonObject host = host(x);
            out.add(J.o("id_purchase", J.i(p, "id"), "id_experience", J.i(x, "id"), "experience_name", J.s(x, "name"),
                    "date_formatted", Store.spanishDate(LocalDate.parse(J.s(p, "date"))),
                    "slot_hour_formatted", Store.usualHour(J.s(p, "hour")) + " - " + Store.usualHour(J.s(p, "end_hour")),
                    "is_old", at.isBefore(st.now(J.i(x, "city"))) ? 1 : 0, "guest_count", J.arr(p, "guests").size(),
                    "tax_percent", J.d(J.obj(st.seed, "experience_config"), "tax_ratio") * 100, "total", J.d(p, "total"), "total_formatted", J.money(cur, J.d(p, "total")),
                    "thumbnail_16x9", pic, "thumbnail_1x1", pic, "host_thumbnail", host == null ? "" : AccountApi.picture(st, host), "host_name", J.s(x, "host_name"),
                    "location", J.a(location(x)), "ticket", J.arr(p, "tickets").deepCopy(), "status", J.s(p, "status")));
        }
        return J.o("myexperiences", out);
    }

    // ---- cards --------------------------------------------------------------------------------

    static JsonObject cardDetail(JsonObject c) {
        LocalDate exp = LocalDate.of(Integer.parseInt(J.s(c, "exp_year")), Integer.parseInt(J.s(c, "exp_month")), 1).plusMonths(1);
        return J.o("number_suffix", J.s(c, "number_suffix"), "brand", J.s(c, "brand"), "brand_id", J.s(c, "brand_id"), "is_expired", exp.isBefore(LocalDate.now()),
                "expiration_month", J.s(c, "exp_month"), "expiration_year", J.s(c, "exp_year"), "expiration_formatted", J.s(c, "exp_month") + "/" + J.s(c, "exp_year"));
    }

    JsonArray cards(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject c : st.paymentMethods)
            if (J.i(c, "id_user") == J.i(u, "id_user_local"))
                out.add(J.o("payment_id", J.s(c, "payment_id"), "gateway", J.s(c, "gateway"), "is_default", J.b(c, "is_default"), "status", J.s(c, "status"),
                        "validation_hash", J.s(c, "payment_id").hashCode() + "", "credit_card", J.a(cardDetail(c))));
        return out;
    }

    JsonObject card(JsonObject u, String id) {
        for (JsonObject c : st.paymentMethods) if (J.s(c, "payment_id").equals(id) && J.i(c, "id_user") == J.i(u, "id_user_local")) return c;
        throw notFound("payment method");
    }

    JsonObject addCard(Req q) {
        JsonObject u = q.needUser();
        String token = q.bs("transient_token_jwt").isEmpty() ? q.bs("blob") : q.bs("transient_token_jwt");
        if (token.isEmpty()) throw new ApiError(400, "No recibimos los datos de la tarjeta.", "0324");
        String suffix = CardTokenApi.open(q.bs("cc_suffix")).replaceAll("\\D", "");
        String my = CardTokenApi.open(q.bs("month_year")).replaceAll("[^0-9/]", "");
        if (suffix.length() != 4 || !my.matches("\\d{1,2}/\\d{2,4}")) throw new ApiError(400, "Revisa los datos de la tarjeta.", "0325");
        String[] p = my.split("/");
        String year = p[1].length() == 2 ? "20" + p[1] : p[1];
        String brand = J.s(q.body, "type").toLowerCase().contains("master") ? "mastercard" : "visa";
        boolean first = cards(u).size() == 0;
        if (q.bb("make_default") || first) for (JsonObject o : st.paymentMethods) if (J.i(o, "id_user") == J.i(u, "id_user_local")) o.addProperty("is_default", false);
        st.paymentMethods.add(J.o("payment_id", "pm_" + st.nextId("card", 10), "id_user", J.i(u, "id_user_local"), "gateway", "cybersource",
                "is_default", q.bb("make_default") || first, "status", "enabled", "brand_id", brand, "brand", brand.equals("visa") ? "Visa" : "Mastercard",
                "number_suffix", suffix, "exp_month", String.format("%02d", Integer.parseInt(p[0])), "exp_year", year));
        return J.o("status", "ok", "user_msg", "Tarjeta guardada.");
    }

    // ---- certificates -------------------------------------------------------------------------

    boolean staff(JsonObject u, int idRest) {
        for (JsonObject p : J.objs(J.arr(J.obj(u, "permissions"), "certificates"))) if (J.i(p, "id_restaurant") == idRest) return true;
        return false;
    }

    JsonObject visibleCertificate(Req q) {
        JsonObject u = q.needUser();
        for (JsonObject c : st.certificates)
            if (J.s(c, "ticket").equalsIgnoreCase(q.p("ticket")) && (J.i(c, "id_user") == J.i(u, "id_user_local") || staff(u, J.i(c, "id_restaurant")))) return c;
        throw notFound("certificate");
    }

    JsonObject certificate(JsonObject c) {
        JsonObject r = st.restaurants.get(J.i(c, "id_restaurant"));
        JsonObject u = st.users.get(J.i(c, "id_user"));
        JsonObject country = st.countryOfCity.get(J.i(r, "city"));
        String cur = st.currency(J.i(r, "city"));
        double value = J.d(c, "amount") + J.d(c, "benefit_amount");
        return J.o("id_certificate", J.s(c, "ticket"), "id_city", J.i(r, "city"), "id_restaurant", J.i(r, "id"), "restaurant_name", J.s(r, "name"),
                "first_name", J.s(u, "first_name"), "last_name", J.s(u, "last_name"), "amount", J.money(cur, J.d(c, "amount")),
                "benefit_amount", J.i(c, "benefit_amount"), "certificate_value", J.money(cur, value),
                "extra_benefit", J.d(c, "benefit_amount") > 0 ? "Incluye " + J.money(cur, J.d(c, "benefit_amount")) + " adicionales" : "",
                "certificate_conditions", J.s(country, "certificate_conditions"), "purchase_date", J.s(c, "purchase_date"), "qr_code", st.img("qr/" + J.s(c, "ticket")),
                "status", J.s(c, "status"));
    }
}
