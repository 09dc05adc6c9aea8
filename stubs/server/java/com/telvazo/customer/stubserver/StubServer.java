// Stand-in for the app's own backend (REST under /api/, socket.io, the Google web APIs, the public-IP and WhatsApp routes), run in-process on 127.0.0.1.
package com.telvazo.customer.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.telvazo.customer.stubserver.Store.d;
import static com.telvazo.customer.stubserver.Store.money;
import static com.telvazo.customer.stubserver.Store.now;
import static com.telvazo.customer.stubserver.Store.s;

/**
 * StubServer.start() binds HTTP on a free port (url()) and socket.io on another (config socket_url). The app's
 * hosts are sent here through the system property telvazo.server. What a driver does is played through
 * driverMove/Arrive/Start/Complete/Rate/Cancel/Message. Seed data: stubs/server/data (or -Dtelvazo.stubdata).
 */
public class StubServer {
    /** The stand-in's bank declines a card payment with a card whose number ends so (e.g. 4000 0000 0000 0002). */
    static final String DECLINED_LAST4 = "0002";
    static final String PREBOOK_THANKS = "Thank you, for your pre-booked request. We will notify you as soon as your request has been allocated.";
    final Store store;
    final Places places;
    final Sockets sockets;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    interface Handler {
        JsonObject handle(Req r);
    }

    record Route(String method, Pattern path, boolean auth, Handler handler) {
    }

    /** A request: query, body fields (JSON, form or multipart text parts), files, the user of its access-token. */
    static class Req {
        Map<String, String> q = new LinkedHashMap<>();
        JsonObject b = new JsonObject();
        Map<String, String> fileNames = new LinkedHashMap<>();
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonObject user;
        Matcher m;

        String b(String key) {
            return s(b, key).trim();
        }

        String arg(int i) {
            return m.group(i);
        }
    }

    /** An error answer: {"success":false,"message":...} with the given HTTP status. */
    static class Fail extends RuntimeException {
        final int status;
        boolean forceUpdate;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer() throws IOException {
        store = new Store(Paths.get(System.getProperty("telvazo.stubdata", "stubs/server/data")));
        places = new Places(store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        routes();
        http.start();
        for (JsonObject c : store.categories) c.addProperty("icon", url() + "/uploads/" + s(c, "icon"));
        sockets = new Sockets(this);
        store.config.addProperty("socket_url", sockets.url());
        store.config.addProperty("api_url", url() + "/api/");
    }

    public static StubServer start() {
        try {
            StubServer s = new StubServer();
            s.log("stub server at " + s.url() + ", socket.io at " + s.sockets.url());
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the server alone until killed. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        sockets.io.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    void log(String line) {
        System.out.println("[server] " + line);
    }

    // ---- for tests and runs ----

    /** Back to the seed data with nobody signed up: each test starts with a new backend (the ports stay). */
    public synchronized void reset() {
        Store seed = new Store(Paths.get(System.getProperty("telvazo.stubdata", "stubs/server/data")));
        for (List<JsonObject> l : List.of(store.users, store.rides, store.addresses, store.cards, store.banks,
                store.chats, store.notifications, store.payouts)) l.clear();
        store.codes.clear();
        store.sentCodes.clear();
        store.drivers.clear();
        store.drivers.addAll(seed.drivers);
        store.promos.clear();
        store.promos.addAll(seed.promos);
        for (String key : seed.config.keySet()) store.config.add(key, seed.config.get(key));
    }

    /** The last SMS code sent to a phone, given as "+6591234567" or as the national number; null if none. */
    public synchronized String lastCode(String phone) {
        String digits = phone.replaceAll("[^0-9]", "");
        for (Map.Entry<String, String> e : store.sentCodes.entrySet())
            if (e.getKey().equals(phone) || e.getKey().replaceAll("[^0-9]", "").endsWith(digits)) return e.getValue();
        return null;
    }

    /** Sets a value of the configuration route (e.g. rider_build_android, rider_update_android for a forced update). */
    public synchronized void config(String key, String value) {
        store.config.addProperty(key, value);
    }

    /** The live user record of a phone ("+65" + number), or null. */
    public synchronized JsonObject user(String phone) {
        return store.userByPhone(phone);
    }

    /** The live ride record, or null. */
    public synchronized JsonObject ride(int id) {
        return Store.find(store.rides, "id", String.valueOf(id));
    }

    /** All rides, oldest first (live records). */
    public synchronized List<JsonObject> rides() {
        return new ArrayList<>(store.rides);
    }

    /** The live driver record of data/drivers.json, or null. */
    public synchronized JsonObject driver(int id) {
        return Store.find(store.drivers, "id", String.valueOf(id));
    }

    /** The chat of a ride, oldest first. */
    public synchronized List<JsonObject> chats(int rideId) {
        return Store.filter(store.chats, c -> s(c, "ride_id").equals(String.valueOf(rideId)));
    }

    /** How many app sockets are in the ride's room. */
    public int roomSize(int rideId) {
        return sockets.roomSize(rideId);
    }

    /** The payout run: pays each customer with a bank account its earning balance once it reaches minimum_payout. */
    public synchronized void runPayouts() {
        for (JsonObject u : store.users) {
            double balance = d(store.referralEarnings(u), "earning_balance");
            if (Store.find(store.banks, "customer_id", s(u, "id")) == null || balance <= 0 || balance < d(store.config, "minimum_payout")) continue;
            JsonObject last = null;
            for (JsonObject p : store.payouts) if (s(p, "customer_id").equals(s(u, "id"))) last = p;
            JsonObject p = new JsonObject();
            int id = store.nextId();
            p.addProperty("id", id);
            p.add("customer_id", u.get("id"));
            p.addProperty("amount", money(balance));
            p.addProperty("status", "paid");
            p.addProperty("date_from", last == null ? s(u, "created_at") : s(last, "date_to"));
            p.addProperty("date_to", now());
            p.addProperty("transaction_id", "tr_" + id);
            p.addProperty("est_arrival_date", Store.ISO.format(Instant.now().plusSeconds(2 * 86400)));
            p.addProperty("payout_created_at", now());
            p.addProperty("created_at", now());
            p.addProperty("updated_at", now());
            store.payouts.add(p);
        }
    }

    // ---- driver acts (there is no driver app) ----

    /** The ride's driver moves: new_location to the ride's room; while started the distance is counted for the fare. */
    public synchronized JsonObject driverMove(int rideId, double lat, double lng) {
        JsonObject ride = rideOf(rideId, "accepted", "arrived", "started", "pre-accepted");
        JsonObject dr = driver(Integer.parseInt(s(ride, "driver_id")));
        double fromLat = d(dr, "latitude"), fromLng = d(dr, "longitude");
        if (fromLat != lat || fromLng != lng) dr.addProperty("heading", Math.round(Store.bearing(fromLat, fromLng, lat, lng)));
        if ("started".equals(s(ride, "status")))
            ride.addProperty("travelled_km", d(ride, "travelled_km") + Store.km(fromLat, fromLng, lat, lng));
        dr.addProperty("latitude", lat);
        dr.addProperty("longitude", lng);
        Map<String, Object> m = Sockets.payload(ride);
        m.put("latitude", String.valueOf(lat));
        m.put("longitude", String.valueOf(lng));
        m.put("heading", s(dr, "heading"));
        sockets.emit(ride, "new_location", m);
        return store.rideView(ride);
    }

    public synchronized JsonObject driverArrive(int rideId) {
        JsonObject ride = rideOf(rideId, "accepted", "pre-accepted");
        JsonObject dr = driver(Integer.parseInt(s(ride, "driver_id")));
        dr.add("latitude", ride.get("pick_up_latitude"));
        dr.add("longitude", ride.get("pick_up_longitude"));
        ride.addProperty("arrive_date", now());
        return status(ride, "arrived", "Your driver has arrived at the pick-up point.");
    }

    public synchronized JsonObject driverStart(int rideId) {
        JsonObject ride = rideOf(rideId, "arrived");
        ride.addProperty("start_date", now());
        ride.addProperty("travelled_km", 0);
        return status(ride, "started", "Your ride has started.");
    }

    /** Ends the ride: the fare from the category's fares and the distance travelled (or the straight distance), less the promo; card payment succeeds with a default card the bank does not decline. */
    public synchronized JsonObject driverComplete(int rideId) {
        JsonObject ride = rideOf(rideId, "started");
        double km = d(ride, "travelled_km");
        if (km <= 0) {
            km = Store.km(d(ride, "pick_up_latitude"), d(ride, "pick_up_longitude"), d(ride, "drop_off_latitude"), d(ride, "drop_off_longitude"));
            JsonObject dr = driver(Integer.parseInt(s(ride, "driver_id")));
            dr.add("latitude", ride.get("drop_off_latitude"));
            dr.add("longitude", ride.get("drop_off_longitude"));
        }
        JsonObject q = store.quote(store.category(s(ride, "category_id")), km);
        double fare = d(q, "fare"), discount = 0;
        JsonObject promo = s(ride, "promo_code").isEmpty() ? null : store.promo(s(ride, "promo_code"));
        if (promo != null) discount = Store.discount(promo, fare);
        ride.add("ride_km", q.get("distance_km"));
        ride.add("base_fare", q.get("base_fare"));
        ride.add("per_km", q.get("per_km_fare"));
        ride.add("minimum_fare", q.get("minimum_fare"));
        ride.add("minimum_fare_km", q.get("minimum_fare_km"));
        ride.add("admin_fee", q.get("admin_fee"));
        ride.add("admin_fee_value", q.get("admin_fee"));
        ride.add("admin_fee_percent", q.get("admin_fee_percent"));
        ride.add("ride_amount_without_fee", q.get("fare_without_fee"));
        ride.addProperty("toll_total", "0.00");
        ride.addProperty("promo_discount", money(discount));
        ride.addProperty("ride_amount", money(fare - discount));
        ride.addProperty("end_date", now());
        boolean card = "credit_card".equals(s(ride, "payment_type"));
        boolean paid = !card || Store.filter(store.cards, c -> s(c, "customer_id").equals(s(ride, "customer_id")) && "true".equals(s(c, "is_default"))
                && !DECLINED_LAST4.equals(s(c, "last_four_digit"))).size() > 0;
        ride.addProperty("payment_status", paid ? "success" : "failed");
        JsonObject payment = new JsonObject();
        payment.addProperty("status", paid ? "success" : "failed");
        payment.add("amount", ride.get("ride_amount"));
        ride.add("payment", payment);
        return status(ride, "completed", "Your ride is completed. Fare: " + s(ride, "ride_amount") + (paid ? "" : ". Card payment failed, please pay the driver."));
    }

    /** The driver rates the customer of a completed ride (1-5 stars); the customer's avg_rating is the mean of its ratings. */
    public synchronized JsonObject driverRate(int rideId, int stars) {
        JsonObject ride = rideOf(rideId, "completed");
        if (stars < 1 || stars > 5 || "true".equals(s(ride, "is_customer_rated"))) throw new IllegalArgumentException("ride " + rideId + ": 1 to 5 stars, once");
        ride.addProperty("customer_rating", String.valueOf((double) stars));
        ride.addProperty("is_customer_rated", "true");
        JsonObject u = Store.find(store.users, "id", s(ride, "customer_id"));
        double mean = Store.filter(store.rides, r -> s(r, "customer_id").equals(s(u, "id")) && "true".equals(s(r, "is_customer_rated")))
                .stream().mapToDouble(r -> d(r, "customer_rating")).average().orElse(0);
        u.addProperty("avg_rating", String.valueOf(Math.round(mean * 10) / 10.0));
        return store.rideView(ride);
    }

    public synchronized JsonObject driverCancel(int rideId) {
        JsonObject ride = rideOf(rideId, "accepted", "arrived", "pre-accepted");
        ride.addProperty("cancel_reason", "Cancelled by driver");
        return status(ride, "driver_cancelled", "Your driver cancelled the ride.");
    }

    /** The driver writes: kept with the ride's chat and sent to the room as new_message. */
    public synchronized JsonObject driverMessage(int rideId, String text) {
        JsonObject ride = rideOf(rideId, "accepted", "arrived", "started", "pre-accepted");
        JsonObject c = chat(ride, "driver", text);
        Map<String, Object> data = new LinkedHashMap<>(), m = new LinkedHashMap<>();
        data.put("id", s(c, "id"));
        data.put("message", text);
        data.put("ride_id", s(ride, "id"));
        data.put("created_at", s(c, "created_at"));
        data.put("from", s(c, "from"));
        data.put("to", s(c, "to"));
        data.put("from_type", "driver");
        data.put("to_type", "customer");
        data.put("orderId", "telvazo" + s(ride, "id"));
        m.put("data", data);
        sockets.emit(ride, "new_message", m);
        return c;
    }

    private JsonObject rideOf(int rideId, String... states) {
        JsonObject ride = ride(rideId);
        if (ride == null) throw new IllegalArgumentException("no ride " + rideId);
        if (!List.of(states).contains(s(ride, "status")))
            throw new IllegalStateException("ride " + rideId + " is " + s(ride, "status") + ", not " + String.join("/", states));
        return ride;
    }

    /** Sets a ride's status, keeps a notification for its customer and tells the ride's room. */
    private JsonObject status(JsonObject ride, String status, String message) {
        ride.addProperty("status", status);
        ride.addProperty("updated_at", now());
        store.notify(ride, message);
        Map<String, Object> m = Sockets.payload(ride);
        m.put("type", "status_change");
        if ("completed".equals(status))
            for (String k : new String[]{"ride_amount", "ride_km", "base_fare", "per_km", "minimum_fare", "minimum_fare_km", "admin_fee_value", "toll_total", "promo_discount"})
                m.put(k, s(ride, k));
        sockets.emit(ride, "ride_status_broadcast", m);
        return store.rideView(ride);
    }

    JsonObject chat(JsonObject ride, String fromType, String text) {
        boolean customer = "customer".equals(fromType);
        JsonObject c = new JsonObject();
        c.addProperty("id", store.nextId());
        c.add("ride_id", ride.get("id"));
        c.add("from", ride.get(customer ? "customer_id" : "driver_id"));
        c.add("to", ride.get(customer ? "driver_id" : "customer_id"));
        c.addProperty("from_type", fromType);
        c.addProperty("to_type", customer ? "driver" : "customer");
        c.addProperty("message", text);
        c.addProperty("created_at", now());
        store.chats.add(c);
        return c;
    }

    // ---- HTTP ----

    private void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int status = 200;
        byte[] out = null;
        String type = "application/json; charset=utf-8";
        try {
            Req r = parse(x);
            JsonObject res = null;
            if (path.startsWith("/uploads/")) {
                out = store.uploads.get(path.substring(9));
                if (out == null) throw new Fail(404, "File not found");
                type = URLConnection.guessContentTypeFromName(path);
            } else if (path.startsWith("/maps/api/")) {
                res = places.handle(path, r.q);
                if (res == null) throw new Fail(404, "Route not found");
            } else if (path.equals("/")) {
                res = new JsonObject();
                // A public-IP service answers with the caller's public address, but this server is
                // bound to the loopback address, so the reply here is always a loopback address
                // such as 127.0.0.1.
                res.addProperty("ip", x.getRemoteAddress().getAddress().getHostAddress());
            } else {
                res = route(x.getRequestMethod(), path, r, x.getRequestHeaders().getFirst("access-token"));
            }
            if (res != null) out = res.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("success", false);
            e.addProperty("message", f.getMessage());
            if (f.forceUpdate) e.addProperty("is_force_update", true);
            out = e.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = ("{\"success\":false,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        log(x.getRequestMethod() + " " + path + " " + status);
        x.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private synchronized JsonObject route(String method, String path, Req r, String token) {
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(method) || !m.matches()) continue;
            r.m = m;
            if (route.auth && (r.user = store.userByToken(token)) == null) throw new Fail(401, "Unauthorized access");
            return route.handler.handle(r);
        }
        throw new Fail(404, "Route not found");
    }

    private static Req parse(HttpExchange x) throws IOException {
        Req r = new Req();
        r.q = form(x.getRequestURI().getRawQuery());
        byte[] body = x.getRequestBody().readAllBytes();
        String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/json") && !text.isBlank()) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) r.b = e.getAsJsonObject();
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            form(text).forEach(r.b::addProperty);
        } else if (type.startsWith("multipart/")) {
            String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher n = Pattern.compile("(?<!file)name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!n.find()) continue;
                String content = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
                if (f.find()) {
                    r.fileNames.put(n.group(1), f.group(1));
                    r.files.put(n.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    r.b.addProperty(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return r;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        return m;
    }

    static JsonObject ok(String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        if (message != null) o.addProperty("message", message);
        if (data != null) o.add("data", data);
        return o;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof JsonElement e) o.add((String) kv[i], e);
            else if (kv[i + 1] instanceof Number n) o.addProperty((String) kv[i], n);
            else o.addProperty((String) kv[i], String.valueOf(kv[i + 1]));
        return o;
    }

    private void on(String method, String path, boolean auth, Handler h) {
        routes.add(new Route(method, Pattern.compile("/api/" + path.replace("{}", "([^/]+)")), auth, h));
    }

    private JsonObject ownRide(Req r, String id) {
        JsonObject ride = Store.find(store.rides, "id", id);
        if (ride == null || !s(ride, "customer_id").equals(s(r.user, "id"))) throw new Fail(404, "Ride not found");
        return ride;
    }

    /** A customer/{id}/... path must name the caller. */
    private void self(Req r) {
        if (!r.arg(1).equals(s(r.user, "id"))) throw new Fail(400, "Access denied");
    }

    private JsonObject ownCard(Req r) {
        JsonObject c = Store.find(store.cards, "id", r.arg(1));
        if (c == null || !s(c, "customer_id").equals(s(r.user, "id"))) throw new Fail(404, "Card not found");
        return c;
    }

    private static double number(Req r, String key, String error) {
        try {
            return Double.parseDouble(r.b(key));
        } catch (NumberFormatException e) {
            throw new Fail(400, error);
        }
    }

    /** A build older than the configured one, while rider_update_android forces updates: 403 with is_force_update. */
    private void build(Req r) {
        String build = s(store.config, "rider_build_android"), force = s(store.config, "rider_update_android");
        if (!build.isEmpty() && !force.isEmpty() && !force.equals("0") && !r.b("build_version").equals(build)) {
            Fail f = new Fail(403, "Please update the app to version " + build);
            f.forceUpdate = true;
            throw f;
        }
    }

    private static void require(Req r, String... keys) {
        for (String k : keys) if (r.b(k).isEmpty() || r.b(k).equals("null")) throw new Fail(400, "Please enter " + k.replace('_', ' '));
    }

    private static JsonObject paged(Req r, List<JsonObject> rows) {
        int offset = 0, limit = rows.size();
        if (!r.q.getOrDefault("offset", "").isEmpty()) offset = Integer.parseInt(r.q.get("offset"));
        if (!r.q.getOrDefault("limit", "").isEmpty()) limit = Integer.parseInt(r.q.get("limit"));
        return obj("rows", Store.array(rows.subList(Math.min(offset, rows.size()), Math.min(offset + limit, rows.size()))), "total", rows.size());
    }

    private void assign(JsonObject ride, JsonObject dr, String status) {
        ride.add("driver_id", dr.get("id"));
        ride.add("car_registration_number", dr.get("car_registration_number"));
        ride.addProperty("proxy_number", s(dr, "phone_number_country_code") + s(dr, "phone_number"));
        ride.addProperty("status", status);
        ride.addProperty("updated_at", now());
    }

    private void routes() {
        on("POST", "customer/request-codeNew", false, r -> {
            build(r);
            String number = r.b("phone_number").replaceFirst("^0+", ""), phone = r.b("phone_number_country_code") + number;
            if (!number.matches("\\d{5,15}") || !r.b("phone_number_country_code").matches("\\+\\d{1,4}"))
                throw new Fail(400, "Please enter a valid phone number");
            String code;
            do code = String.valueOf(1000 + random.nextInt(9000));
            while (Store.find(new ArrayList<>(store.codes.values()), "code", code) != null);
            JsonObject pending = r.b.deepCopy();
            pending.addProperty("phone_number", number);
            pending.addProperty("code", code);
            store.codes.put(phone, pending);
            store.sentCodes.put(phone, code);
            // The verification code is only printed and kept in sentCodes (read back by lastCode),
            // so no SMS is sent; a real SMS-code backend delivers the code to the phone.
            System.out.println("SMS to " + phone + ": " + code);
            return ok("Verification code sent to " + phone, null);
        });
        on("POST", "customer/verify-code", false, r -> {
            build(r);
            String phone = null;
            for (Map.Entry<String, JsonObject> e : store.codes.entrySet())
                if (s(e.getValue(), "code").equals(r.b("code"))) phone = e.getKey();
            if (phone == null || r.b("code").isEmpty()) throw new Fail(400, "Invalid verification code");
            JsonObject pending = store.codes.remove(phone), u = store.userByPhone(phone);
            if (u == null) {
                u = obj("id", store.nextId(), "first_name", "", "last_name", "", "email", "", "photo", "", "status", "inactive",
                        "customer_type", "customer", "referral_code", "", "is_referred", "false", "referred_by", "", "referred_by_type", "",
                        "stripe_account_id", "", "stripe_account_status", "", "avg_rating", "0", "address", "", "latitude", "", "longitude", "",
                        "created_at", now());
                for (String k : new String[]{"phone_number_country", "phone_number_country_code", "phone_number"}) u.add(k, pending.get(k));
                store.users.add(u);
            }
            u.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
            for (String k : new String[]{"device_type", "device_id", "device_info", "build_version"}) u.addProperty(k, r.b(k));
            u.addProperty("updated_at", now());
            return ok("Verified successfully", u);
        });
        on("POST", "customer", true, r -> {
            JsonObject u = r.user;
            require(r, "first_name", "last_name");
            String email = r.b("email"), ref = r.b("referred_by");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Please enter a valid email");
            for (JsonObject o : store.users)
                if (o != u && s(o, "email").equalsIgnoreCase(email)) throw new Fail(400, "Email already exists");
            if (!ref.isEmpty() && s(u, "referred_by").isEmpty()) {
                List<JsonObject> referrer = Store.filter(store.users, o -> o != u && s(o, "referral_code").equalsIgnoreCase(ref));
                if (referrer.isEmpty()) throw new Fail(400, "Invalid referral code");
                u.add("referred_by", referrer.get(0).get("referral_code"));
                u.addProperty("is_referred", "true");
                u.addProperty("referred_by_type", "customer");
            }
            byte[] photo = r.files.get("photo");
            if (photo != null && photo.length > 0) {
                String file = r.fileNames.get("photo"), name = "u" + s(u, "id") + "-" + store.nextId() + file.substring(Math.max(0, file.lastIndexOf('.')));
                store.uploads.put(name, photo);
                u.addProperty("photo", url() + "/uploads/" + name);
            }
            u.addProperty("first_name", r.b("first_name"));
            u.addProperty("last_name", r.b("last_name"));
            u.addProperty("email", email);
            if ("inactive".equals(s(u, "status"))) u.addProperty("status", "active");
            if (s(u, "referral_code").isEmpty()) {
                String letters = r.b("first_name").toUpperCase().replaceAll("[^A-Z]", "");
                u.addProperty("referral_code", letters.substring(0, Math.min(5, letters.length())) + s(u, "id"));
            }
            u.addProperty("updated_at", now());
            return ok("Profile updated successfully", u);
        });
        on("POST", "customer/logout", true, r -> {
            r.user.addProperty("access_token", "");
            r.user.addProperty("device_id", "");
            return ok("Logged out successfully", null);
        });
        on("GET", "customer/me", true, r -> ok(null, r.user));
        on("GET", "setting/configuration-list", false, r -> ok("Configuration list", store.config));
        on("GET", "setting/whatsAppNum", false, r -> ok(null, store.settings.get("whatsapp_number")));
        on("POST", "customer/build-version", true, r -> {
            require(r, "build_version");
            build(r);
            r.user.addProperty("build_version", r.b("build_version"));
            return ok("Build version updated", null);
        });
        on("GET", "category", false, r -> ok(null, obj("rows", Store.array(store.categories), "total", store.categories.size())));
        on("POST", "customer/available-driver", true, r -> {
            double lat = number(r, "latitude", "Please enter latitude"), lng = number(r, "longitude", "Please enter longitude");
            double radius = r.b("radius").isEmpty() ? 0.5 : number(r, "radius", "Please enter radius");
            JsonArray out = new JsonArray();
            store.drivers.stream().filter(dr -> !store.busy(dr))
                    .sorted(Comparator.comparingDouble(dr -> Store.km(lat, lng, d(dr, "latitude"), d(dr, "longitude"))))
                    .forEach(dr -> {
                        double k = Store.km(lat, lng, d(dr, "latitude"), d(dr, "longitude"));
                        if (k > radius) return;
                        JsonObject o = store.driverView(dr);
                        o.addProperty("distance", money(k));
                        o.addProperty("radius", r.b("radius"));
                        o.addProperty("status", "active");
                        o.addProperty("is_shift_started", "true");
                        out.add(o);
                    });
            return ok(null, out);
        });
        on("POST", "ride/calculate", false, r -> {
            double sLat = number(r, "source_latitude", "Please select a pick-up location"), sLng = number(r, "source_longitude", "Please select a pick-up location");
            double dLat = number(r, "destination_latitude", "Please select a drop-off location"), dLng = number(r, "destination_longitude", "Please select a drop-off location");
            JsonObject cat = store.category(r.b("category_id"));
            if (cat == null) throw new Fail(400, "Category not found");
            return ok(null, store.quote(cat, Store.km(sLat, sLng, dLat, dLng)));
        });
        on("GET", "promocode", false, r -> {
            String from = r.q.getOrDefault("start_date", ""), to = r.q.getOrDefault("end_date", "");
            List<JsonObject> rows = Store.filter(store.promos, p -> "active".equals(s(p, "status"))
                    && (to.isEmpty() || s(p, "start_date").compareTo(to) <= 0) && (from.isEmpty() || s(p, "end_date").compareTo(from) >= 0));
            return ok(null, obj("rows", Store.array(rows), "total", rows.size()));
        });
        on("POST", "ride/promocode", true, r -> {
            JsonObject promo = store.promo(r.b("code"));
            String error = store.promoError(promo, r.user);
            if (error != null) throw new Fail(400, error);
            double amount = d(r.b, "amount");
            if (amount <= 0) throw new Fail(400, "Please calculate the fare first");
            double discount = Store.discount(promo, amount);
            return ok("Promo code applied successfully", obj("ride_amount", money(amount - discount), "promo_code", s(promo, "code"),
                    "promo_discount", money(discount), "promo_discount_type", s(promo, "discount_type")));
        });
        on("GET", "card", true, r -> ok(null, Store.array(Store.filter(store.cards, c -> s(c, "customer_id").equals(s(r.user, "id"))))));
        on("POST", "card", true, r -> {
            // the Stripe stand-in keeps the card of each token it made in this process
            Token token = Token.retrieve(r.b("token"));
            if (token == null) throw new Fail(400, "Invalid card token");
            Card card = token.getCard();
            List<JsonObject> mine = Store.filter(store.cards, c -> s(c, "customer_id").equals(s(r.user, "id")));
            for (JsonObject c : mine)
                if (s(c, "brand").equals(card.getBrand()) && s(c, "last_four_digit").equals(card.getLast4())
                        && d(c, "exp_month") == card.getExpMonth() && d(c, "exp_year") == card.getExpYear())
                    throw new Fail(400, "This card is already added");
            int id = store.nextId();
            JsonObject c = obj("id", id, "customer_id", s(r.user, "id"), "stripe_card_id", "card_" + id, "brand", card.getBrand(),
                    "last_four_digit", card.getLast4(), "exp_month", card.getExpMonth(), "exp_year", card.getExpYear(),
                    "is_default", String.valueOf(mine.isEmpty()), "card_name", r.b("card_name"));
            store.cards.add(c);
            return ok("Card added successfully", c);
        });
        on("DELETE", "card/{}", true, r -> {
            JsonObject c = ownCard(r);
            store.cards.remove(c);
            List<JsonObject> left = Store.filter(store.cards, o -> s(o, "customer_id").equals(s(r.user, "id")));
            if ("true".equals(s(c, "is_default")) && !left.isEmpty()) left.get(left.size() - 1).addProperty("is_default", "true");
            return ok("Card deleted successfully", new JsonObject());
        });
        on("POST", "card/{}/default", true, r -> {
            JsonObject c = ownCard(r);
            for (JsonObject o : store.cards) if (s(o, "customer_id").equals(s(r.user, "id"))) o.addProperty("is_default", String.valueOf(o == c));
            return ok("Default card updated", c);
        });
        on("GET", "customer/stripe/key", true, r -> ok(null, obj("publish_key", s(store.config, "stripe_publish_key"))));
        on("POST", "ride", true, r -> {
            number(r, "pick_up_latitude", "Please select a pick-up location");
            number(r, "pick_up_longitude", "Please select a pick-up location");
            number(r, "drop_off_latitude", "Please select a drop-off location");
            number(r, "drop_off_longitude", "Please select a drop-off location");
            require(r, "pick_up_address", "booking_date_time");
            if (store.category(r.b("category_id")) == null) throw new Fail(400, "Category not found");
            if (!List.of("now", "later").contains(r.b("booking_type"))) throw new Fail(400, "Invalid booking type");
            if (!r.b("promo_code").isEmpty()) {
                JsonObject promo = store.promo(r.b("promo_code"));
                String error = store.promoError(promo, r.user);
                if (error != null) throw new Fail(400, error);
                promo.addProperty("used_count", d(promo, "used_count") + 1);
            }
            JsonObject ride = r.b.deepCopy();
            ride.addProperty("id", store.nextId());
            ride.add("customer_id", r.user.get("id"));
            ride.addProperty("status", "requested");
            ride.addProperty("is_pre_booking", String.valueOf("later".equals(r.b("booking_type"))));
            ride.addProperty("booking_date", r.b("booking_date_time"));
            if (r.b("payment_type").isEmpty()) ride.addProperty("payment_type", "cash");
            ride.addProperty("admin_fee_value", r.b("admin_fee"));
            ride.addProperty("toll_total", "0.00");
            ride.addProperty("is_driver_rated", "false");
            ride.addProperty("is_customer_rated", "false");
            ride.addProperty("created_at", now());
            ride.addProperty("updated_at", now());
            store.rides.add(ride);
            return ok("Ride created successfully", store.rideView(ride));
        });
        on("GET", "ride/{}/driver-request", true, r -> {
            JsonObject ride = ownRide(r, r.arg(1));
            boolean later = "true".equals(s(ride, "is_pre_booking"));
            if (List.of("customer_cancelled", "driver_cancelled", "completed").contains(s(ride, "status")))
                throw new Fail(400, "This ride is no longer active");
            if ("requested".equals(s(ride, "status"))) {
                JsonObject dr = store.nearestDriver(s(ride, "category_id"), d(ride, "pick_up_latitude"), d(ride, "pick_up_longitude"),
                        d(store.settings, "driver_search_radius_km"));
                String name = dr == null ? "" : s(dr, "first_name") + " " + s(dr, "last_name");
                if (dr != null) {
                    assign(ride, dr, later ? "pre-accepted" : "accepted");
                    store.notify(ride, later ? name + " will pick you up for your pre-booked ride." : name + " accepted your ride and is on the way.");
                } else if (later) {
                    store.notify(ride, PREBOOK_THANKS);
                } else {
                    ride.addProperty("status", "pending");
                    store.notify(ride, "No driver was found for your ride.");
                }
            }
            JsonObject view = store.rideView(ride);
            if (s(ride, "driver_id").isEmpty()) return ok(later ? PREBOOK_THANKS : "Driver not found", view);
            return ok(later ? "Your journey has been scheduled." : "Driver found", view);
        });
        on("POST", "ride/{}/customer-cancel", true, r -> {
            JsonObject ride = ownRide(r, r.arg(1));
            if (List.of("customer_cancelled", "driver_cancelled").contains(s(ride, "status"))) throw new Fail(400, "Ride not found");
            if (List.of("completed", "pending").contains(s(ride, "status"))) throw new Fail(400, "This ride can not be cancelled");
            ride.addProperty("cancel_reason", "Cancelled by customer");
            status(ride, "customer_cancelled", "You cancelled your ride.");
            return ok("Ride cancelled successfully", null);
        });
        on("POST", "ride/{}/payment-type", true, r -> {
            JsonObject ride = ownRide(r, r.arg(1));
            String type = r.b("payment_type");
            if (!List.of("cash", "credit_card").contains(type)) throw new Fail(400, "Invalid payment type");
            if (type.equals("credit_card") && Store.find(store.cards, "customer_id", s(r.user, "id")) == null) throw new Fail(400, "Please add a card first");
            ride.addProperty("payment_type", type);
            return ok("Payment type updated", obj("payment_type", type));
        });
        on("POST", "ride/{}/driver-review", true, r -> {
            JsonObject ride = ownRide(r, r.arg(1));
            if (!"completed".equals(s(ride, "status"))) throw new Fail(400, "You can rate the driver once the ride is completed");
            if ("true".equals(s(ride, "is_driver_rated"))) throw new Fail(400, "You have already rated this ride");
            double rating = d(r.b, "rating");
            if (rating < 1 || rating > 5) throw new Fail(400, "Please give a rating");
            if (!r.b("driver_id").isEmpty() && !r.b("driver_id").equals(s(ride, "driver_id"))) throw new Fail(400, "Driver not found");
            JsonObject dr = driver(Integer.parseInt(s(ride, "driver_id")));
            double count = d(dr, "rating_count");
            dr.addProperty("avg_rating", Math.round((d(dr, "avg_rating") * count + rating) / (count + 1) * 10) / 10.0);
            dr.addProperty("rating_count", count + 1);
            ride.addProperty("driver_rating", String.valueOf(rating));
            ride.addProperty("review", r.b("review"));
            ride.addProperty("is_driver_rated", "true");
            return ok("Thank you for rating your driver", null);
        });
        on("GET", "ride/{}", true, r -> ok(null, store.rideView(ownRide(r, r.arg(1)))));
        on("GET", "customer/me/ride", true, r -> {
            String pre = r.q.getOrDefault("is_pre_booking", ""), statuses = r.q.getOrDefault("status", "");
            List<JsonObject> rows = new ArrayList<>();
            for (int i = store.rides.size() - 1; i >= 0; i--) {
                JsonObject ride = store.rides.get(i);
                if (s(ride, "customer_id").equals(s(r.user, "id")) && (pre.isEmpty() || pre.equals(s(ride, "is_pre_booking")))
                        && (statuses.isEmpty() || List.of(statuses.split(",")).contains(s(ride, "status"))))
                    rows.add(store.rideView(ride));
            }
            return ok(null, paged(r, rows));
        });
        on("GET", "ride/{}/customer/chat", true, r -> {
            List<JsonObject> rows = chats(Integer.parseInt(s(ownRide(r, r.arg(1)), "id")));
            return ok(null, obj("rows", Store.array(rows), "total", rows.size()));
        });
        on("POST", "ride/{}/driver/{}/chat-notification", true, r -> {
            JsonObject ride = ownRide(r, r.arg(1));
            if (s(ride, "driver_id").isEmpty() || !r.arg(2).equals(s(ride, "driver_id"))) throw new Fail(400, "Driver not found");
            require(r, "message");
            return ok("Message sent", chat(ride, "customer", r.b("message")));
        });
        on("GET", "customer/{}/notification-count", true, r -> {
            self(r);
            long unread = store.notifications.stream().filter(n -> s(n, "customer_id").equals(s(r.user, "id")) && "false".equals(s(n, "is_read"))).count();
            return ok(null, obj("total", unread));
        });
        on("GET", "customer/{}/notification", true, r -> {
            self(r);
            List<JsonObject> rows = new ArrayList<>();
            for (int i = store.notifications.size() - 1; i >= 0; i--) {
                JsonObject n = store.notifications.get(i);
                if (!s(n, "customer_id").equals(s(r.user, "id"))) continue;
                JsonObject row = n.deepCopy();
                row.add("ride", obj("booking_date", s(Store.find(store.rides, "id", s(n, "ride_id")), "booking_date")));
                rows.add(row);
                n.addProperty("is_read", "true");
            }
            return ok(null, paged(r, rows));
        });
        on("GET", "customer/{}/address", true, r -> {
            self(r);
            return ok(null, Store.array(Store.filter(store.addresses, a -> s(a, "customer_id").equals(s(r.user, "id")))));
        });
        on("POST", "customer/{}/address", true, r -> {
            self(r);
            require(r, "name", "address");
            double lat = number(r, "latitude", "Please select a valid address"), lng = number(r, "longitude", "Please select a valid address");
            JsonObject a = null;
            if (List.of("home", "work").contains(r.b("name").toLowerCase()))
                for (JsonObject o : store.addresses)
                    if (s(o, "customer_id").equals(s(r.user, "id")) && s(o, "name").equalsIgnoreCase(r.b("name"))) a = o;
            if (a == null) {
                a = obj("customer_id", r.user.get("id"));
                a.addProperty("id", store.nextId());
                store.addresses.add(a);
            }
            a.addProperty("name", r.b("name"));
            a.addProperty("address", r.b("address"));
            a.addProperty("latitude", String.valueOf(lat));
            a.addProperty("longitude", String.valueOf(lng));
            for (String k : new String[]{"country", "country_code", "post_code"}) a.addProperty(k, r.b(k).equals("null") ? "" : r.b(k));
            return ok("Address saved successfully", a);
        });
        on("DELETE", "customer/{}/address/{}", true, r -> {
            self(r);
            JsonObject a = Store.find(store.addresses, "id", r.arg(2));
            if (a == null || !s(a, "customer_id").equals(s(r.user, "id"))) throw new Fail(404, "Address not found");
            store.addresses.remove(a);
            return ok("Address deleted successfully", new JsonObject());
        });
        on("GET", "customer/{}/earning-summary", true, r -> {
            self(r);
            JsonObject e = store.referralEarnings(r.user);
            return ok(null, obj("total_earning_paid", s(e, "earning_paid"), "earning_to_paid", s(e, "earning_balance")));
        });
        on("GET", "customer/{}/referral-earning", true, r -> {
            self(r);
            return ok(null, store.referralEarnings(r.user));
        });
        on("GET", "customer/{}/payout", true, r -> {
            self(r);
            if (r.q.getOrDefault("limit", "").isEmpty()) throw new Fail(400, "limit is not defined");
            String from = r.q.getOrDefault("from_date", ""), to = r.q.getOrDefault("to_date", "");
            List<JsonObject> rows = new ArrayList<>();
            for (int i = store.payouts.size() - 1; i >= 0; i--) {
                JsonObject p = store.payouts.get(i);
                String day = s(p, "created_at").substring(0, 10);
                if (s(p, "customer_id").equals(s(r.user, "id")) && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0))
                    rows.add(p);
            }
            return ok(null, paged(r, rows));
        });
        on("POST", "customer/bank-account", true, r -> {
            if (Store.find(store.banks, "customer_id", s(r.user, "id")) != null) throw new Fail(400, "You already added your bank account");
            require(r, "first_name", "last_name", "line1", "city", "postal_code", "country", "currency", "iban", "day", "month", "year",
                    "bank_code", "branch_code", "nric_number");
            if (!r.b("iban").matches("[0-9A-Za-z]{5,34}")) throw new Fail(400, "Please enter a valid account number");
            try {
                LocalDate.of(Integer.parseInt(r.b("year")), Integer.parseInt(r.b("month")), Integer.parseInt(r.b("day")));
            } catch (RuntimeException e) {
                throw new Fail(400, "Please enter a valid date of birth");
            }
            JsonObject bank = r.b.deepCopy();
            bank.add("customer_id", r.user.get("id"));
            store.banks.add(bank);
            String iban = r.b("iban"), bankName = s(store.settings.getAsJsonObject("banks"), r.b("bank_code"));
            JsonObject account = obj("bank_name", bankName.isEmpty() ? "Bank " + r.b("bank_code") : bankName, "last4", iban.substring(iban.length() - 4),
                    "country", r.b("country"), "currency", r.b("currency"), "routing_number", r.b("routing_number"));
            JsonArray accounts = new JsonArray();
            accounts.add(account);
            r.user.add("api_log", obj("external_accounts", obj("data", accounts)));
            r.user.addProperty("stripe_account_id", "acct_" + store.nextId());
            r.user.addProperty("stripe_account_status", "verified");
            return ok("Bank account added successfully", obj("stripe_account_id", s(r.user, "stripe_account_id"),
                    "stripe_account_status", "verified", "api_log", r.user.get("api_log")));
        });
    }
}
