// Stand-in for the app's backend (not obtainable): table reservations, the older v1 system and reservation-system v2.0.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;

import static apistub.Http.ApiError;
import static apistub.Http.Req;
import static apistub.Http.notFound;

/**
 * Each restaurant takes reservations in 30-minute slots during its opening hours (the last one
 * an hour before closing), for the next 30 days; a slot holds reservations.capacity diners.
 */
class ReservationApi {
    static final int DAYS_AHEAD = 30;
    private final Store st;

    ReservationApi(Store st) {
        this.st = st;
    }

    void routes(Http.Router r) {
        r.add("GET rs2/restaurants/{rid}/diners", q -> diners(q, rest(q), null, null));
        r.add("GET rs2/restaurants/{rid}/days", this::daysV2);
        r.add("GET rs2/restaurants/{rid}/days/{day}/hours", this::hoursV2);
        r.add("GET rs2/restaurants/{rid}/days/{day}/hours/{hour}/diners", q -> {
            JsonObject rr = rest(q);
            LocalDate d = date(q.p("day"));
            return diners(q, rr, d, slot(rr, d, q.p("hour")));
        });
        r.add("GET rs2/restaurants/{rid}/days/{day}/hours/{hour}/diners/{n}/discounts", q -> {
            JsonObject rr = rest(q);
            LocalDate d = date(q.p("day"));
            slot(rr, d, q.p("hour"));
            JsonArray out = new JsonArray();
            for (JsonObject x : discounts(rr, d, q.pi("n"))) out.add(benefit(rr, x, q.user()));
            // the last choice books without a discount
            out.add(J.o("id", 0, "discount", 0, "benefit", 0, "benefit_formatted", "", "benefit_type", "", "benefit_name", "",
                    "discount_type", "no_discount", "discount_type_name", "", "discount_title", "Reservar sin descuento", "discount_color", "#000000",
                    "discount_conditions", "", "is_active", 1, "is_active_now", 1, "brand", J.a()));
            return J.o("discounts_benefits", out);
        });
        r.add("POST rs2/reservations", q -> create(q, 2));
        r.add("PUT rs2/reservations/{id}", this::update);
        r.add("DELETE rs2/reservations/{id}", this::cancelV2);
        r.add("GET rs2/reservations/{id}", q -> {
            JsonObject x = find(q.pi("id"));
            if (!J.s(x, "validation_hash").equals(q.q("vh"))) throw notFound("reservation");
            return J.o("status", "ok", "reservation_details", J.a(reservation(x, q.q("include").contains("restaurant"))));
        });
        r.add("GET rs2/users/my-reservations", q -> {
            JsonObject u = q.needUser();
            int only = q.qi("id_restaurant", 0);
            JsonArray out = new JsonArray();
            for (JsonObject x : mine(u, 2)) if (only == 0 || J.i(x, "id_restaurant") == only) out.add(reservation(x, true));
            return J.o("status", "ok", "count", out.size(), "reservations", out);
        });

        r.add("GET v1/reservations/{rid}/days", this::daysV1);
        r.add("GET v1/reservations/{rid}/hours", this::hoursV1);
        r.add("POST v1/reservations/{rid}", q -> create(q, 1));
        r.add("GET v1/reservations/list", q -> {
            JsonObject u = q.needUser();
            JsonArray out = new JsonArray();
            for (JsonObject x : mine(u, 1)) out.add(reservationV1(x));
            return J.o("status", "ok", "count", out.size(), "days_ago", DAYS_AHEAD, "reservations", out);
        });
        r.add("GET v1/reservations/{id}/get/{rid}", q -> {
            JsonObject x = find(q.pi("id"));
            if (!J.s(x, "validation_hash").equals(q.q("vh"))) throw notFound("reservation");
            return J.o("status", "ok", "count", 1, "days_ago", DAYS_AHEAD, "reservations", J.a(reservationV1(x)));
        });
        r.add("DELETE v1/reservations/{id}/cancel/{rid}", this::cancelV1);
        r.add("POST v1/reservations/mastercard_ticket", this::mastercardTicket);
    }

    // ---- slots --------------------------------------------------------------------------------

    JsonObject rest(Req q) {
        JsonObject r = RestaurantApi.rest(st, q.pi("rid"));
        if (J.i(J.obj(r, "reservations"), "online") == 0) throw new ApiError(400, "Este restaurante no recibe reservaciones en línea.", "0201");
        return r;
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "La fecha no es válida.", "0202");
        }
    }

    boolean holiday(JsonObject r, LocalDate d) {
        for (JsonObject h : J.objs(J.arr(st.seed, "closed_for_holidays")))
            if (J.i(h, "id_restaurant") == J.i(r, "id") && !d.isBefore(LocalDate.parse(J.s(h, "from"))) && !d.isAfter(LocalDate.parse(J.s(h, "to"))))
                return true;
        return false;
    }

    /** Slot start times (HH:mm) of a day, future ones only. */
    List<String> slots(JsonObject r, LocalDate d) {
        List<String> out = new ArrayList<>();
        LocalDate today = st.today(J.i(r, "city"));
        if (d.isBefore(today) || d.isAfter(today.plusDays(DAYS_AHEAD)) || holiday(r, d)) return out;
        ZonedDateTime now = st.now(J.i(r, "city"));
        int nowMin = d.equals(today) ? now.getHour() * 60 + now.getMinute() + 30 : -1;
        for (int[] x : RestaurantApi.ranges(r, d.getDayOfWeek().getValue()))
            for (int m = x[0]; m <= x[1] - 60 && m < 1440; m += 30) if (m > nowMin) out.add(RestaurantApi.hhmm(m));
        return out;
    }

    int taken(JsonObject r, LocalDate d, String hour, JsonObject except) {
        int n = 0;
        for (JsonObject x : st.reservations)
            if (x != except && J.i(x, "id_restaurant") == J.i(r, "id") && J.s(x, "status").equals("reservada")
                    && J.s(x, "date").equals(d.toString()) && J.s(x, "hour").equals(hour)) n += J.i(x, "diners");
        return n;
    }

    int free(JsonObject r, LocalDate d, String hour, JsonObject except) {
        return J.i(J.obj(r, "reservations"), "capacity") - taken(r, d, hour, except);
    }

    String slot(JsonObject r, LocalDate d, String hour) {
        String h = hour.length() >= 5 ? hour.substring(0, 5) : hour.length() == 4 && !hour.contains(":") ? hour.substring(0, 2) + ":" + hour.substring(2) : hour;
        if (!slots(r, d).contains(h)) throw new ApiError(400, "Ese horario no está disponible.", "0203");
        return h;
    }

    static String shift(String hour) {
        return Integer.parseInt(hour.substring(0, 2)) < 17 ? "1" : "2";
    }

    List<JsonObject> discounts(JsonObject r, LocalDate d, int diners) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : J.objs(J.arr(r, "discounts")))
            if (J.hasInt(J.arr(x, "days"), d.getDayOfWeek().getValue()) && (diners <= 0 || diners <= J.i(x, "max_diners"))) out.add(x);
        return out;
    }

    boolean usable(JsonObject x, JsonObject u) {
        return !J.s(x, "discount_type").equals("foodie") || (u != null && st.foodie(u));
    }

    /** RV2_DiscountBenefit. */
    JsonObject benefit(JsonObject r, JsonObject x, JsonObject u) {
        boolean ben = J.s(x, "discount_type").equals("benefit");
        return J.o("id", J.i(x, "id"), "discount", J.i(x, "discount"), "benefit", J.i(x, "benefit"), "benefit_formatted", ben ? J.s(x, "title") : "",
                "benefit_type", ben ? "benefit" : "discount", "benefit_name", ben ? J.s(x, "title") : "", "discount_type", J.s(x, "discount_type"),
                "discount_type_name", J.s(x, "discount_type").equals("foodie") ? "Foodie" : ben ? "Beneficio" : "Descuento",
                "discount_title", J.s(x, "title"), "discount_color", J.s(x, "color"), "discount_class", J.s(x, "discount_type"),
                "discount_conditions", "Hasta " + J.i(x, "max_diners") + " personas. " + RestaurantApi.activeDays(J.arr(x, "days")) + ".",
                "is_active", usable(x, u) ? 1 : 0, "is_active_now", usable(x, u) ? 1 : 0, "is_published", 1, "is_legacy", 0,
                "max_diner_limit", J.i(x, "max_diners"), "time_limited", 0, "order", J.i(x, "id"), "status", "published",
                "associated_menu", "", "id_associated_menu", 0, "date_time_start_utc", "", "date_time_end_utc", "",
                "id_audience", J.s(x, "discount_type").equals("foodie") ? "foodie" : "all",
                "audience_name", J.s(x, "discount_type").equals("foodie") ? "Foodies" : "Todos", "brand", J.a(),
                "title2x1", "", "subtitle2x1", "", "clarification2x1", "");
    }

    /** The best discount of a list: its fields for the day/hour/diner rows. */
    JsonObject best(List<JsonObject> ds, JsonObject u) {
        JsonObject b = null;
        for (JsonObject x : ds) if (usable(x, u) && (b == null || J.i(x, "discount") > J.i(b, "discount"))) b = x;
        return b;
    }

    void discountFields(JsonObject row, JsonObject r, List<JsonObject> ds, JsonObject u, String preferred) {
        JsonObject b = best(ds, u);
        row.addProperty("has_discount", b == null ? 0 : 1);
        row.addProperty("max_discount_benefit", b == null ? 0 : Math.max(J.i(b, "discount"), J.i(b, "benefit")));
        row.addProperty("max_discount_benefit_type", b == null ? "" : J.s(b, "discount_type").equals("benefit") ? "benefit" : "discount");
        row.addProperty("discount_benefit_description", b == null ? "" : J.s(b, "title"));
        JsonArray pref = new JsonArray();
        for (JsonObject x : ds) {
            if (preferred.isEmpty() || !J.s(x, "discount_type").equals(preferred) || !usable(x, u)) continue;
            pref.add(J.o("pref_limited_time", 0, "pref_discount_benefit", Math.max(J.i(x, "discount"), J.i(x, "benefit")),
                    "pref_discount_benefit_total", ds.size(), "pref_discount_benefit_color", J.s(x, "color"),
                    "pref_discount_benefit_unit", J.s(x, "discount_type").equals("benefit") ? "" : "%", "pref_discount_benefit_type", J.s(x, "discount_type"),
                    "pref_discount_benefit_description", J.s(x, "title"), "pref_benefit_type", J.s(x, "discount_type").equals("benefit") ? "benefit" : "discount"));
        }
        row.add("preferred_discount_benefit", pref);
    }

    JsonObject diners(Req q, JsonObject r, LocalDate d, String hour) {
        JsonObject res = J.obj(r, "reservations");
        JsonObject u = q.user();
        JsonArray rows = new JsonArray();
        int free = d == null ? J.i(res, "capacity") : free(r, d, hour, null);
        for (int n = J.i(res, "min"); n <= J.i(res, "max"); n++) {
            List<JsonObject> ds = d == null ? J.objs(J.arr(r, "discounts")) : discounts(r, d, n);
            JsonObject row = J.o("diners_number", n, "is_active", n <= free ? 1 : 0);
            discountFields(row, r, ds, u, q.q("preferred_discount_type"));
            JsonArray bs = new JsonArray();
            for (JsonObject x : ds) if (d == null || n <= J.i(x, "max_diners")) bs.add(benefit(r, x, u));
            row.add("discounts_benefits", bs);
            rows.add(row);
        }
        return J.o("disable_user_comment", 0, "min_diners", J.i(res, "min"), "max_diners", J.i(res, "max"), "diners", rows);
    }

    JsonObject daysV2(Req q) {
        JsonObject r = rest(q);
        int diners = q.qi("diners", 0);
        LocalDate today = st.today(J.i(r, "city"));
        JsonArray out = new JsonArray();
        for (int i = 0; i <= DAYS_AHEAD; i++) {
            LocalDate d = today.plusDays(i);
            boolean open = false;
            for (String h : slots(r, d)) if (free(r, d, h, null) >= Math.max(1, diners)) open = true;
            List<JsonObject> ds = discounts(r, d, diners);
            JsonObject row = dayRow(d, i);
            row.addProperty("blocked", open ? 0 : 1);
            discountFields(row, r, ds, q.user(), q.q("preferred_discount_type"));
            JsonObject b = best(ds, q.user());
            row.addProperty("max_discount_benefit_color", b == null ? "" : J.s(b, "color"));
            out.add(row);
        }
        return J.o("dates", out);
    }

    static JsonObject dayRow(LocalDate d, int i) {
        String dn = d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.FULL, Store.ES);
        String mn = d.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Store.ES).replace(".", "");
        return J.o("date", d.toString(), "day_number", d.getDayOfMonth(), "day_name", cap(dn), "day_short_name", cap(dn.substring(0, 3)),
                "month_short_name", cap(mn), "today", i == 0 ? "Hoy" : i == 1 ? "Mañana" : "");
    }

    static String cap(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    static JsonObject usual(String hour) {
        String u = Store.usualHour(hour);
        int sp = u.indexOf(' ');
        return J.o("hour", u.substring(0, sp), "period", u.substring(sp + 1));
    }

    JsonObject hoursV2(Req q) {
        JsonObject r = rest(q);
        LocalDate d = date(q.p("day"));
        int diners = q.qi("diners", 0);
        boolean onlyActive = q.q("only_active").equals("1");
        JsonArray out = new JsonArray();
        for (String h : slots(r, d)) {
            boolean active = free(r, d, h, null) >= Math.max(1, diners);
            if (onlyActive && !active) continue;
            List<JsonObject> ds = discounts(r, d, diners);
            JsonObject row = J.o("military_hour", h, "usual_hour", usual(h), "id_shift", shift(h), "selected_hour", 0, "is_active", active ? 1 : 0);
            discountFields(row, r, ds, q.user(), q.q("preferred_discount_type"));
            JsonArray bs = new JsonArray();
            for (JsonObject x : ds) bs.add(benefit(r, x, q.user()));
            row.add("discounts_benefits", bs);
            out.add(row);
        }
        String err = out.size() == 0 ? "No hay horarios disponibles para esta fecha." : "";
        return J.o("info_message", "", "error_message", err, "hours", out);
    }

    // ---- reservations -------------------------------------------------------------------------

    JsonObject find(int id) {
        for (JsonObject x : st.reservations) if (J.i(x, "id") == id) return x;
        throw notFound("reservation");
    }

    boolean owns(JsonObject u, JsonObject x) {
        return u != null && (J.i(x, "id_user") == J.i(u, "id_user_local") || J.s(x, "email").equalsIgnoreCase(J.s(u, "email")));
    }

    List<JsonObject> mine(JsonObject u, int system) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : st.reservations) if (J.i(x, "system") == system && owns(u, x)) out.add(x);
        out.sort((a, b) -> (J.s(b, "date") + J.s(b, "hour")).compareTo(J.s(a, "date") + J.s(a, "hour")));
        return out;
    }

    boolean isOld(JsonObject x) {
        LocalDateTime at = LocalDateTime.parse(J.s(x, "date") + "T" + J.s(x, "hour"));
        return at.isBefore(st.now(J.i(x, "id_city")).toLocalDateTime());
    }

    /** Validates date, hour, diners and a discount; returns the slot hour. */
    String check(JsonObject r, LocalDate d, String hour, int diners, int idDiscount, JsonObject u, JsonObject except) {
        JsonObject res = J.obj(r, "reservations");
        if (diners < J.i(res, "min") || diners > J.i(res, "max"))
            throw new ApiError(400, "Este restaurante recibe reservaciones de " + J.i(res, "min") + " a " + J.i(res, "max") + " personas.", "0204");
        String h = slot(r, d, hour);
        if (free(r, d, h, except) < diners) throw new ApiError(400, "Ya no hay mesas disponibles a esa hora. Elige otro horario.", "0205");
        if (idDiscount > 0) {
            JsonObject found = null;
            for (JsonObject x : discounts(r, d, diners)) if (J.i(x, "id") == idDiscount) found = x;
            if (found == null) throw new ApiError(400, "Ese descuento no aplica para esta fecha o número de personas.", "0206");
            if (!usable(found, u)) throw new ApiError(400, "Este descuento es solo para miembros Foodie.", "0207");
        }
        return h;
    }

    JsonObject create(Req q, int system) {
        JsonObject r = system == 1 ? rest(q) : RestaurantApi.rest(st, q.needInt("id_restaurant"));
        if (J.i(J.obj(r, "reservations"), "online") == 0) throw new ApiError(400, "Este restaurante no recibe reservaciones en línea.", "0201");
        JsonObject u = q.user();
        String first = q.need("first_name"), last = q.need("last_name"), email = q.need("email").trim(), phone = q.need("phone");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "El correo no es válido.", "0103");
        LocalDate d = date(q.need("date"));
        int diners = q.needInt("diners");
        int idDiscount = q.bi("id_discount_rest");
        String hour = check(r, d, q.need("hour"), diners, idDiscount, u, null);
        boolean cancelPrev = q.bi("cancel_prev_reservation") == 1 || q.bi("cancel_previous_reservation") == 1;
        for (JsonObject x : new ArrayList<>(st.reservations)) {
            if (!J.s(x, "status").equals("reservada") || !J.s(x, "date").equals(d.toString())) continue;
            if (!(owns(u, x) || J.s(x, "email").equalsIgnoreCase(email))) continue;
            if (J.i(x, "id_restaurant") == J.i(r, "id"))
                throw new ApiError(409, "Ya tienes una reservación en " + J.s(r, "name") + " para este día.", "0208").with("extra_data", conflict(x));
            int gap = Math.abs(RestaurantApi.minutes(J.s(x, "hour")) - RestaurantApi.minutes(hour));
            if (gap < 120) {
                if (!cancelPrev)
                    throw new ApiError(449, "Tienes otra reservación a una hora parecida. ¿Deseas cancelarla y hacer esta?", "0209").with("extra_data", conflict(x));
                cancel(x, "user", "cancelada");
            }
        }
        JsonObject disc = null;
        for (JsonObject x : J.objs(J.arr(r, "discounts"))) if (J.i(x, "id") == idDiscount) disc = x;
        // the older system sends no discount: the best one the user may take that day applies
        if (system == 1) disc = best(discounts(r, d, diners), u);
        String sid = null;
        if (u == null && system == 1 && q.bi("create_user_account") == 1 && st.userByEmail(email) == null) {
            u = new AccountApi(st).registerFromReservation(first, last, email, q.bs("gender"));
            sid = st.openSession(u);
        }
        JsonObject x = J.o("id", st.nextId("reservation", 3000), "system", system, "id_restaurant", J.i(r, "id"), "id_city", J.i(r, "city"),
                "id_user", u == null ? 0 : J.i(u, "id_user_local"), "first_name", first, "last_name", last, "email", email, "phone", phone,
                "gender", q.bs("gender"), "diners", diners, "date", d.toString(), "hour", hour, "id_shift", shift(hour),
                "comment", system == 1 ? q.bs("comments") : q.bs("comment"), "id_discount", disc == null ? 0 : J.i(disc, "id"),
                "discount", disc == null ? 0 : J.i(disc, "discount"), "benefit", disc == null ? 0 : J.i(disc, "benefit"),
                "discount_type", disc == null ? "" : J.s(disc, "discount_type"), "discount_title", disc == null ? "" : J.s(disc, "title"),
                "discount_color", disc == null ? "" : J.s(disc, "color"), "origin", q.bs("origin"), "copa_connectmiles", q.bs("copa_connectmiles"),
                "status", "reservada", "validation_hash", st.randomHex(8), "registration_date", Store.isoNow(), "last_modified_date", Store.isoNow(),
                "is_edited", 0, "cancel_by", "", "device", q.bs("device_name"));
        st.reservations.add(x);
        if (u != null) st.award(u, "reservas");
        for (JsonObject o : st.users.values())
            for (JsonObject p : J.objs(J.arr(J.obj(o, "permissions"), "dashboard")))
                if (J.i(p, "id_restaurant") == J.i(r, "id"))
                    st.notify(J.i(o, "id_user_local"), u, "reservation", "reservation", J.i(x, "id"), J.i(r, "city"), "new",
                            "Nueva reservación de " + first + " para " + diners + " personas");
        if (system == 1) {
            JsonArray reg = new JsonArray();
            if (sid != null) reg.add(J.o("user_data", AccountApi.userData(st, u, true), "id_session", sid));
            JsonObject det = J.o("id_reservation", J.i(x, "id"), "validation_hash", J.s(x, "validation_hash"), "branch_desktop_url", st.base + "reservas/" + J.i(x, "id"),
                    "client_full_name", first + " " + last, "user_email", email, "event_title", "Reservación en " + J.s(r, "name"), "diners", diners,
                    "discount", J.i(x, "discount"), "usual_date", Store.spanishDate(d), "usual_hour", Store.usualHour(hour), "military_date", d.toString(),
                    "military_hour", hour, "stats_unit_price", String.valueOf(Math.round(J.d(r, "price"))), "stats_revenue", (int) Math.round(J.d(r, "price") * diners),
                    "restaurant", J.a(RestaurantApi.restaurant(st, r, null)));
            return J.o("status", "ok", "user_msg", "", "reservation_details", det, "registration_details", reg);
        }
        return J.o("status", "ok", "user_msg", "", "reservation_details", J.a(reservation(x, true)));
    }

    JsonObject conflict(JsonObject x) {
        JsonObject r = st.restaurants.get(J.i(x, "id_restaurant"));
        return J.o("id_reservation", J.i(x, "id"), "id_restaurant", J.i(x, "id_restaurant"), "restaurant_name", J.s(r, "name"),
                "neighborhood", J.s(r, "neighborhood"), "diners", J.i(x, "diners"), "usual_date", Store.spanishDate(LocalDate.parse(J.s(x, "date"))),
                "usual_hour", Store.usualHour(J.s(x, "hour")), "first_name", J.s(x, "first_name"), "last_name", J.s(x, "last_name"),
                "discount", J.i(x, "discount"), "benefit", J.i(x, "benefit"), "benefit_formatted", J.i(x, "benefit") > 0 ? J.s(x, "discount_title") : "",
                "benefit_name", J.i(x, "benefit") > 0 ? J.s(x, "discount_title") : "", "discount_title", J.s(x, "discount_title"),
                "discount_type", J.s(x, "discount_type"), "discount_color", J.s(x, "discount_color"), "validation_hash", J.s(x, "validation_hash"));
    }

    JsonObject update(Req q) {
        JsonObject u = q.needUser();
        JsonObject x = find(q.pi("id"));
        if (!owns(u, x)) throw new ApiError(403, "", "0403");
        if (!J.s(x, "status").equals("reservada") || isOld(x)) throw new ApiError(400, "Esta reservación ya no se puede modificar.", "0210");
        JsonObject r = st.restaurants.get(J.i(x, "id_restaurant"));
        LocalDate d = q.bs("date").isEmpty() ? LocalDate.parse(J.s(x, "date")) : date(q.bs("date"));
        int diners = q.bi("diners") > 0 ? q.bi("diners") : J.i(x, "diners");
        String hour = check(r, d, q.bs("hour").isEmpty() ? J.s(x, "hour") : q.bs("hour"), diners, q.bi("id_discount_rest"), u, x);
        x.addProperty("date", d.toString());
        x.addProperty("hour", hour);
        x.addProperty("id_shift", shift(hour));
        x.addProperty("diners", diners);
        if (q.body.has("comment")) x.addProperty("comment", q.bs("comment"));
        if (q.body.has("phone")) x.addProperty("phone", q.bs("phone"));
        if (q.body.has("id_discount_rest")) {
            JsonObject disc = null;
            for (JsonObject o : J.objs(J.arr(r, "discounts"))) if (J.i(o, "id") == q.bi("id_discount_rest")) disc = o;
            x.addProperty("id_discount", disc == null ? 0 : J.i(disc, "id"));
            x.addProperty("discount", disc == null ? 0 : J.i(disc, "discount"));
            x.addProperty("benefit", disc == null ? 0 : J.i(disc, "benefit"));
            x.addProperty("discount_type", disc == null ? "" : J.s(disc, "discount_type"));
            x.addProperty("discount_title", disc == null ? "" : J.s(disc, "title"));
            x.addProperty("discount_color", disc == null ? "" : J.s(disc, "color"));
        }
        x.addProperty("is_edited", 1);
        x.addProperty("last_modified_date", Store.isoNow());
        return J.o("status", "ok", "user_msg", "Tu reservación se modificó.", "reservation_details", J.a(reservation(x, true)));
    }

    void cancel(JsonObject x, String by, String status) {
        x.addProperty("status", "cancelada");
        x.addProperty("cancel_by", by);
        x.addProperty("cancel_status", status);
        x.addProperty("last_modified_date", Store.isoNow());
    }

    JsonObject cancelV2(Req q) {
        JsonObject x = find(q.pi("id"));
        if (!J.s(x, "validation_hash").equals(q.q("vh")) && !owns(q.user(), x)) throw new ApiError(403, "", "0403");
        if (!J.s(x, "status").equals("reservada")) throw new ApiError(400, "Esta reservación ya fue cancelada.", "0211");
        if (isOld(x)) throw new ApiError(400, "Esta reservación ya pasó.", "0210");
        cancel(x, q.bs("cancel_by").isEmpty() ? "user" : q.bs("cancel_by"), q.bs("cancel_status").isEmpty() ? "cancelada" : q.bs("cancel_status"));
        return AccountApi.ok("Tu reservación fue cancelada.");
    }

    JsonObject cancelV1(Req q) {
        JsonObject x = find(q.pi("id"));
        if (J.i(x, "id_restaurant") != q.pi("rid")) throw notFound("reservation");
        String email = q.q("email");
        if (!owns(q.user(), x) && !(email.length() > 0 && email.equalsIgnoreCase(J.s(x, "email")))) throw new ApiError(403, "", "0403");
        if (!J.s(x, "status").equals("reservada")) throw new ApiError(400, "Esta reservación ya fue cancelada.", "0211");
        cancel(x, "user", "cancelada");
        return AccountApi.ok("Tu reservación fue cancelada.");
    }

    JsonObject mastercardTicket(Req q) {
        JsonObject x = find(q.needInt("id_reservation"));
        String digits = q.need("digits");
        if (!digits.matches("5\\d{5}")) throw new ApiError(400, "Deben ser los primeros 6 dígitos de una Mastercard.", "0212");
        if (J.b(x, "mastercard_ticket")) throw new ApiError(400, "Esta reservación ya participa.", "0213");
        x.addProperty("mastercard_ticket", true);
        JsonObject rec = q.body.deepCopy();
        st.received("mastercard_ticket").add(rec);
        int tickets = Math.max(1, J.i(x, "diners") / 2);
        return J.o("status", "ok", "user_msg", "¡Listo! Obtuviste " + tickets + (tickets == 1 ? " boleto." : " boletos."), "tickets_obtained", tickets);
    }

    /** RV2_Reservation. */
    JsonObject reservation(JsonObject x, boolean withRestaurant) {
        JsonObject r = st.restaurants.get(J.i(x, "id_restaurant"));
        LocalDate d = LocalDate.parse(J.s(x, "date"));
        String hour = J.s(x, "hour");
        ZonedDateTime at = d.atTime(RestaurantApi.time(hour)).atZone(st.zone(J.i(x, "id_city")));
        boolean active = J.s(x, "status").equals("reservada"), old = isOld(x);
        String mn = d.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Store.ES).replace(".", "");
        String dn = d.getDayOfWeek().getDisplayName(java.time.format.TextStyle.SHORT, Store.ES).replace(".", "");
        long unit = Math.round(J.d(r, "price"));
        JsonObject extra = J.o("incident", 0, "client_was_reported", 0, "client_seated", 0, "client_low_assistance", 0, "hidden_by_user", 0, "hidden_by_time", 0,
                "incident_report", "", "device", J.s(x, "device"), "ip", "127.0.0.1", "verification_type", "email",
                "date_parts", J.o("day", d.getDayOfMonth(), "year", d.getYear(), "month", d.getMonthValue(), "day_short_name", cap(dn), "month_short_name", cap(mn)),
                "stats", J.a(J.o("revenue", unit * J.i(x, "diners"), "revenue_local", unit * J.i(x, "diners"), "revenue_af", unit * J.i(x, "diners"),
                        "unit_price", String.valueOf(unit), "unit_price_local", String.valueOf(unit))));
        JsonObject out = J.o("id", J.i(x, "id"), "id_restaurant", J.i(x, "id_restaurant"), "id_city", J.i(x, "id_city"), "diners", J.i(x, "diners"),
                "discount", J.i(x, "discount"), "id_discount", J.i(x, "id_discount"), "benefit", J.i(x, "benefit"),
                "benefit_formatted", J.i(x, "benefit") > 0 ? J.s(x, "discount_title") : "", "benefit_name", J.i(x, "benefit") > 0 ? J.s(x, "discount_title") : "",
                "discount_type", J.s(x, "discount_type"), "discount_title", J.s(x, "discount_title"), "discount_type_name", J.s(x, "discount_type"), "discount_color", J.s(x, "discount_color"),
                "discount_conditions", "", "first_name", J.s(x, "first_name"), "last_name", J.s(x, "last_name"),
                "usual_date", Store.spanishDate(d), "usual_hour", Store.usualHour(hour), "military_date", d.toString(), "military_hour", hour,
                "timezone", st.zone(J.i(x, "id_city")).getId(), "datetime_utc", at.withZoneSameInstant(java.time.ZoneOffset.UTC).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME),
                "timestamp_date", (int) at.toEpochSecond(), "registration_date", J.s(x, "registration_date"), "last_modified_date", J.s(x, "last_modified_date"),
                "status", J.s(x, "status"), "status_message", active ? (old ? "Reservación pasada" : "Reservación confirmada") : "Reservación cancelada",
                "readonly", active && !old ? 0 : 1, "cancelable", active && !old ? 1 : 0, "is_canceled", active ? 0 : 1, "is_old", old ? 1 : 0,
                "is_edited", J.i(x, "is_edited"), "is_onthego", 0, "validation_hash", J.s(x, "validation_hash"), "id_shift", J.s(x, "id_shift"),
                "id_connect_miles", J.s(x, "copa_connectmiles"), "reason_for_cancel", J.s(x, "cancel_status"), "source", "app", "booking_type", "online",
                "comment", J.s(x, "comment"), "celebration_type", "",
                "client_message", active ? (old ? "Gracias por tu visita" : "Tu mesa para " + J.i(x, "diners") + " está confirmada") : "Cancelada", "event_title", "Reservación en " + J.s(r, "name"),
                "branch_desktop_url", st.base + "reservas/" + J.i(x, "id"), "brand", J.a(), "extra_info", J.a(extra),
                "client_detail", J.a(J.o("first_name", J.s(x, "first_name"), "last_name", J.s(x, "last_name"), "email", J.s(x, "email"),
                        "phone", J.s(x, "phone"), "gender", J.s(x, "gender"))),
                "restaurant", withRestaurant ? J.a(RestaurantApi.restaurant(st, r, null)) : J.a());
        return out;
    }

    // ---- v1 -----------------------------------------------------------------------------------

    JsonObject daysV1(Req q) {
        JsonObject r = rest(q);
        JsonObject u = q.user(), res = J.obj(r, "reservations");
        LocalDate today = st.today(J.i(r, "city"));
        JsonArray out = new JsonArray();
        for (int i = 0; i <= DAYS_AHEAD; i++) {
            LocalDate d = today.plusDays(i);
            JsonObject row = dayRow(d, i);
            row.addProperty("blocked", slots(r, d).isEmpty() ? 1 : 0);
            row.addProperty("has_discount", discounts(r, d, 0).isEmpty() ? 0 : 1);
            out.add(row);
        }
        JsonObject b = best(J.objs(J.arr(r, "discounts")), u);
        int foodieDisc = 0;
        for (JsonObject x : J.objs(J.arr(r, "discounts"))) if (J.s(x, "discount_type").equals("foodie")) foodieDisc = J.i(x, "discount");
        int pts = u == null ? 0 : J.i(u, "points"), need = J.i(st.pointsConfig(), "foodie_points");
        return J.o("status", "ok", "foodie_discount", foodieDisc, "reservation_discount", b == null ? 0 : J.i(b, "discount"),
                "current_user_discount", b == null ? 0 : J.i(b, "discount"), "max_diners_for_discount", b == null ? 0 : J.i(b, "max_diners"),
                "discount_conditions", b == null ? "" : "Hasta " + J.i(b, "max_diners") + " personas.", "min_diners", J.i(res, "min"), "max_diners", J.i(res, "max"),
                "discount_clarification", "", "user_info", J.o("foodie", u != null && st.foodie(u) ? 1 : 0, "points", pts,
                        "remaining_points_to_become_foodie", Math.max(0, need - pts)), "dates", out);
    }

    JsonObject hoursV1(Req q) {
        JsonObject r = rest(q);
        LocalDate d = date(q.q("date"));
        int diners = q.qi("diners", 1);
        JsonObject b = best(discounts(r, d, diners), q.user());
        JsonArray out = new JsonArray();
        for (String h : slots(r, d)) {
            if (free(r, d, h, null) < diners) continue;
            out.add(J.o("military_hour", h, "usual_hour", usual(h), "id_shift", shift(h), "discount", b == null ? 0 : J.i(b, "discount"),
                    "message_no_discount", b == null ? "Sin descuento en este horario" : ""));
        }
        return J.o("status", "ok", "hours", out);
    }

    /** ResultMisReservas.Reserva. */
    JsonObject reservationV1(JsonObject x) {
        JsonObject r = st.restaurants.get(J.i(x, "id_restaurant"));
        LocalDate d = LocalDate.parse(J.s(x, "date"));
        boolean active = J.s(x, "status").equals("reservada"), old = isOld(x);
        String mn = d.getMonth().getDisplayName(java.time.format.TextStyle.SHORT, Store.ES).replace(".", "");
        return J.o("id", J.i(x, "id"), "id_restaurant", J.i(x, "id_restaurant"), "id_city", J.i(x, "id_city"), "diners", J.i(x, "diners"),
                "discount", J.i(x, "discount"), "first_name", J.s(x, "first_name"), "last_name", J.s(x, "last_name"),
                "usual_date", Store.spanishDate(d), "usual_hour", Store.usualHour(J.s(x, "hour")), "military_date", d.toString(), "military_hour", J.s(x, "hour"),
                "day_number", d.getDayOfMonth(), "month_short_name", cap(mn), "year", d.getYear(), "registration_date", J.s(x, "registration_date"),
                "restaurant_name", J.s(r, "name"), "restaurant_picture_url", J.arr(r, "pictures").size() > 0 ? st.img(J.arr(r, "pictures").get(0).getAsString()) : "",
                "status", J.s(x, "status"), "status_msg", active ? (old ? "Pasada" : "Confirmada") : "Cancelada",
                "cancelable", active && !old ? 1 : 0, "is_canceled", active ? 0 : 1, "is_old", old ? 1 : 0, "validation_hash", J.s(x, "validation_hash"),
                "event_title", "Reservación en " + J.s(r, "name"), "branch_desktop_url", st.base + "reservas/" + J.i(x, "id"),
                "restaurant", J.a(RestaurantApi.restaurant(st, r, null)));
    }
}
