// Stand-in for the app's backend: its in-memory store, seed data and the rules for fares, promo codes and earnings.
package com.telvazo.customer.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Holds all backend data in memory, in lists seeded from JSON files in one directory, so anything
 * created is lost when the process ends. Every kind of record takes its id from one shared
 * counter, starting at 101.
 */
class Store {
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    final JsonObject settings;
    final JsonObject config;
    final List<JsonObject> categories, drivers, promos, places;
    final List<JsonObject> users = new ArrayList<>(), rides = new ArrayList<>(), addresses = new ArrayList<>(),
            cards = new ArrayList<>(), banks = new ArrayList<>(), chats = new ArrayList<>(), notifications = new ArrayList<>(), payouts = new ArrayList<>();
    /** request-code bodies waiting for verify-code (with the "code" sent), by phone ("+65" + number). */
    final Map<String, JsonObject> codes = new LinkedHashMap<>();
    /** The last code sent to each phone. */
    final Map<String, String> sentCodes = new LinkedHashMap<>();
    final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(100);

    Store(Path dir) {
        settings = read(dir.resolve("settings.json")).getAsJsonObject();
        config = settings.getAsJsonObject("configuration").deepCopy();
        categories = list(read(dir.resolve("categories.json")));
        drivers = list(read(dir.resolve("drivers.json")));
        promos = list(read(dir.resolve("promocodes.json")));
        places = list(read(dir.resolve("places.json")));
        for (JsonObject p : promos) p.addProperty("used_count", 0);
        try {
            // each category's picture is a file beside the seed data, served under /uploads/
            for (JsonObject c : categories) uploads.put(s(c, "icon"), Files.readAllBytes(dir.resolve(s(c, "icon"))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JsonElement read(Path file) {
        try {
            // the lenient parser skips the first-line "//" comment
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static List<JsonObject> list(JsonElement array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array.getAsJsonArray()) out.add(e.getAsJsonObject());
        return out;
    }

    int nextId() {
        return seq.incrementAndGet();
    }

    static String now() {
        return ISO.format(Instant.now());
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key).replaceAll("[^0-9.\\-]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    static JsonObject find(List<JsonObject> list, String key, String value) {
        for (JsonObject o : list) if (s(o, key).equals(value)) return o;
        return null;
    }

    static List<JsonObject> filter(List<JsonObject> list, Predicate<JsonObject> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Initial bearing in degrees from the first point to the second. */
    static double bearing(double lat1, double lng1, double lat2, double lng2) {
        double f1 = Math.toRadians(lat1), f2 = Math.toRadians(lat2), dl = Math.toRadians(lng2 - lng1);
        double y = Math.sin(dl) * Math.cos(f2), x = Math.cos(f1) * Math.sin(f2) - Math.sin(f1) * Math.cos(f2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : find(users, "access_token", token);
    }

    JsonObject userByPhone(String phone) {
        for (JsonObject u : users) if ((s(u, "phone_number_country_code") + s(u, "phone_number")).equals(phone)) return u;
        return null;
    }

    JsonObject category(String id) {
        return find(categories, "id", id);
    }

    /** Quote for a category and distance: minimum fare below the minimum distance, else base + km * per-km; plus the admin fee. */
    JsonObject quote(JsonObject category, double km) {
        JsonObject f = category.getAsJsonObject("fare_setting");
        double without = km < d(f, "minimum_fare_km") ? d(f, "minimum_fare") : d(f, "base_fare") + km * d(f, "per_km_fare");
        double pct = d(settings, "admin_fee_percent"), fee = without * pct / 100;
        JsonObject q = new JsonObject();
        q.addProperty("fare", money(without + fee));
        q.addProperty("fare_without_fee", money(without));
        q.addProperty("distance_km", money(km));
        q.addProperty("distance_miles", money(km / 1.609344));
        q.addProperty("time_minutes", String.valueOf((int) Math.ceil(km / d(settings, "average_speed_kmh") * 60)));
        q.addProperty("base_fare", money(d(f, "base_fare")));
        q.addProperty("minimum_fare", money(d(f, "minimum_fare")));
        q.addProperty("per_km_fare", money(d(f, "per_km_fare")));
        q.addProperty("minimum_fare_km", s(f, "minimum_fare_km"));
        q.addProperty("admin_fee_percent", s(settings, "admin_fee_percent"));
        q.addProperty("admin_fee", money(fee));
        return q;
    }

    /** Checks a promo code for a customer; returns the error text or null. */
    String promoError(JsonObject promo, JsonObject user) {
        if (promo == null || !"active".equals(s(promo, "status"))) return "Invalid promo code";
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        if (today.isBefore(LocalDate.parse(s(promo, "start_date"))) || today.isAfter(LocalDate.parse(s(promo, "end_date"))))
            return "Promo code has expired";
        if (d(promo, "usage_limit") > 0 && d(promo, "used_count") >= d(promo, "usage_limit"))
            return "Promo code usage limit reached";
        long used = rides.stream().filter(r -> s(r, "customer_id").equals(s(user, "id")) && s(r, "promo_code").equalsIgnoreCase(s(promo, "code"))).count();
        if (d(promo, "limit_per_user") > 0 && used >= d(promo, "limit_per_user")) return "You have already used this promo code";
        return null;
    }

    JsonObject promo(String code) {
        for (JsonObject p : promos) if (s(p, "code").equalsIgnoreCase(code.trim())) return p;
        return null;
    }

    /** Discount of a promo on an amount, by type: fixed, percent, percent_max_discount. */
    static double discount(JsonObject promo, double amount) {
        double v = d(promo, "discount");
        switch (s(promo, "discount_type")) {
            case "fixed": break;
            case "percent": v = amount * v / 100; break;
            default: v = Math.min(amount * v / 100, d(promo, "max_discount"));
        }
        return Math.min(v, amount);
    }

    boolean busy(JsonObject driver) {
        for (JsonObject r : rides)
            if (s(r, "driver_id").equals(s(driver, "id")) && List.of("accepted", "arrived", "started").contains(s(r, "status"))) return true;
        return false;
    }

    /** The nearest free driver of the category within km of the point, or null. */
    JsonObject nearestDriver(String categoryId, double lat, double lng, double maxKm) {
        JsonObject best = null;
        double bestKm = maxKm;
        for (JsonObject dr : drivers) {
            double k = km(lat, lng, d(dr, "latitude"), d(dr, "longitude"));
            if (s(dr, "category_id").equals(categoryId) && !busy(dr) && k <= bestKm) {
                best = dr;
                bestKm = k;
            }
        }
        return best;
    }

    JsonObject driverView(JsonObject dr) {
        JsonObject o = dr.deepCopy();
        o.addProperty("name", s(dr, "first_name") + " " + s(dr, "last_name"));
        o.addProperty("is_available", !busy(dr));
        o.addProperty("driver_status", busy(dr) ? "on_ride" : "active");
        return o;
    }

    /** The ride as the app reads it: stored fields plus driver and category objects. */
    JsonObject rideView(JsonObject r) {
        JsonObject o = r.deepCopy();
        JsonObject dr = find(drivers, "id", s(r, "driver_id"));
        if (dr != null) o.add("driver", driverView(dr));
        JsonObject cat = category(s(r, "category_id"));
        if (cat != null) {
            JsonObject c = new JsonObject();
            for (String k : new String[]{"id", "name", "icon", "status"}) c.add(k, cat.get(k));
            o.add("category", c);
            o.add("passenger_capacity", cat.get("capacity"));
        }
        o.addProperty("is_pre_booking", "true".equals(s(r, "is_pre_booking")));
        return o;
    }

    void notify(JsonObject ride, String message) {
        JsonObject n = new JsonObject();
        n.addProperty("id", nextId());
        n.addProperty("customer_id", s(ride, "customer_id"));
        n.addProperty("ride_id", s(ride, "id"));
        n.addProperty("message", message);
        n.addProperty("description", message);
        n.addProperty("ride_type", "true".equals(s(ride, "is_pre_booking")) ? "later" : "now");
        n.addProperty("action", s(ride, "status"));
        n.addProperty("is_read", "false");
        n.addProperty("status", "active");
        n.addProperty("created_at", now());
        n.addProperty("updated_at", now());
        notifications.add(n);
    }

    /** Earnings of a customer from the customers who signed up with its referral code. */
    JsonObject referralEarnings(JsonObject user) {
        double commissionPct = d(settings, "refer_commission_percent"), bonus = d(settings, "refer_bonus"), refer = 0, bonuses = 0;
        JsonArray rows = new JsonArray();
        for (JsonObject u : users) {
            if (s(user, "referral_code").isEmpty() || !s(u, "referred_by").equalsIgnoreCase(s(user, "referral_code"))) continue;
            List<JsonObject> done = filter(rides, r -> s(r, "customer_id").equals(s(u, "id")) && "completed".equals(s(r, "status")));
            double e = done.stream().mapToDouble(r -> d(r, "ride_amount")).sum() * commissionPct / 100, b = done.isEmpty() ? 0 : bonus;
            JsonObject row = new JsonObject();
            row.add("id", u.get("id"));
            row.addProperty("name", s(u, "first_name") + " " + s(u, "last_name"));
            row.add("referral_code", u.get("referral_code"));
            row.addProperty("type", "customer");
            row.addProperty("refer_earning", money(e));
            row.addProperty("bonus_earning", money(b));
            row.addProperty("ride_count", done.size());
            // the totals add up the rounded amounts the rows show
            refer += d(row, "refer_earning");
            bonuses += d(row, "bonus_earning");
            rows.add(row);
        }
        double paid = filter(payouts, p -> s(p, "customer_id").equals(s(user, "id"))).stream().mapToDouble(p -> d(p, "amount")).sum();
        JsonObject o = new JsonObject();
        o.add("rows", rows);
        o.addProperty("referral_earning", money(refer));
        o.addProperty("bonus_earning", money(bonuses));
        o.addProperty("total_earning", money(refer + bonuses));
        o.addProperty("earning_paid", money(paid));
        o.addProperty("earning_balance", money(refer + bonuses - paid));
        return o;
    }
}
