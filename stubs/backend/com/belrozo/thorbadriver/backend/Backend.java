/*
 * Stand-in for the company's REST server that the app calls under GlobalData.ApiURL: a small
 * working server on 127.0.0.1 (JDK HttpServer, free port) with its state in memory. It answers
 * every endpoint of ApiInterface in the envelope {"message", "error": {"details": [..]} | null,
 * "data"}, sends login codes "by SMS" (recorded here and printed), serves uploaded files back, and
 * offers trips through the Firebase Realtime Database stand-in: Drivers/<id>/curr_trip_id points
 * at the trip and the app's answer is read back from Trips/<id>/status. Seed data: seed.json.
 * Tests start it, point the app at url() (system property api.url) and act as admin or customer
 * through the public methods.
 */
package com.belrozo.thorbadriver.backend;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every HTTP request and every public test method runs under this object's lock, so tests acting
 * as admin or customer and the app's calls change the same in-memory lists without interleaving.
 * handle routes /uploads/ paths to the saved files and /api/ paths through route, which first
 * reads the body into one field object, then answers the open endpoints, and only then requires a
 * Bearer token matching some driver's api_token. A Fail becomes its own HTTP status, unreadable
 * JSON or numbers become 400, and any other runtime error becomes 500. The driver's accept or
 * reject answer, written in Firebase, reaches a trip only when sync runs on it while it is still
 * new.
 */
public class Backend {
    private static final int PER_PAGE = 10;
    private static final Pattern ROUTE = Pattern.compile("(GET|POST|PATCH) v1/(driver/trips|posts|tickets)/(\\d+)(?:/(\\w+))?");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Path files;
    private final JsonObject seed;
    private final Map<String, Double> vouchers = new HashMap<>();
    private final List<Driver> drivers = new ArrayList<>();
    private final List<JsonObject> trips = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> tickets = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sms = new HashMap<>();
    private int seq = 1;

    private static class Driver {
        JsonObject m;
        boolean approved;
        final Set<Integer> readPosts = new HashSet<>();
    }

    /** An error answer: HTTP status and the details shown to the user. */
    private static class Fail extends RuntimeException {
        final int code;
        final String[] details;

        Fail(int code, String... details) {
            super(details[0]);
            this.code = code;
            this.details = details;
        }
    }

    private Backend() throws IOException {
        FirebaseDatabase.reset();
        seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonObject("vouchers").entrySet().forEach(e -> vouchers.put(e.getKey(), e.getValue().getAsDouble()));
        files = Files.createTempDirectory("backend-files");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server with fresh state (and a fresh Firebase tree). */
    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The API base URL, e.g. http://127.0.0.1:PORT/api/; uploaded files are served from the host root. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
        try (var walk = Files.walk(files)) {
            walk.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    // ---- Java side: admin, customers and SMS, for tests ----

    /** The last login code sent by SMS to this mobile number (as the app sends it), or null. */
    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** The last SMS text sent to this mobile number, or null. */
    public synchronized String lastSms(String mobile) {
        return sms.get(mobile);
    }

    /** The admin approves a signed-up driver, who can log in from then on. */
    public synchronized void approveDriver(String mobile) {
        Driver d = byMobile(mobile);
        d.approved = true;
        d.m.addProperty("verified_by_admin", 1);
        d.m.addProperty("confirmed", 1);
    }

    /** Adds an approved, logged-in driver with a car of the first car type; returns the member with its api_token. */
    public synchronized JsonObject addDriver(String name, String mobile) {
        Driver d = newDriver(name, name.toLowerCase(Locale.US).replace(' ', '.') + "@mail.test", mobile, 1, "en");
        JsonObject brand = seed.getAsJsonArray("car_brands").get(0).getAsJsonObject();
        JsonObject car = d.m.getAsJsonObject("car");
        car.addProperty("car_brand_id", brand.get("id").getAsInt());
        car.add("car_brand", brand.deepCopy());
        car.addProperty("plate_number", "TST " + (1000 + d.m.get("id").getAsInt()));
        d.m.addProperty("mobile_verified_at", now());
        d.m.addProperty("api_token", UUID.randomUUID().toString());
        approveDriver(mobile);
        return d.m.deepCopy();
    }

    /** The member as the server holds it now. */
    public synchronized JsonObject member(int driverId) {
        return byId(driverId).m.deepCopy();
    }

    /** One of active, level_low_debt, level_medium_debt, level_max_debt, disabled. */
    public synchronized void setAccountStatus(int driverId, String status) {
        byId(driverId).m.addProperty("account_status", status);
    }

    /**
     * A customer's trip offered to a driver: Trips/<id> {status "new"} and
     * Drivers/<driverId>/curr_trip_id = id in Firebase. paymentMethodId 1 is cash. Returns the trip id.
     */
    public synchronized int offerTrip(int driverId, String pickupAddress, double pickupLat, double pickupLng,
                                      String dropoffAddress, double dropoffLat, double dropoffLng,
                                      int paymentMethodId, String notes, String clientName) {
        Driver d = byId(driverId);
        JsonObject car = d.m.getAsJsonObject("car");
        int id = seq++;
        JsonObject client = new JsonObject();
        client.addProperty("id", seq++);
        client.addProperty("name", clientName);
        JsonObject t = new JsonObject();
        t.addProperty("id", id);
        t.addProperty("driver_id", driverId);
        t.addProperty("client_id", client.get("id").getAsInt());
        t.add("client", client);
        t.add("car_type_id", car.get("car_type_id"));
        t.add("car_type", carType(car.get("car_type_id").getAsInt()).deepCopy());
        t.add("car", car.get("car_brand").deepCopy());
        t.addProperty("pickup_from_address", pickupAddress);
        t.addProperty("origin_latitude", pickupLat);
        t.addProperty("origin_longitude", pickupLng);
        t.addProperty("dropoff_to_address", dropoffAddress);
        t.addProperty("destination_latitude", dropoffLat);
        t.addProperty("destination_longitude", dropoffLng);
        t.addProperty("payment_method_id", paymentMethodId);
        t.add("payment_method", seed.getAsJsonObject("payment_methods").get(String.valueOf(paymentMethodId)));
        t.addProperty("notes", notes);
        t.addProperty("is_collected", false);
        t.addProperty("created_at", now());
        state(t, 1, "new");
        trips.add(t);
        firebase("Trips/" + id, "status", "new");
        firebase("Drivers/" + driverId, "curr_trip_id", id);
        return id;
    }

    /** The customer cancels: the trip's state and Trips/<id>/status become "cancelled". */
    public synchronized void cancelTrip(int tripId) {
        JsonObject t = sync(trip(tripId, null));
        if (status(t) > 6) throw new IllegalStateException("trip " + tripId + " is " + t.get("status").getAsString());
        state(t, 9, "cancelled");
        firebase("Trips/" + tripId, "status", "cancelled");
    }

    /** The trip as the server holds it now (after reading the driver's answer from Firebase). */
    public synchronized JsonObject trip(int tripId) {
        return sync(trip(tripId, null)).deepCopy();
    }

    /**
     * Drives a trip on as its driver's app would: action approve, reject, arrive, pickup,
     * complete {distance_in_km, driver_waiting_client} or collect {amount}.
     */
    public synchronized void driveTrip(int tripId, String action, JsonObject body) {
        tripAction(sync(trip(tripId, null)), action, body);
    }

    /** Publishes a post (notification) to all drivers; returns its id. */
    public synchronized int addPost(String title, String story) {
        JsonObject p = new JsonObject();
        p.addProperty("id", seq++);
        p.addProperty("title", title);
        p.addProperty("story", story);
        p.add("photo", JsonNull.INSTANCE);
        p.addProperty("active", 1);
        p.addProperty("published_at", now());
        p.addProperty("created_at", now());
        posts.add(p);
        return p.get("id").getAsInt();
    }

    /** Opens a help ticket for a driver; returns its id. */
    public synchronized int addTicket(int driverId, String title, String message) {
        JsonObject b = new JsonObject();
        b.addProperty("title", title);
        b.addProperty("message", message);
        return newTicket(byId(driverId), b).get("id").getAsInt();
    }

    /** The support team answers a ticket. */
    public synchronized void adminReply(int ticketId, String comment) {
        JsonObject b = new JsonObject();
        b.addProperty("comment", comment);
        addReply(ticket(ticketId, null), 0, "admin", b);
    }

    // ---- HTTP ----

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int code = 200;
        Object data = null;
        String[] details = null;
        try {
            if (path.startsWith("/uploads/") && ex.getRequestMethod().equals("GET")) {
                Path file = files.resolve(path.substring("/uploads/".length())).normalize();
                if (!file.startsWith(files) || !Files.isRegularFile(file)) throw new Fail(404, "No such file.");
                byte[] bytes = Files.readAllBytes(file);
                String type = Files.probeContentType(file);
                ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                ex.sendResponseHeaders(200, bytes.length);
                ex.getResponseBody().write(bytes);
                ex.close();
                return;
            }
            if (!path.startsWith("/api/")) throw new Fail(404, "Not found.");
            data = route(ex, ex.getRequestMethod() + " " + path.substring("/api/".length()));
        } catch (Fail f) {
            code = f.code;
            details = f.details;
        } catch (JsonParseException | IllegalStateException | NumberFormatException e) {
            code = 400;
            details = new String[]{"Malformed request."};
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            details = new String[]{"Server error."};
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("message", details == null ? "OK" : details[0]);
        JsonObject error = null;
        if (details != null) {
            error = new JsonObject();
            error.add("details", gson.toJsonTree(details));
        }
        envelope.add("error", error == null ? JsonNull.INSTANCE : error);
        envelope.add("data", gson.toJsonTree(data));
        byte[] bytes = gson.toJson(envelope).getBytes(StandardCharsets.UTF_8);
        System.out.println("backend: " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private Object route(HttpExchange ex, String route) throws IOException {
        JsonObject b = body(ex);
        switch (route) {
            case "POST v1/upload":
                required(b, "file");
                return b.get("file").getAsString();
            case "POST v1/driver/signup":
                return signup(ex, b);
            case "POST v1/driver/login":
            case "POST client/assign-mobile-social":
                return login(b);
            case "POST v1/driver/mobile/sendConfimration":
                sendCode(account(b));
                return null;
            case "POST v1/driver/mobile/confirm":
                return confirm(b);
            case "GET cars-types":
                return seed.get("car_types");
            case "GET settings":
                return seed.get("settings");
            case "GET pages/terms-conditions":
                return seed.get("terms");
        }
        Driver d = auth(ex);
        int page = page(ex);
        switch (route) {
            case "GET v1/driver/me":
                return d.m;
            case "PATCH v1/driver/me":
                return updateMe(d, b);
            case "POST v1/driver/avatar/upload":
                required(b, "photo");
                d.m.add("avatar", b.get("photo"));
                return d.m;
            case "POST v1/driver/logout":
                d.m.add("api_token", JsonNull.INSTANCE);
                return null;
            case "GET v1/driver/trips":
                List<JsonObject> mine = new ArrayList<>();
                for (JsonObject t : trips) if (t.get("driver_id").getAsInt() == id(d)) mine.add(0, sync(t));
                return page(mine, page, "v1/driver/trips");
            case "POST v1/driver/balance/shipping/voucher":
                return charge(d, b);
            case "POST v1/driver/invite_friend":
                return invite(d, b);
            case "GET v1/posts":
                List<JsonObject> all = new ArrayList<>();
                for (JsonObject p : posts) all.add(0, post(d, p));
                JsonObject result = page(all, page, "v1/posts");
                result.addProperty("unread_notifications_count", posts.size() - d.readPosts.size());
                return result;
            case "GET v1/tickets":
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject t : tickets) if (t.get("userable_id").getAsInt() == id(d)) own.add(0, t);
                return page(own, page, "v1/tickets");
            case "POST v1/tickets":
                return newTicket(d, b);
        }
        Matcher m = ROUTE.matcher(route);
        if (!m.matches()) throw new Fail(404, "Not found.");
        int id = Integer.parseInt(m.group(3));
        String item = m.group(1) + " " + m.group(2) + (m.group(4) == null ? "" : " " + m.group(4));
        switch (item) {
            case "GET driver/trips":
                return sync(trip(id, d));
            case "PATCH driver/trips approve":
            case "PATCH driver/trips reject":
            case "PATCH driver/trips arrive":
            case "PATCH driver/trips pickup":
            case "PATCH driver/trips complete":
            case "PATCH driver/trips collect":
                return tripAction(sync(trip(id, d)), m.group(4), b);
            case "GET posts":
                for (JsonObject p : posts) {
                    if (p.get("id").getAsInt() == id) {
                        d.readPosts.add(id);
                        return post(d, p);
                    }
                }
                throw new Fail(404, "No such post.");
            case "GET tickets show":
                return ticket(id, d);
            case "POST tickets reply":
                return addReply(ticket(id, d), id(d), "driver", b);
        }
        throw new Fail(404, "Not found.");
    }

    // ---- drivers ----

    private Driver newDriver(String name, String email, String mobile, int carTypeId, String lang) {
        if (byMobile(mobile) != null) throw new Fail(422, "The mobile has already been taken.");
        int id = seq++;
        JsonObject car = new JsonObject();
        car.addProperty("id", id);
        car.addProperty("driver_id", id);
        car.addProperty("car_type_id", carType(carTypeId).get("id").getAsInt());
        car.add("car_brand_id", JsonNull.INSTANCE);
        car.add("plate_number", JsonNull.INSTANCE);
        car.add("car_brand", JsonNull.INSTANCE);
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        m.addProperty("email", email);
        m.addProperty("mobile", mobile);
        m.add("avatar", JsonNull.INSTANCE);
        m.addProperty("account_status", "active");
        m.addProperty("active", 0);
        m.addProperty("credits", 0.0);
        m.addProperty("rating", 5.0);
        m.addProperty("lang", lang);
        m.add("api_token", JsonNull.INSTANCE);
        m.add("fcm_token", JsonNull.INSTANCE);
        m.addProperty("platform", "android");
        m.addProperty("verified_by_admin", 0);
        m.addProperty("confirmed", 0);
        m.add("mobile_verified_at", JsonNull.INSTANCE);
        m.addProperty("created_at", now());
        m.addProperty("updated_at", now());
        m.add("car", car);
        Driver d = new Driver();
        d.m = m;
        drivers.add(d);
        firebase("Drivers/" + id, "curr_trip_id", 0);
        return d;
    }

    private Object signup(HttpExchange ex, JsonObject b) {
        String[] docs = {"captain_identity_photo", "car_registration_doc", "insurance_doc", "front_plate_doc"};
        required(b, "name", "email", "mobile", "car_type_id", docs[0], docs[1], docs[2], docs[3]);
        for (String doc : docs) {
            String path = b.get(doc).getAsString();
            if (!path.startsWith("uploads/") || !Files.isRegularFile(files.resolve(path.substring(8)))) {
                throw new Fail(422, "The " + doc.replace('_', ' ') + " is not an uploaded file.");
            }
        }
        String lang = ex.getRequestHeaders().getFirst("Accept-Language");
        Driver d = newDriver(str(b, "name"), str(b, "email"), str(b, "mobile"), b.get("car_type_id").getAsInt(), lang != null ? lang : "en");
        for (String doc : docs) d.m.add(doc, b.get(doc));
        d.m.add("fcm_token", b.get("fcm_token"));
        return d.m;
    }

    private Object login(JsonObject b) {
        Driver d = account(b);
        if (str(b, "fcm_token") != null) d.m.add("fcm_token", b.get("fcm_token"));
        sendCode(d);
        JsonObject m = d.m.deepCopy();
        m.add("api_token", JsonNull.INSTANCE);
        return m;
    }

    private Object confirm(JsonObject b) {
        Driver d = account(b);
        required(b, "code");
        String mobile = str(b, "mobile");
        if (!str(b, "code").equals(codes.get(mobile))) throw new Fail(422, "The confirmation code is invalid.");
        codes.remove(mobile);
        d.m.addProperty("api_token", UUID.randomUUID().toString());
        d.m.addProperty("mobile_verified_at", now());
        return d.m;
    }

    // The driver a login step names by mobile: known and approved by the admin.
    private Driver account(JsonObject b) {
        required(b, "mobile");
        Driver d = byMobile(str(b, "mobile"));
        if (d == null) throw new Fail(422, "No driver account uses this mobile number.");
        if (!d.approved) throw new Fail(451, "The account is waiting for the administration's approval.");
        return d;
    }

    private void sendCode(Driver d) {
        String mobile = d.m.get("mobile").getAsString();
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        codes.put(mobile, code);
        text(mobile, "Your confirmation code is " + code);
    }

    private void text(String mobile, String message) {
        sms.put(mobile, message);
        System.out.println("SMS to " + mobile + ": " + message);
    }

    private Object updateMe(Driver d, JsonObject b) {
        String active = str(b, "active");
        if (active != null && !active.equals("0") && !active.equals("1")) throw new Fail(422, "The active field must be 1 or 0.");
        String lang = str(b, "lang");
        if (lang != null && !lang.equals("ar") && !lang.equals("en")) throw new Fail(422, "The selected lang is invalid.");
        String mobile = str(b, "mobile");
        Driver other = mobile == null ? null : byMobile(mobile);
        if (other != null && other != d) throw new Fail(422, "The mobile has already been taken.");
        for (String k : new String[]{"name", "email", "mobile", "lang"}) {
            if (b.has(k) && (str(b, k) == null || str(b, k).isEmpty())) throw new Fail(422, "The " + k + " field must not be empty.");
            if (b.has(k)) d.m.add(k, b.get(k));
        }
        if (active != null) d.m.addProperty("active", Integer.parseInt(active));
        d.m.addProperty("updated_at", now());
        return d.m;
    }

    private Object charge(Driver d, JsonObject b) {
        required(b, "voucher_code");
        Double amount = vouchers.remove(str(b, "voucher_code"));
        if (amount == null) throw new Fail(422, "The voucher code is invalid or already used.");
        d.m.addProperty("credits", d.m.get("credits").getAsDouble() + amount);
        return amount;
    }

    private Object invite(Driver d, JsonObject b) {
        required(b, "name", "mobile");
        if (byMobile(str(b, "mobile")) != null) throw new Fail(422, "This mobile number already has an account.");
        text(str(b, "mobile"), "Hello " + str(b, "name") + ", " + d.m.get("name").getAsString() + " invites you to drive with us.");
        return null;
    }

    private Driver auth(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        for (Driver d : drivers) {
            String token = str(d.m, "api_token");
            if (token != null && ("Bearer " + token).equals(header)) return d;
        }
        throw new Fail(401, "Unauthenticated.");
    }

    private Driver byMobile(String mobile) {
        for (Driver d : drivers) if (d.m.get("mobile").getAsString().equals(mobile)) return d;
        return null;
    }

    private Driver byId(int id) {
        for (Driver d : drivers) if (id(d) == id) return d;
        throw new IllegalArgumentException("no driver " + id);
    }

    private static int id(Driver d) {
        return d.m.get("id").getAsInt();
    }

    // ---- trips ----

    private JsonObject carType(int id) {
        for (JsonElement e : seed.getAsJsonArray("car_types")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        throw new Fail(422, "The selected car type is invalid.");
    }

    // A trip by id; with a driver, only one of that driver's trips.
    private JsonObject trip(int id, Driver d) {
        for (JsonObject t : trips) {
            if (t.get("id").getAsInt() == id && (d == null || t.get("driver_id").getAsInt() == id(d))) return t;
        }
        if (d == null) throw new IllegalArgumentException("no trip " + id);
        throw new Fail(404, "No such trip.");
    }

    // A new trip takes the driver's answer to the offer from Firebase: "accepted" or "rejected".
    private JsonObject sync(JsonObject t) {
        if (status(t) == 1) {
            Object answer = FirebaseDatabase.valueAt("Trips/" + t.get("id").getAsInt() + "/status");
            if ("accepted".equals(answer)) state(t, 3, "approved");
            if ("rejected".equals(answer)) state(t, 14, "rejected_by_driver");
        }
        return t;
    }

    private Object tripAction(JsonObject t, String action, JsonObject b) {
        int id = t.get("id").getAsInt();
        String driver = "Drivers/" + t.get("driver_id").getAsInt();
        int[] from = {1, 1, 3, 6, 8, 10};
        int at = Arrays.asList("approve", "reject", "arrive", "pickup", "complete", "collect").indexOf(action);
        boolean collectable = t.get("payment_method_id").getAsInt() == 1 && !t.get("is_collected").getAsBoolean();
        if (status(t) != from[at] || (action.equals("collect") && !collectable)) {
            throw new Fail(422, "The trip is " + t.get("status").getAsString() + ": \"" + action + "\" is not possible now.");
        }
        switch (action) {
            case "approve":
                firebase("Trips/" + id, "status", "accepted");
                return sync(t);
            case "reject":
                firebase("Trips/" + id, "status", "rejected");
                firebase(driver, "curr_trip_id", 0);
                return sync(t);
            case "arrive":
                t.addProperty("arrived_time", now());
                return state(t, 6, "arrived");
            case "pickup":
                t.addProperty("pickedup_at", now());
                return state(t, 8, "pickedup");
            case "complete":
                required(b, "distance_in_km");
                double km = b.get("distance_in_km").getAsDouble();
                double waitSeconds = str(b, "driver_waiting_client") == null ? 0 : b.get("driver_waiting_client").getAsDouble();
                JsonObject type = t.getAsJsonObject("car_type");
                double base = type.get("base_price_immediacy_trip").getAsDouble();
                double distanceCost = round(km * type.get("amount_per_kilo_immediacy_trip").getAsDouble());
                double waitingCost = round(waitSeconds / 60 * type.get("waiting_fees").getAsDouble());
                double total = round(base + distanceCost + waitingCost);
                t.addProperty("distance_in_km", km);
                t.addProperty("distance_in_meters", Math.round(km * 1000));
                t.addProperty("driver_waiting_client", waitSeconds);
                t.addProperty("driver_waiting_client_in_minutes", Math.round(waitSeconds / 60));
                t.addProperty("duration_in_seconds", (System.currentTimeMillis() - time(t.get("pickedup_at").getAsString())) / 1000);
                t.add("route_points", b.get("route_points"));
                t.addProperty("base_price", money(base));
                t.addProperty("cost_of_distance", money(distanceCost));
                t.addProperty("waiting_price", money(waitingCost));
                t.addProperty("total_amount", money(total));
                t.addProperty("amount_for_driver", money(total));
                t.addProperty("dropped_off_at", now());
                state(t, 10, "completed");
                firebase(driver, "curr_trip_id", 0);
                JsonObject price = new JsonObject();
                price.addProperty("cost_of_trip", total);
                return price;
            default: // collect
                required(b, "amount");
                t.addProperty("collected_amount", money(b.get("amount").getAsDouble()));
                t.addProperty("is_collected", true);
                return state(t, 12, "collected");
        }
    }

    private static int status(JsonObject t) {
        return t.get("trip_status_id").getAsInt();
    }

    private static JsonObject state(JsonObject t, int id, String status) {
        t.addProperty("trip_status_id", id);
        t.addProperty("status", status);
        t.addProperty("updated_at", now());
        return t;
    }

    private static void firebase(String path, String key, Object value) {
        Map<String, Object> update = new HashMap<>();
        update.put(key, value);
        FirebaseDatabase.getInstance().getReference(path).updateChildren(update);
    }

    // ---- posts and tickets ----

    private static JsonObject post(Driver d, JsonObject p) {
        JsonObject copy = p.deepCopy();
        copy.addProperty("is_read", d.readPosts.contains(p.get("id").getAsInt()));
        return copy;
    }

    private JsonObject ticket(int id, Driver d) {
        for (JsonObject t : tickets) {
            if (t.get("id").getAsInt() == id && (d == null || t.get("userable_id").getAsInt() == id(d))) return t;
        }
        if (d == null) throw new IllegalArgumentException("no ticket " + id);
        throw new Fail(404, "No such ticket.");
    }

    private JsonObject newTicket(Driver d, JsonObject b) {
        required(b, "title", "message");
        if (str(b, "trip_id") != null && !b.get("trip_id").getAsString().equals("0")) trip(b.get("trip_id").getAsInt(), d);
        JsonObject t = new JsonObject();
        t.addProperty("id", seq++);
        t.add("title", b.get("title"));
        t.add("message", b.get("message"));
        t.add("attachment", b.get("attachment"));
        t.addProperty("section_id", str(b, "section_id") == null ? 0 : b.get("section_id").getAsInt());
        t.addProperty("trip_id", str(b, "trip_id") == null ? 0 : b.get("trip_id").getAsInt());
        t.addProperty("status", "open");
        t.addProperty("userable_id", id(d));
        t.addProperty("userable_type", "driver");
        t.addProperty("created_at", now());
        t.addProperty("updated_at", now());
        t.add("replies", new JsonArray());
        tickets.add(t);
        return t;
    }

    private JsonObject addReply(JsonObject ticket, int userId, String userType, JsonObject b) {
        required(b, "comment");
        JsonObject r = new JsonObject();
        r.addProperty("id", seq++);
        r.add("ticket_id", ticket.get("id"));
        r.add("comment", b.get("comment"));
        r.add("attachment", b.get("attachment"));
        r.addProperty("seen", 0);
        r.addProperty("userable_id", userId);
        r.addProperty("userable_type", userType);
        r.addProperty("created_at", now());
        r.addProperty("updated_at", now());
        ticket.getAsJsonArray("replies").add(r);
        ticket.addProperty("updated_at", now());
        return r;
    }

    // ---- requests ----

    private JsonObject page(List<JsonObject> all, int page, String path) {
        int last = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        int from = Math.min(all.size(), (page - 1) * PER_PAGE);
        int to = Math.min(all.size(), from + PER_PAGE);
        JsonArray items = new JsonArray();
        for (JsonObject o : all.subList(from, to)) items.add(o);
        JsonObject p = new JsonObject();
        p.addProperty("current_page", page);
        p.add("items", items);
        p.addProperty("per_page", PER_PAGE);
        p.addProperty("total", all.size());
        p.addProperty("from", to > from ? from + 1 : null);
        p.addProperty("to", to > from ? to : null);
        p.addProperty("last_page", last);
        p.addProperty("first_page_url", url() + path + "?page=1");
        p.addProperty("last_page_url", url() + path + "?page=" + last);
        p.addProperty("next_page_url", page < last ? url() + path + "?page=" + (page + 1) : null);
        p.addProperty("prev_page_url", page > 1 ? url() + path + "?page=" + (page - 1) : null);
        return p;
    }

    private static int page(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        Matcher m = Pattern.compile("(?:^|&)page=(\\d+)").matcher(query == null ? "" : query);
        return m.find() ? Math.max(1, Integer.parseInt(m.group(1))) : 1;
    }

    // JSON, form or multipart body as one object of fields; uploaded files become their paths.
    private JsonObject body(HttpExchange ex) throws IOException {
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject b = new JsonObject();
        if (type.startsWith("multipart/")) {
            multipart(raw, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), b);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(raw, StandardCharsets.US_ASCII).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) b.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        } else if (raw.length > 0) {
            b = JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        return b;
    }

    private void multipart(byte[] raw, String boundary, JsonObject out) throws IOException {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(raw, delimiter, 0);
        while (at >= 0 && at + delimiter.length + 2 <= raw.length && raw[at + delimiter.length] != '-') {
            int start = at + delimiter.length + 2;
            int next = indexOf(raw, delimiter, start);
            int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) throw new Fail(400, "Malformed multipart body.");
            String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(raw, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(headers);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (name.find()) out.addProperty(name.group(1), filename.find() ? save(filename.group(1), content) : new String(content, StandardCharsets.UTF_8));
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private String save(String filename, byte[] content) throws IOException {
        int dot = filename.lastIndexOf('.');
        String name = UUID.randomUUID() + (dot >= 0 ? filename.substring(dot).replaceAll("[^.\\w]", "") : "");
        Files.write(files.resolve(name), content);
        return "uploads/" + name;
    }

    private static void required(JsonObject b, String... keys) {
        List<String> missing = new ArrayList<>();
        for (String k : keys) {
            String v = str(b, k);
            if (v == null || v.isEmpty()) missing.add("The " + k.replace('_', ' ') + " field is required.");
        }
        if (!missing.isEmpty()) throw new Fail(422, missing.toArray(new String[0]));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static long time(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }
}
