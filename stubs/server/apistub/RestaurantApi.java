// Stand-in for the app's backend (not obtainable): cities, home feed, restaurants, menus, dishes, search and lists.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static apistub.Http.Req;
import static apistub.Http.bad;
import static apistub.Http.notFound;

class RestaurantApi {
    private final Store st;

    RestaurantApi(Store st) {
        this.st = st;
    }

    void routes(Http.Router r) {
        r.add("GET api/v1/cities", this::cities);
        r.add("GET v2/degusta/home_sections", this::homeSections);
        r.add("GET v1/cuisines", this::cuisines);
        r.add("GET v1/degusta/brands/landing/{id}", this::landing);
        r.add("GET v1/restaurants", this::restaurantList);
        r.add("GET v1/restaurants/{id}", q -> restaurant(st, rest(st, q.pi("id")), null));
        r.add("POST v1/restaurants", this::addRestaurant);
        r.add("POST v1/restaurants/report-problem/{id}", q -> {
            rest(st, q.pi("id"));
            if (q.bs("case_problem").isEmpty() && q.bs("report").isEmpty()) throw bad("Cuéntanos cuál es el problema.");
            JsonObject rec = q.body.deepCopy();
            rec.addProperty("id_restaurant", q.pi("id"));
            st.received("report_problem").add(rec);
            return AccountApi.ok("Gracias, revisaremos la información.");
        });
        r.add("GET v1/restaurants/groups/{id}", this::group);
        r.add("GET v1/restaurants/{id}/health-measures", q -> {
            JsonObject rr = rest(st, q.pi("id"));
            JsonArray out = new JsonArray();
            for (JsonObject m : J.objs(J.arr(st.seed, "health_measures")))
                if (J.hasInt(J.arr(rr, "health_measures"), J.i(m, "id"))) out.add(J.o("id", J.i(m, "id"), "title", J.s(m, "title")));
            JsonArray menuIds = new JsonArray();
            for (JsonObject m : menus(rr)) menuIds.add(J.i(m, "id"));
            return J.o("id_menu", menuIds, "health_measures", out);
        });
        r.add("GET v1/restaurants/{id}/recommendations", this::recommendations);
        r.add("GET v1/restaurants/{id}/superpromo", this::superpromo);
        r.add("GET v1/simple_promotions", q -> promotions(q, false));
        r.add("GET v2/simple_promotions", q -> promotions(q, true));
        r.add("GET v1/menus", this::menus);
        r.add("GET v1/menus/{id}", q -> {
            for (JsonObject rr : st.restaurants.values())
                for (JsonObject m : menus(rr)) if (J.i(m, "id") == q.pi("id")) return menu(rr, m);
            throw notFound("menu");
        });
        r.add("GET v1/dishes", this::dishes);
        r.add("PUT v1/dishes/{id}", this::likeDish);
        r.add("POST v1/dishes", this::recommendDish);
        r.add("POST v1/search", this::search);
        r.add("GET v1/suggest", this::suggest);
        r.add("GET v1/lists", this::lists);
        r.add("GET v1/lists/{id}", q -> {
            JsonObject l = st.lists.get(q.pi("id"));
            if (l == null) throw notFound("list");
            return lista(l, true, q.qi("preview", 0) == 1);
        });
    }

    static JsonObject rest(Store st, int id) {
        JsonObject r = st.restaurants.get(id);
        if (r == null || J.b(r, "deleted")) throw notFound("restaurant");
        return r;
    }

    // ---- cities and home ----------------------------------------------------------------------

    JsonObject cities(Req q) {
        JsonArray countries = new JsonArray();
        for (JsonObject country : J.objs(J.arr(st.seed, "countries"))) {
            JsonObject c = J.pick(new JsonObject(), country, "id", "name", "country_display_name", "web", "price_caption",
                    "certificates_prepaid_on_menu", "certificate_conditions", "certificate_conditions_benefit");
            JsonArray cs = new JsonArray();
            for (JsonObject city : J.objs(J.arr(country, "cities"))) cs.add(city(city, J.i(country, "id")));
            c.add("cities", cs);
            countries.add(c);
        }
        JsonObject g = J.obj(st.seed, "global_config").deepCopy();
        g.addProperty("reservations_system_version", st.reservationsVersion);
        return J.o("countries", countries, "degusta_global_config", g);
    }

    private JsonObject city(JsonObject c, int idCountry) {
        int id = J.i(c, "id");
        String cur = st.currency(id);
        List<Double> prices = new ArrayList<>();
        for (JsonObject r : st.restaurants.values()) if (J.i(r, "city") == id) prices.add(J.d(r, "price"));
        Collections.sort(prices);
        double min = prices.isEmpty() ? 0 : prices.get(0), max = prices.isEmpty() ? 100 : prices.get(prices.size() - 1);
        int low = (int) Math.round(min + (max - min) / 3), high = (int) Math.round(min + 2 * (max - min) / 3);
        int top = (int) Math.ceil(max);
        // four bands, as the app's four price radios ($ to $$$$)
        int q1 = (int) Math.round(min + (max - min) / 4), q2 = (int) Math.round(min + (max - min) / 2), q3 = (int) Math.round(min + 3 * (max - min) / 4);
        JsonArray buttons = J.a(
                J.o("min", 0, "max", q1, "price_formatted", "Hasta " + cur + q1, "price_range_title", "Económico"),
                J.o("min", q1, "max", q2, "price_formatted", cur + q1 + " - " + cur + q2, "price_range_title", "Moderado"),
                J.o("min", q2, "max", q3, "price_formatted", cur + q2 + " - " + cur + q3, "price_range_title", "Alto"),
                J.o("min", q3, "max", top, "price_formatted", "Más de " + cur + q3, "price_range_title", "Exclusivo"));
        JsonArray predefined = J.a(predefined("Abiertos ahora", "clock", "food", 0, 0, "open"),
                predefined("Con reservación en línea", "calendar", "popularity", 0, 0, "online_reservation"),
                predefined("Cerca de mí", "map-marker", "distance", 0, 0, "user_location"),
                predefined("Económicos", "money", "food", 0, low, null));
        JsonObject out = J.pick(new JsonObject(), c, "id", "id_city_int", "name", "city_display_name", "timezone", "locale", "recommended_new",
                "experiences", "online_reservation", "foodie_discount", "mastercard", "neighborhoods", "cabify");
        out.addProperty("id_country", idCountry);
        out.add("neighborhoods", J.list(alphabetical(J.strs(J.arr(c, "neighborhoods")))));
        out.add("promotions", id == 1 ? J.a(promotion()) : J.a());
        out.add("buttons_prices", buttons);
        out.add("filters", J.arr(st.seed, "filters").deepCopy());
        out.add("establishment_types", J.arr(st.seed, "establishment_types").deepCopy());
        out.add("cuisines", J.list(cuisineNames(id)));
        out.add("predefined_search", predefined);
        out.add("default_location", J.o("lat", J.d(c, "lat"), "lon", J.d(c, "lon")));
        out.add("global_price_range", J.o("min", 0, "max", top, "error_min", "El precio mínimo es " + cur + "0", "error_max", "El precio máximo es " + cur + top));
        out.addProperty("reference_price_low", low);
        out.addProperty("reference_price_high", high);
        out.addProperty("reference_price_low_formatted", cur + low);
        out.addProperty("reference_price_medium_formatted", cur + (low + high) / 2);
        out.addProperty("reference_price_high_formatted", cur + high);
        out.addProperty("dinner_time_hour", 20);
        out.addProperty("dinner_time_minute", 0);
        return out;
    }

    /** A PredefinedSearch with every field the app reads (its arrays must not be null). */
    static JsonObject predefined(String name, String icon, String sort, int min, int max, String flag) {
        JsonObject p = J.o("search_name", name, "search_type", flag != null && flag.equals("user_location") ? "geographic" : "restaurants",
                "awesome_icon", icon, "q", "", "sort", sort, "types", J.a(), "neighborhoods", J.a(), "cuisines", J.a(), "price_min", min, "price_max", max,
                "user_location", 0, "target_circle", false, "open", 0, "open_timestamp", 0, "score_range", J.o("service_min", 0, "decor_min", 0, "food_min", 0),
                "no_result_fallback", "");
        for (String k : new String[]{"parking", "executive", "dogfriendly", "wifi", "delivery", "kosher", "buffet", "wheelchair", "online_reservation",
                "reservation_discount", "foodie_discount", "vale"}) p.addProperty(k, 0);
        if (flag != null) p.addProperty(flag, 1);
        return p;
    }

    private JsonObject promotion() {
        JsonObject banner = J.o("id", 1, "title", "Experiencias Degusta", "description", "Vive la gastronomía",
                "config", J.a(J.o("pictures", J.a(J.o("platform", "android", "url", st.img("banner_exp"), "banner_id", "1")), "url", "degusta://open/experiences", "disclaimer", J.a())));
        JsonObject bannerR = J.o("id", 2, "title", "Reserva y ahorra", "description", "Descuentos reservando en la app",
                "config", J.a(J.o("pictures", J.a(J.o("platform", "android", "url", st.img("banner_rest"), "banner_id", "2")), "url", "", "disclaimer", J.a())));
        JsonObject ticket = J.o("id", 3, "title", "Tickets Mastercard", "description", "Reserva y participa con tu Mastercard", "config", J.a());
        return J.o("banner_experiencias", banner, "banner_restaurantes", bannerR, "ticket_nycwff", ticket);
    }

    List<String> cuisineNames(int city) {
        Set<String> s = new LinkedHashSet<>();
        for (JsonObject r : st.restaurants.values()) if (J.i(r, "city") == city) s.addAll(J.strs(J.arr(r, "cuisine")));
        return alphabetical(s);
    }

    /** The app groups these lists under their first letters: they go out in alphabetical order. */
    static List<String> alphabetical(java.util.Collection<String> names) {
        List<String> l = new ArrayList<>(names);
        l.sort(java.text.Collator.getInstance(Store.ES));
        return l;
    }

    JsonObject cuisines(Req q) {
        JsonArray out = new JsonArray();
        for (String c : cuisineNames(q.city())) out.add(J.o("name", c, "thumbnail_16x9", st.img("c_" + norm(c).replace(' ', '_'))));
        return J.o("cuisines", out);
    }

    JsonObject homeSections(Req q) {
        JsonArray out = new JsonArray();
        for (JsonObject s : J.objs(J.arr(st.seed, "home_sections"))) {
            if (J.i(s, "city") != q.city()) continue;
            JsonObject h = J.pick(new JsonObject(), s, "id", "section_type", "section_string", "section_title", "tag", "tag_color", "expires_in");
            JsonArray ls = new JsonArray();
            for (int id : J.ints(J.arr(s, "lists"))) if (st.lists.containsKey(id)) ls.add(lista(st.lists.get(id), false, false));
            h.add("lists", ls);
            JsonObject data = J.obj(s, "data").deepCopy();
            for (String k : new String[]{"background_url", "mobile_url", "logo_url"}) if (data.has(k)) data.addProperty(k, st.img(J.s(data, k)));
            for (JsonObject im : J.objs(J.arr(data, "images"))) im.addProperty("url", st.img(J.s(im, "url")));
            h.addProperty("data", s.has("data") ? J.str(data) : "");
            out.add(h);
        }
        return J.o("hash_version", Integer.toHexString(J.str(out).hashCode()), "sections", out);
    }

    JsonObject landing(Req q) {
        for (JsonObject l : J.objs(J.arr(st.seed, "landings"))) {
            if (J.i(l, "id") != q.pi("id")) continue;
            JsonArray secs = new JsonArray();
            for (JsonObject s : J.objs(J.arr(l, "sections"))) {
                JsonObject params = J.o("search_params", J.arr(s, "search_params").deepCopy());
                secs.add(J.o("section_id", J.i(s, "section_id"), "section_type", J.s(s, "section_type"), "section_title", J.s(s, "section_title"),
                        "section_parameters", J.str(params), "expires_in", 3600));
            }
            return J.o("brand", J.o("brand", J.s(l, "brand"), "landing_title", J.s(l, "landing_title"), "landing_description", J.s(l, "landing_description"),
                    "landing_bg_url", st.img(J.s(l, "landing_bg")), "logo_url", st.img(J.s(l, "logo"))), "sections", secs);
        }
        throw notFound("landing");
    }

    // ---- the restaurant as the app reads it ---------------------------------------------------

    static final String[] DAY_NAMES = {"Lunes", "Martes", "Miércoles", "Jueves", "Viernes", "Sábado", "Domingo"};
    static final String[] WEEK_KEYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    /** Opening ranges of a weekday (1 = Monday) as minute pairs; an end past midnight is over 1440. */
    static List<int[]> ranges(JsonObject r, int dow) {
        List<int[]> out = new ArrayList<>();
        String spec = J.s(J.obj(r, "hours"), Store.DAY_KEYS[dow - 1]);
        for (String part : spec.split(",")) {
            String[] se = part.trim().split("-");
            if (se.length != 2) continue;
            int a = minutes(se[0]), b = minutes(se[1]);
            if (b <= a) b += 1440;
            out.add(new int[]{a, b});
        }
        return out;
    }

    static int minutes(String hhmm) {
        String[] p = hhmm.trim().split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static String hhmm(int m) {
        m %= 1440;
        return String.format("%02d:%02d", m / 60, m % 60);
    }

    static boolean openAt(JsonObject r, ZonedDateTime t) {
        int dow = t.getDayOfWeek().getValue(), m = t.getHour() * 60 + t.getMinute();
        for (int[] x : ranges(r, dow)) if (m >= x[0] && m < x[1]) return true;
        int prev = dow == 1 ? 7 : dow - 1;
        for (int[] x : ranges(r, prev)) if (m + 1440 >= x[0] && m + 1440 < x[1]) return true;
        return false;
    }

    static String dayText(JsonObject r, int dow) {
        List<String> parts = new ArrayList<>();
        for (int[] x : ranges(r, dow)) parts.add(hhmm(x[0]) + " - " + hhmm(x[1]));
        return parts.isEmpty() ? "Cerrado" : String.join(", ", parts);
    }

    JsonObject hoursInSpanish(JsonObject r) {
        ZonedDateTime now = st.now(J.i(r, "city"));
        int dow = now.getDayOfWeek().getValue(), m = now.getHour() * 60 + now.getMinute();
        JsonObject week = new JsonObject();
        for (int d = 1; d <= 7; d++) week.add(WEEK_KEYS[d - 1], J.o("day", DAY_NAMES[d - 1], "hours", dayText(r, d)));
        boolean open = openAt(r, now);
        String status = open ? "open" : "closed", text = open ? "Abierto ahora" : "Cerrado", tag = open ? "Abierto" : "";
        long soon = 0;
        if (!open) {
            for (int[] x : ranges(r, dow)) {
                if (x[0] > m && x[0] - m <= 120) {
                    status = "open_soon";
                    text = "Abre en";
                    soon = now.withHour(0).withMinute(0).withSecond(0).withNano(0).plusMinutes(x[0]).toEpochSecond();
                    break;
                }
            }
        }
        return J.o("week", week, "current_day", WEEK_KEYS[dow - 1], "today", "Hoy: " + dayText(r, dow), "open_status", status,
                "text_to_show", text, "open_soon_timestamp", String.valueOf(soon), "open_tag_for_search_results", tag);
    }

    static List<JsonObject> publishedComments(Store st, int idRest) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : st.comments) if (J.i(c, "id_restaurant") == idRest && J.s(c, "status").equals("published")) l.add(c);
        return l;
    }

    /** Scores move with every published review: the seed score weighs as base_reviews reviews. */
    JsonObject score(JsonObject r) {
        List<JsonObject> cs = publishedComments(st, J.i(r, "id"));
        int base = J.i(r, "base_reviews"), n = base + cs.size();
        double f = J.d(r, "food") * base, s = J.d(r, "service") * base, d = J.d(r, "decor") * base, p = J.d(r, "price") * base;
        for (JsonObject c : cs) {
            f += J.d(c, "food");
            s += J.d(c, "service");
            d += J.d(c, "decor");
            p += J.d(c, "price") > 0 ? J.d(c, "price") : J.d(r, "price");
        }
        double price = n == 0 ? J.d(r, "price") : p / n;
        int city = J.i(r, "city");
        List<Double> prices = new ArrayList<>();
        for (JsonObject o : st.restaurants.values()) if (J.i(o, "city") == city) prices.add(J.d(o, "price"));
        Collections.sort(prices);
        int cat = 1 + (int) Math.min(3, Math.floor(4.0 * prices.indexOf(J.d(r, "price")) / Math.max(1, prices.size())));
        return J.o("food", round1(n == 0 ? 0 : f / n), "service", round1(n == 0 ? 0 : s / n), "decor", round1(n == 0 ? 0 : d / n),
                "price", Math.round(price), "formatted_price", st.currency(city) + Math.round(price), "price_category", cat,
                "reviews", n, "popularity", J.i(r, "popularity"), "has_few_reviews", n < 5 ? 1 : 0);
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    static boolean hasService(JsonObject r, String s) {
        return J.strs(J.arr(r, "services")).contains(s);
    }

    static String activeDays(JsonArray days) {
        List<Integer> d = J.ints(days);
        if (d.size() == 7) return "Todos los días";
        if (d.isEmpty()) return "";
        boolean consecutive = d.get(d.size() - 1) - d.get(0) == d.size() - 1;
        if (consecutive && d.size() > 2) return DAY_NAMES[d.get(0) - 1] + " a " + DAY_NAMES[d.get(d.size() - 1) - 1].toLowerCase();
        List<String> n = new ArrayList<>();
        for (int x : d) n.add(DAY_NAMES[x - 1]);
        return String.join(", ", n);
    }

    JsonObject restaurantDiscount(JsonObject r, JsonObject d) {
        boolean benefit = J.s(d, "discount_type").equals("benefit");
        return J.o("discount_type", J.s(d, "discount_type"), "benefit_type", benefit ? "benefit" : "discount", "currency_symbol", st.currency(J.i(r, "city")),
                "unit", benefit ? "" : "%", "discount_color", J.s(d, "color"), "benefit_formatted", benefit ? J.s(d, "title") : J.i(d, "discount") + "%",
                "discount", J.i(d, "discount"), "benefit", J.i(d, "benefit"), "limit", J.i(d, "max_diners"), "limited_time", 0,
                "discount_conditions", "Válido para reservas hechas en la app, hasta " + J.i(d, "max_diners") + " personas.",
                "start_date_utc", "", "end_date_utc", "", "active_days", activeDays(J.arr(d, "days")),
                "target", J.s(d, "discount_type").equals("foodie") ? "foodie" : "all", "search_results_button_text", "Reservar con " + (benefit ? "beneficio" : J.i(d, "discount") + "%"), "brand", J.a());
    }

    /** The Restaurant model; loc = {lat, lon} of the user for distances, or null. */
    static JsonObject restaurant(Store st, JsonObject r, double[] loc) {
        return new RestaurantApi(st).build(r, loc, null);
    }

    JsonObject build(JsonObject r, double[] loc, JsonArray comments) {
        int id = J.i(r, "id"), city = J.i(r, "city");
        JsonObject res = J.obj(r, "reservations");
        int maxDisc = 0, benefitCount = 0, foodie = 0, regular = 0;
        String maxType = "", maxDesc = "";
        JsonArray discounts = new JsonArray();
        for (JsonObject d : J.objs(J.arr(r, "discounts"))) {
            discounts.add(restaurantDiscount(r, d));
            if (J.s(d, "discount_type").equals("foodie")) foodie = J.i(d, "discount");
            else regular = Math.max(regular, J.i(d, "discount"));
            if (J.s(d, "discount_type").equals("benefit")) benefitCount++;
            if (J.i(d, "discount") > maxDisc || maxType.isEmpty()) {
                if (J.i(d, "discount") >= maxDisc) {
                    maxDisc = J.i(d, "discount");
                    maxType = J.s(d, "discount_type").equals("benefit") ? "benefit" : "discount";
                    maxDesc = J.s(d, "title");
                }
            }
        }
        JsonObject details = J.o("online_reservation", J.i(res, "online"), "reservation_discount", regular, "foodie_discount", foodie,
                "discount_count", discounts.size(), "limited_time", 0, "max_is_discount", maxDisc > 0 ? 1 : 0,
                "max_discount_benefit_type", maxType, "max_discount_benefit", maxDisc > 0 ? maxDisc : benefitCount, "discount_benefit_description", maxDesc,
                "discount_benefit_active_days", discounts.size() > 0 ? J.s(discounts.get(0).getAsJsonObject(), "active_days") : "",
                "display_mode", "default", "unit", maxType.equals("benefit") ? "" : "%", "brand", J.a());
        JsonObject services = J.o("reservation_is_adviced", J.i(res, "online") > 0 ? 1 : 0, "reservation_details", details);
        for (String s : new String[]{"valet", "wifi", "dogfriendly", "online_menu", "buffet", "delivery", "kosher", "parking", "executive", "wheelchair"})
            services.addProperty(s, hasService(r, s) ? 1 : 0);
        JsonArray pics = new JsonArray();
        for (String p : J.strs(J.arr(r, "pictures"))) pics.add(st.img(p));
        for (JsonObject p : st.pictures) if (J.i(p, "id_restaurant") == id && !J.b(p, "deleted") && J.b(p, "uploaded")) pics.add(SocialApi.pictureUrl(st, p));
        JsonArray preview = new JsonArray();
        for (int i = 0; i < pics.size() && i < 3; i++) preview.add(pics.get(i));
        double distance = 0;
        String fdist = "";
        if (loc != null) {
            distance = km(loc[0], loc[1], J.d(r, "lat"), J.d(r, "lon"));
            fdist = distance < 1 ? Math.round(distance * 1000) + " m" : String.format(java.util.Locale.US, "%.1f km", distance);
        }
        JsonObject closed = J.o("is_in_vacation", false, "bg_color", "#FFF3E0", "from", "", "to", "", "spanish", J.o("range", "", "title", ""));
        LocalDate today = st.today(city);
        for (JsonObject h : J.objs(J.arr(st.seed, "closed_for_holidays"))) {
            if (J.i(h, "id_restaurant") != id) continue;
            LocalDate from = LocalDate.parse(J.s(h, "from")), to = LocalDate.parse(J.s(h, "to"));
            boolean now = !today.isBefore(from) && !today.isAfter(to);
            closed = J.o("is_in_vacation", now, "bg_color", "#FFF3E0", "from", J.s(h, "from"), "to", J.s(h, "to"),
                    "spanish", J.o("range", "Del " + Store.spanishDate(from) + " al " + Store.spanishDate(to), "title", J.s(h, "title")));
        }
        int today_res = 0;
        for (JsonObject x : st.reservations)
            if (J.i(x, "id_restaurant") == id && J.s(x, "status").equals("reservada") && J.s(x, "date").equals(today.toString())) today_res++;
        String promo = "";
        for (JsonObject p : J.objs(J.arr(r, "promotions"))) promo = J.s(p, "text");
        boolean cardsOnly = !J.strs(J.arr(r, "payment_methods")).contains("Efectivo");
        JsonObject out = J.o("id", id, "id_city_int", J.i(st.cities.get(city), "id_city_int"), "restaurant_name", J.s(r, "name"),
                "id_plan", J.i(r, "id_plan"), "plan_letter", J.s(r, "plan"), "highlight", J.i(r, "highlight"), "verified", J.i(r, "verified"),
                "is_new", J.i(r, "is_new"), "best_restaurant", J.i(r, "best"), "open_date", J.s(r, "open_date"), "published_status", "published",
                "url_to_share", st.base + "restaurantes/" + id, "thumbnail", pics.size() > 0 ? pics.get(0) : J.el(""),
                "pictures", pics, "pictures_preview", preview, "cuisine", J.arr(r, "cuisine").deepCopy(), "type", J.arr(r, "type").deepCopy(),
                "payment_methods", J.arr(r, "payment_methods").deepCopy(),
                "payment_methods_show", J.o("icon", cardsOnly ? "card" : "cash", "text", String.join(", ", J.strs(J.arr(r, "payment_methods")))),
                "distance", distance, "formatted_distance", fdist, "reservations_for_today", today_res, "id_group", J.i(r, "id_group"),
                "simple_promo", promo, "experiences", J.b(r, "experiences"), "certificates_show", certificatesInCity(city),
                "certificates_enabled", J.i(r, "certificates") > 0, "certificates_percentage_increase", J.i(r, "certificates_increase"),
                "certificates_message", J.i(r, "certificates_increase") > 0 ? "Recibe " + J.i(r, "certificates_increase") + "% más al regalar un certificado" : "",
                "score", score(r),
                "contact_info", J.o("address", J.s(r, "address"), "neighborhood", J.s(r, "neighborhood"), "main_phone", J.s(r, "phone"), "alt_phone", "",
                        "dial_phone", J.s(r, "phone").replaceAll("[^+0-9]", ""), "dial_phone_alt", "",
                        "location", J.o("lat", J.d(r, "lat"), "lon", J.d(r, "lon"))),
                "services", services, "hours_in_spanish", hoursInSpanish(r), "closed_for_holidays", closed,
                "comments", comments == null ? new JsonArray() : comments, "discounts", discounts,
                "visa", J.arr(r, "visa").deepCopy(), "mastercard", J.arr(r, "mastercard").deepCopy(), "appetito", J.arr(r, "appetito").deepCopy(), "banner_restaurant_tour", tourBanner(r),
                "delivery_provider", deliveryProviders(r), "is_ad", false, "last_ad", false, "hours", J.a(), "open_days", J.o());
        return out;
    }

    /** Restaurants in a restaurant-week tour show its banner, which opens their tour menu. */
    private JsonArray tourBanner(JsonObject r) {
        JsonObject t = J.obj(r, "restaurant_tour");
        if (t.size() == 0) return J.a();
        return J.a(J.o("background_url", st.img(J.s(t, "background")), "background_menu_url", st.img(J.s(t, "background_menu")), "disclaimer", J.s(t, "disclaimer"),
                "delivery_button", J.o("enabled", false, "text", "", "brand_color", "#E53935", "brand_position", "left", "brand_icon_url", "", "brand_icon_url_2x", "",
                        "brand_icon_url_alt", "", "deeplink", "", "download_app_url", "", "package_android", "", "url", "")));
    }

    /** The certificate block shows where gift certificates are sold; a restaurant without them offers to ask for them. */
    private boolean certificatesInCity(int city) {
        for (JsonObject x : st.restaurants.values()) if (J.i(x, "city") == city && J.i(x, "certificates") > 0) return true;
        return false;
    }

    private JsonArray deliveryProviders(JsonObject r) {
        JsonArray out = new JsonArray();
        for (JsonObject d : J.objs(J.arr(r, "delivery")))
            out.add(J.o("text", J.s(d, "text"), "enabled", true, "is_alt", false, "text_color", "#FFFFFF", "text_color_alt", "#000000", "text_size", "14",
                    "text_style", "bold", "bg_color", "#E53935", "bg_color_alt", "#FFFFFF", "icon_position", "left", "icon_url_app", st.img("delivery"),
                    "icon_url_app_2x", st.img("delivery"), "icon_url_app_alt", st.img("delivery"), "icon_url_app_alt_2x", st.img("delivery"),
                    "icon_url_app_aspect_ratio", "1", "icon_url_web", st.img("delivery"), "show_border", false, "border_color", "#E53935",
                    "border_color_alt", "#E53935", "border_width", 0, "url", J.s(d, "url"), "deeplink", J.s(d, "url"), "package_android", "", "download_app_url", ""));
        return out;
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dl / 2) * Math.sin(dl / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dn / 2) * Math.sin(dn / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- restaurant lists ---------------------------------------------------------------------

    List<JsonObject> inCity(int city) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject r : st.restaurants.values()) if (J.i(r, "city") == city && !J.b(r, "deleted") && !J.b(r, "pending")) l.add(r);
        return l;
    }

    static int maxDiscount(JsonObject r) {
        int m = 0;
        for (JsonObject d : J.objs(J.arr(r, "discounts"))) m = Math.max(m, Math.max(J.i(d, "discount"), J.i(d, "benefit")));
        return m;
    }

    JsonObject page(List<JsonObject> all, int offset, int limit, double[] loc) {
        JsonArray results = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) results.add(build(all.get(i), loc, null));
        int next = offset + limit < all.size() ? offset + limit : 0;
        return J.o("count", all.size(), "results", results, "ads", J.a(), "next_page_offset", next);
    }

    JsonObject restaurantList(Req q) {
        List<JsonObject> l = inCity(q.city());
        String sort = q.q("sort");
        int limit = q.qi("limit", 20), offset = q.qi("offset", 0);
        if (limit <= 0) limit = 20;
        if (q.q("new").equals("1")) l.removeIf(r -> J.i(r, "is_new") != 1);
        if (q.q("only_clients").equals("1")) l.removeIf(r -> J.i(r, "id_plan") < 2);
        if (q.q("popular").equals("1")) l.removeIf(r -> J.i(r, "popularity") < 50);
        if (q.q("discount").equals("1")) l.removeIf(r -> J.arr(r, "discounts").size() == 0);
        if (q.query.containsKey("price_range_min")) {
            int min = q.qi("price_range_min", 0), max = q.qi("price_range_max", 0);
            l.removeIf(r -> J.d(r, "price") < min || (max > 0 && J.d(r, "price") > max));
        }
        sortBy(l, sort.isEmpty() ? "food" : sort, null);
        return page(l, offset, limit, null);
    }

    void sortBy(List<JsonObject> l, String sort, double[] loc) {
        Comparator<JsonObject> c;
        switch (sort) {
            case "new":
                c = Comparator.comparing((JsonObject r) -> J.s(r, "open_date")).reversed();
                break;
            case "popularity":
                c = Comparator.comparingInt((JsonObject r) -> J.i(r, "popularity")).reversed();
                break;
            case "discount":
                c = Comparator.comparingInt(RestaurantApi::maxDiscount).reversed();
                break;
            case "distance":
                if (loc == null) return;
                c = Comparator.comparingDouble(r -> km(loc[0], loc[1], J.d(r, "lat"), J.d(r, "lon")));
                break;
            case "random":
                Collections.shuffle(l, new Random(st.today(1).toEpochDay()));
                return;
            case "service":
            case "decor":
            case "food":
                c = Comparator.comparingDouble((JsonObject r) -> J.d(score(r), sort)).reversed();
                break;
            case "price":
                c = Comparator.comparingDouble(r -> J.d(r, "price"));
                break;
            default:
                c = Comparator.comparingInt((JsonObject r) -> J.i(r, "highlight")).thenComparingInt(r -> J.i(r, "popularity")).reversed();
        }
        l.sort(c);
    }

    JsonObject addRestaurant(Req q) {
        q.needUser();
        String name = q.need("name");
        int id = st.nextId("restaurant", 900);
        JsonObject rec = q.body.deepCopy();
        rec.addProperty("id", id);
        rec.addProperty("city", q.city());
        rec.addProperty("status", "pending");
        st.received("added_restaurant").add(rec);
        return AccountApi.ok("Gracias, revisaremos " + name + " antes de publicarlo.");
    }

    JsonObject group(Req q) {
        int g = q.pi("id");
        String name = "";
        for (JsonObject o : J.objs(J.arr(st.seed, "groups"))) if (J.i(o, "id") == g) name = J.s(o, "name");
        JsonArray rs = new JsonArray();
        for (JsonObject r : st.restaurants.values()) if (J.i(r, "id_group") == g && g > 0) rs.add(build(r, null, null));
        if (rs.size() == 0) throw notFound("group");
        return J.o("group_name", name, "items", J.o("count", rs.size(), "restaurants", rs));
    }

    JsonObject recommendations(Req q) {
        JsonObject r = rest(st, q.pi("id"));
        List<String> cu = J.strs(J.arr(r, "cuisine"));
        List<JsonObject> l = inCity(J.i(r, "city"));
        l.removeIf(o -> o == r);
        l.sort(Comparator.comparingInt((JsonObject o) -> {
            int n = 0;
            for (String c : J.strs(J.arr(o, "cuisine"))) if (cu.contains(c)) n++;
            return n;
        }).thenComparingInt(o -> J.i(o, "popularity")).reversed());
        JsonArray out = new JsonArray();
        for (int i = 0; i < l.size() && i < 5; i++) out.add(build(l.get(i), null, null));
        return J.o("results", out);
    }

    JsonObject superpromo(Req q) {
        JsonObject r = rest(st, q.pi("id"));
        JsonElement sp = r.get("superpromo");
        if (sp == null || !sp.isJsonObject())
            return J.o("status", "ok", "is_affiliated", false, "client", "", "promo", "", "picture_url", "", "picture_url_square", "",
                    "thumbnail_url_square", "", "banner", "", "banner_ap", "", "banner2", "", "banner2_ap", "");
        JsonObject s = sp.getAsJsonObject();
        String pic = st.img(J.s(s, "picture"));
        return J.o("status", "ok", "is_affiliated", true, "client", J.s(s, "client"), "promo", J.s(s, "promo"), "picture_url", pic,
                "picture_url_square", pic, "thumbnail_url_square", pic, "banner", pic, "banner_ap", pic, "banner2", pic, "banner2_ap", pic);
    }

    JsonObject promotions(Req q, boolean v2) {
        JsonObject r = rest(st, q.qi("id_restaurant", 0));
        LocalDate today = st.today(J.i(r, "city"));
        JsonArray out = new JsonArray();
        for (JsonObject p : J.objs(J.arr(r, "promotions"))) {
            if (v2) {
                String pic = st.img("promo" + J.i(p, "id"));
                out.add(J.o("title", J.s(p, "title"), "detail", J.s(p, "text"), "type_promo_name", J.s(p, "type"),
                        "media", J.a(J.o("media_original", pic, "thumbnail_1x1", pic))));
            } else {
                LocalDate end = today.plusDays(30);
                out.add(J.o("id", J.i(p, "id"), "id_restaurant", J.i(r, "id"), "text_promo", J.s(p, "text"), "date_start", today.toString(),
                        "date_end", end.toString(), "date_start_formatted", Store.spanishDate(today), "date_end_formatted", Store.spanishDate(end),
                        "date_range_formatted", "Hasta el " + Store.spanishDate(end), "date_created_formatted", Store.spanishDate(today), "expired", 0, "status", "published"));
            }
        }
        return J.o("published", out);
    }

    // ---- menus and dishes ---------------------------------------------------------------------

    static List<JsonObject> menus(JsonObject r) {
        return J.objs(J.arr(r, "menus"));
    }

    JsonObject menu(JsonObject r, JsonObject m) {
        JsonArray sections = new JsonArray();
        int sec = 0;
        for (JsonObject s : J.objs(J.arr(m, "sections"))) {
            sec++;
            JsonArray items = new JsonArray();
            for (JsonObject it : J.objs(J.arr(s, "items"))) {
                int n = 0;
                String thumb = "";
                for (JsonObject p : st.pictures)
                    if (J.i(p, "id_menu_item") == J.i(it, "id") && !J.b(p, "deleted")) {
                        n++;
                        thumb = SocialApi.pictureUrl(st, p);
                    }
                items.add(J.o("id", J.i(it, "id"), "id_section", J.i(m, "id") * 10 + sec, "name", J.s(it, "name"), "description", J.s(it, "description"),
                        "price", J.d(it, "price"), "price_formatted", J.money(st.currency(J.i(r, "city")), J.d(it, "price")),
                        "thumbnail_picture_url", thumb, "total_pictures", n, "id_sticky_header", J.i(m, "id") * 10 + sec));
            }
            sections.add(J.o("id", J.i(m, "id") * 10 + sec, "name", J.s(s, "name"), "description", J.s(s, "description"), "items", items));
        }
        return J.o("id", J.i(m, "id"), "name", J.s(m, "name"), "sections", sections);
    }

    JsonObject menus(Req q) {
        JsonObject r = rest(st, q.qi("id_restaurant", 0));
        int only = q.qi("id_associated_menu", 0);
        JsonArray out = new JsonArray();
        for (JsonObject m : menus(r))
            if ((only == 0 || J.i(m, "id") == only) && J.s(m, "menu_type").equals(q.q("menu_type"))) out.add(menu(r, m));
        return J.o("menus", out);
    }

    JsonObject dishes(Req q) {
        JsonObject r = rest(st, q.qi("id_restaurant", 0));
        List<JsonObject> ds = J.objs(J.arr(r, "dishes"));
        ds.sort(Comparator.comparingInt((JsonObject d) -> J.i(d, "likes")).reversed());
        int top = ds.isEmpty() ? 1 : Math.max(1, J.i(ds.get(0), "likes"));
        JsonArray out = new JsonArray();
        for (JsonObject d : ds) out.add(J.o("id", J.i(d, "id"), "name", J.s(d, "name"), "likes", J.i(d, "likes"), "percent_bar", J.i(d, "likes") * 100 / top));
        return J.o("count", out.size(), "dishes", out);
    }

    JsonObject likeDish(Req q) {
        JsonObject u = q.user();
        for (JsonObject r : st.restaurants.values())
            for (JsonObject d : J.objs(J.arr(r, "dishes"))) {
                if (J.i(d, "id") != q.pi("id")) continue;
                if (u == null) d.addProperty("likes", J.i(d, "likes") + 1);
                else {
                    JsonArray by = st.userArr(d, "liked_by");
                    boolean on = !J.hasInt(by, J.i(u, "id_user_local"));
                    J.toggle(by, J.i(u, "id_user_local"), on);
                    d.addProperty("likes", Math.max(0, J.i(d, "likes") + (on ? 1 : -1)));
                }
                return J.o("status", "ok", "likes", J.i(d, "likes"));
            }
        throw notFound("dish");
    }

    JsonObject recommendDish(Req q) {
        JsonObject r = rest(st, q.needInt("id_restaurant"));
        String name = q.need("name").trim();
        JsonArray ds = J.arr(r, "dishes");
        r.add("dishes", ds);
        for (JsonObject d : J.objs(ds))
            if (norm(J.s(d, "name")).equals(norm(name))) {
                d.addProperty("likes", J.i(d, "likes") + 1);
                return J.o("status", "ok", "message", "Gracias, sumamos tu voto a " + J.s(d, "name") + ".");
            }
        ds.add(J.o("id", st.nextId("dish", 800), "name", name, "likes", 1));
        return J.o("status", "ok", "message", "Gracias por recomendar " + name + ".");
    }

    // ---- search, suggest, lists ---------------------------------------------------------------

    static String norm(String s) {
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    JsonObject search(Req q) {
        JsonObject b = q.body, f = J.obj(b, "filters");
        int city = q.city();
        String type = J.s(b, "search_type"), text = norm(J.s(b, "q")), sort = J.s(b, "sort");
        int limit = J.i(b, "limit") > 0 ? J.i(b, "limit") : 20, offset = J.i(b, "offset");
        JsonObject ul = J.obj(b, "user_location");
        double[] loc = ul.has("lat") && J.d(ul, "lat") != 0 ? new double[]{J.d(ul, "lat"), J.d(ul, "lon")} : null;
        List<JsonObject> l = inCity(city);
        if (!text.isEmpty() && !type.startsWith("comments")) {
            String[] words = text.split("\\s+");
            l.removeIf(r -> {
                String hay = norm(J.s(r, "name") + " " + String.join(" ", J.strs(J.arr(r, "cuisine"))) + " " + String.join(" ", J.strs(J.arr(r, "type")))
                        + " " + J.s(r, "neighborhood") + " " + dishNames(r));
                for (String w : words) if (!hay.contains(w)) return true;
                return false;
            });
        }
        List<String> cu = norm(J.arr(f, "cuisine")), ty = norm(J.arr(f, "type")), nb = norm(J.arr(f, "neighborhood"));
        if (!cu.isEmpty()) l.removeIf(r -> Collections.disjoint(cu, norm(J.arr(r, "cuisine"))));
        if (!ty.isEmpty()) l.removeIf(r -> Collections.disjoint(ty, norm(J.arr(r, "type"))));
        if (!nb.isEmpty()) l.removeIf(r -> !nb.contains(norm(J.s(r, "neighborhood"))));
        for (String s : new String[]{"parking", "executive", "dogfriendly", "wifi", "delivery", "kosher", "buffet", "wheelchair", "valet"})
            if (J.b(f, s)) l.removeIf(r -> !hasService(r, s));
        if (J.b(f, "online_reservation")) l.removeIf(r -> J.i(J.obj(r, "reservations"), "online") == 0);
        if (J.b(f, "reservation_discount")) l.removeIf(r -> J.arr(r, "discounts").size() == 0);
        if (J.b(f, "foodie_discount"))
            l.removeIf(r -> J.objs(J.arr(r, "discounts")).stream().noneMatch(d -> J.s(d, "discount_type").equals("foodie")));
        if (J.b(f, "only_clients")) l.removeIf(r -> J.i(r, "id_plan") < 2);
        if (J.b(f, "breakfast")) l.removeIf(r -> ranges(r, 6).stream().noneMatch(x -> x[0] <= 8 * 60));
        if (J.b(f, "vale")) l.removeIf(r -> J.i(r, "certificates") == 0);
        if (J.b(f, "mastercard")) l.removeIf(r -> J.arr(r, "discounts").size() == 0);
        String open = J.s(f, "open");
        if (!open.isEmpty()) {
            try {
                ZonedDateTime at = java.time.Instant.ofEpochSecond(Long.parseLong(open)).atZone(st.zone(city));
                l.removeIf(r -> !openAt(r, at));
            } catch (NumberFormatException e) {
                throw bad("Hora de apertura no válida.");
            }
        }
        JsonObject pr = J.obj(b, "price_range");
        if (J.d(pr, "min") > 0) l.removeIf(r -> J.d(r, "price") < J.d(pr, "min"));
        if (J.d(pr, "max") > 0) l.removeIf(r -> J.d(r, "price") > J.d(pr, "max"));
        JsonObject sr = J.obj(b, "score_range");
        for (String k : new String[]{"food", "service", "decor"})
            if (J.d(sr, k + "_min") > 0) l.removeIf(r -> J.d(score(r), k) < J.d(sr, k + "_min"));
        JsonObject circle = J.obj(b, "target_circle");
        if (circle.has("lat") && !J.s(circle, "lat").isEmpty()) {
            double clat = Double.parseDouble(J.s(circle, "lat")), clon = Double.parseDouble(J.s(circle, "lon"));
            double radius = radiusKm(J.s(circle, "radius"));
            l.removeIf(r -> km(clat, clon, J.d(r, "lat"), J.d(r, "lon")) > radius);
            if (loc == null) loc = new double[]{clat, clon};
        }
        if (type.startsWith("comments")) return commentSearch(l, text, J.obj(b, "highlight"), offset, limit, loc);
        if (type.equals("geographic") && loc == null) loc = new double[]{J.d(st.cities.get(city), "lat"), J.d(st.cities.get(city), "lon")};
        if (sort.equals("relevance") && !text.isEmpty())
            l.sort(Comparator.comparingInt((JsonObject r) -> norm(J.s(r, "name")).contains(text) ? 0 : 1));
        else sortBy(l, sort.isEmpty() ? "default" : sort, loc);
        return page(l, offset, limit, loc);
    }

    static double radiusKm(String s) {
        String n = s.replaceAll("[^0-9.]", "");
        double v = n.isEmpty() ? 2 : Double.parseDouble(n);
        String unit = s.replaceAll("[0-9.\\s]", "").toLowerCase();
        return unit.equals("m") ? v / 1000 : unit.equals("mi") ? v * 1.609 : v;
    }

    static List<String> norm(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (String s : J.strs(a)) if (!norm(s).isEmpty()) l.add(norm(s));
        return l;
    }

    static String dishNames(JsonObject r) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject d : J.objs(J.arr(r, "dishes"))) sb.append(J.s(d, "name")).append(' ');
        for (JsonObject m : menus(r))
            for (JsonObject s : J.objs(J.arr(m, "sections")))
                for (JsonObject it : J.objs(J.arr(s, "items"))) sb.append(J.s(it, "name")).append(' ');
        return sb.toString();
    }

    /** Restaurants whose published reviews mention the words, each with those reviews highlighted. */
    JsonObject commentSearch(List<JsonObject> l, String text, JsonObject hl, int offset, int limit, double[] loc) {
        String pre = J.s(hl, "pre_tag").isEmpty() ? "<b>" : J.s(hl, "pre_tag"), post = J.s(hl, "post_tag").isEmpty() ? "</b>" : J.s(hl, "post_tag");
        List<JsonObject> hits = new ArrayList<>();
        List<JsonArray> found = new ArrayList<>();
        for (JsonObject r : l) {
            JsonArray cs = new JsonArray();
            for (JsonObject c : publishedComments(st, J.i(r, "id"))) {
                String review = J.s(c, "review");
                if (!text.isEmpty() && !norm(review).contains(text)) continue;
                String shown = review;
                int at = norm(review).indexOf(text);
                if (!text.isEmpty() && at >= 0)
                    shown = review.substring(0, at) + pre + review.substring(at, at + text.length()) + post + review.substring(at + text.length());
                cs.add(J.o("id", J.i(c, "id"), "review_with_highlights", shown));
            }
            if (cs.size() > 0) {
                hits.add(r);
                found.add(cs);
            }
        }
        JsonArray results = new JsonArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) results.add(build(hits.get(i), loc, found.get(i)));
        return J.o("count", hits.size(), "results", results, "ads", J.a(), "next_page_offset", offset + limit < hits.size() ? offset + limit : 0);
    }

    JsonObject suggest(Req q) {
        String text = norm(q.q("q"));
        JsonArray rs = new JsonArray(), cs = new JsonArray(), ns = new JsonArray(), ds = new JsonArray();
        if (!text.isEmpty()) {
            Set<String> seenC = new LinkedHashSet<>(), seenN = new LinkedHashSet<>(), seenD = new LinkedHashSet<>();
            for (JsonObject r : inCity(q.city())) {
                if (norm(J.s(r, "name")).contains(text) && rs.size() < 8) rs.add(J.o("id", J.i(r, "id"), "name", J.s(r, "name"), "neighborhood", J.s(r, "neighborhood")));
                for (String c : J.strs(J.arr(r, "cuisine"))) if (norm(c).contains(text)) seenC.add(c);
                if (norm(J.s(r, "neighborhood")).contains(text)) seenN.add(J.s(r, "neighborhood"));
                for (JsonObject d : J.objs(J.arr(r, "dishes"))) if (norm(J.s(d, "name")).contains(text)) seenD.add(J.s(d, "name"));
                for (JsonObject m : menus(r))
                    for (JsonObject s : J.objs(J.arr(m, "sections")))
                        for (JsonObject it : J.objs(J.arr(s, "items"))) if (norm(J.s(it, "name")).contains(text)) seenD.add(J.s(it, "name"));
            }
            for (String c : seenC) cs.add(J.o("name", c));
            for (String n : seenN) ns.add(J.o("name", n));
            for (String d : seenD) ds.add(J.o("name", d));
        }
        return J.o("restaurant", rs, "cuisine", cs, "neighborhood", ns, "dishes", ds);
    }

    /** Lista; full = with its restaurants (a preview keeps the first three). */
    JsonObject lista(JsonObject l, boolean full, boolean preview) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject it : J.objs(J.arr(l, "restaurants"))) {
            JsonObject r = st.restaurants.get(J.i(it, "id"));
            if (r != null && !J.b(r, "deleted")) items.add(it);
        }
        JsonArray rs = new JsonArray();
        if (full) {
            for (JsonObject it : items) {
                if (preview && rs.size() >= 3) break;
                JsonObject r = st.restaurants.get(J.i(it, "id"));
                String pic = J.arr(r, "pictures").size() > 0 ? st.img(J.arr(r, "pictures").get(0).getAsString()) : "";
                LocalDate today = st.today(J.i(r, "city"));
                rs.add(J.o("description", J.s(it, "description"), "picture_url", pic, "picture_url_square", pic, "thumbnail_url_square", pic,
                        "discount_start", it.has("discount") ? today.toString() : "", "discount_stop", it.has("discount") ? today.plusDays(7).toString() : "",
                        "discount_type", J.s(it, "discount_type"), "audience", "all", "hot_deal_shift", J.s(it, "hot_deal_shift"),
                        "discount", J.i(it, "discount"), "hot_deal_range_text", J.s(it, "hot_deal_range_text"), "highlight", J.i(r, "highlight"),
                        "restaurant", build(r, null, null)));
            }
        }
        String pic = st.img(J.s(l, "picture"));
        return J.o("id_list", J.i(l, "id_list"), "list_name", J.s(l, "list_name"), "list_type", J.s(l, "list_type"), "description", J.s(l, "description"),
                "picture_url", pic, "thumbnail_url_square", pic, "url_to_share", st.base + "listas/" + J.i(l, "id_list"),
                "items", J.o("count", items.size(), "restaurants", rs));
    }

    JsonObject lists(Req q) {
        int idRest = q.qi("id_restaurant", 0);
        boolean withRest = q.q("include").contains("restaurants");
        JsonArray out = new JsonArray();
        for (JsonObject l : st.lists.values()) {
            if (J.i(l, "city") != q.city()) continue;
            if (idRest > 0 && J.objs(J.arr(l, "restaurants")).stream().noneMatch(it -> J.i(it, "id") == idRest)) continue;
            out.add(lista(l, withRest, false));
        }
        return J.o("lists", out);
    }

    static LocalTime time(String hhmm) {
        return LocalTime.parse(hhmm.length() == 4 ? "0" + hhmm : hhmm.substring(0, 5));
    }
}
