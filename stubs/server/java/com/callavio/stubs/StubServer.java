// Stand-in for the app's REST backend and live-chat server, which these machines lack. One process
// on loopback, all state in memory: REST on the JDK's HttpServer (every path of RestClient, answered
// in the shapes of Models/Response), chat in ChatServer, the catalogue in Catalogue. Reset codes go
// to the mail stand-in: stdout and mailLog(). Billing is a stand-in that never charges; only test
// code (setStatus) makes a user "active" or "expired". Start by hand from /work/main: run main
// (arg "live" starts a broadcast); it prints both URLs.
package com.callavio.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StubServer {

    // Request keys of ForgetPasswordActivity, TrialManager and SubscriptionActivity.
    static final String K_EMAIL = "email", K_CODE = "code", K_PASSWORD = "password";
    static final String K_TRIAL_SECONDS = "trial_time", K_PURCHASE_TOKEN = "purchase_token";
    static final int TRIAL_MINUTES = 30;
    // Where the live stream would be served from; nothing listens there.
    static final String LIVE_HOST = "127.0.0.1", LIVE_PORT = "1935";

    static class User {
        int id, trialUsedSeconds, nextListId = 1;
        String email, username, password, phone = "", phoneCode = "", status = "new";
        boolean isUpdate, isCookies;
        final LocalDate joined = LocalDate.now();
        final List<int[]> myList = new ArrayList<>(); // {list_id, 0 series or 1 episode, id}
        final Map<Integer, JsonObject> progress = new HashMap<>(); // episode id -> resume_details
        final Map<Integer, Integer> lastEpisode = new HashMap<>(); // series id -> last saved episode
        final List<JsonObject> notifications = new ArrayList<>();

        boolean inList(int kind, int id) {
            return find(kind, id) != null;
        }

        int[] find(int kind, int id) {
            for (int[] e : myList) {
                if (e[1] == kind && e[2] == id) {
                    return e;
                }
            }
            return null;
        }
    }

    private static class Req {
        String method, token;
        JsonObject in;
        Map<String, String> query;
        User user;
    }

    private interface Route {
        JsonObject answer(Req r);
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Catalogue cat;
    private final Map<String, Route> open = new HashMap<>(), authed = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(); // by lower-case e-mail
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, String> resetCodes = new HashMap<>(); // code -> e-mail
    private final List<String> mail = new ArrayList<>();
    private final List<Map<String, Object>> chat = new ArrayList<>();
    private int nextUserId = 1, sessionNo;
    private String sessionId;
    private HttpServer http;
    private ChatServer chatServer;
    private int socketPort;

    private StubServer(Catalogue cat) {
        this.cat = cat;
        routes();
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer(new Catalogue(Paths.get("stubs/server/catalogue.json")));
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        s.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        s.http.createContext("/", s::handle);
        s.http.start();
        try (ServerSocket free = new ServerSocket(0, 1, loopback)) {
            s.socketPort = free.getLocalPort();
        }
        s.chatServer = new ChatServer(s, s.socketPort);
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String socketUrl() {
        return "http://127.0.0.1:" + socketPort;
    }

    public void stop() {
        chatServer.stop();
        http.stop(0);
    }

    /** Test control: "active", "expired" or "new". */
    public synchronized void setStatus(String email, String status) {
        users.get(email.toLowerCase()).status = status;
    }

    /** Test control: a broadcast starts; connected chat clients are told. */
    public void startBroadcast() {
        Map<String, Object> state;
        synchronized (this) {
            sessionNo++;
            sessionId = "session-" + sessionNo + "-" + Integer.toHexString(random.nextInt());
            chat.clear();
            state = liveState();
        }
        chatServer.broadcasting(state);
    }

    /** Test control: the broadcast ends; every chat client gets broadcasting-end true. */
    public void endBroadcast() {
        synchronized (this) {
            sessionId = null;
        }
        chatServer.ended();
    }

    /** The lines the mail stand-in has sent. */
    public synchronized List<String> mailLog() {
        return new ArrayList<>(mail);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start();
        if (args.length > 0 && args[0].equals("live")) {
            s.startBroadcast();
        }
        System.out.println("REST backend: " + s.baseUrl());
        System.out.println("live chat:    " + s.socketUrl());
        Thread.currentThread().join();
    }

    // ---- shared with ChatServer ----

    synchronized User userByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    synchronized Map<String, Object> liveState() {
        if (sessionId == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", true);
        m.put("id", sessionNo);
        m.put("session_id", sessionId);
        return m;
    }

    synchronized List<Map<String, Object>> chatLog() {
        return new ArrayList<>(chat);
    }

    synchronized Map<String, Object> addChat(User u, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_name", u.username);
        m.put("time", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(LocalDateTime.now(ZoneOffset.UTC)));
        m.put("message", message);
        chat.add(m);
        return m;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonObject out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r.in = body.trim().isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class);
            r.query = new HashMap<>();
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                String[] kv = pair.split("=", 2);
                r.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            r.token = auth != null && auth.startsWith("Token ") ? auth.substring(6) : null;
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            synchronized (this) {
                r.user = r.token == null ? null : tokens.get(r.token);
                Route route = open.get(path);
                if (route == null && authed.containsKey(path)) {
                    route = r.user == null ? x -> fail("Invalid token: please sign in again.") : authed.get(path);
                }
                out = route == null ? null : route.answer(r);
            }
            if (out == null) {
                code = 404;
                out = fail("Not found: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = fail(e.toString());
        }
        byte[] bytes = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private JsonObject ok(Object data, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("result", true);
        o.addProperty("error", false);
        o.addProperty("message", message);
        o.add("data", gson.toJsonTree(data));
        return o;
    }

    private JsonObject fail(String message) {
        JsonObject o = ok(null, message);
        o.addProperty("result", false);
        o.addProperty("error", true);
        return o;
    }

    private static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject in, String key) {
        String s = str(in, key);
        return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
    }

    private void routes() {
        open.put("api-users/register/", this::register);
        open.put("api-users/login/", this::login);
        open.put("api-users/forgot-password/", this::forgotPassword);
        open.put("api-users/validate-token/", r -> {
            String email = resetCodes.get(str(r.in, K_CODE));
            return email != null && email.equalsIgnoreCase(str(r.in, K_EMAIL).trim())
                    ? ok(null, "Code verified.") : fail("Invalid code.");
        });
        open.put("api-users/reset-password/", r -> {
            if (str(r.in, K_PASSWORD).isEmpty()) {
                return fail("Please enter a new password.");
            }
            String email = resetCodes.remove(str(r.in, K_CODE));
            if (email == null) {
                return fail("Invalid or expired code.");
            }
            users.get(email.toLowerCase()).password = str(r.in, K_PASSWORD);
            return ok(null, "Password changed successfully.");
        });
        open.put("api-core/get-home-data/", this::homeData);

        authed.put("api-core/home-page-data/", r -> {
            JsonArray a = new JsonArray();
            for (Catalogue.Series s : cat.series) {
                JsonObject o = cat.series(s, r.user);
                o.add("seasons", cat.seasons(s, r.user));
                a.add(o);
            }
            return ok(a, "");
        });
        authed.put("api-users/get-user-details/", r -> ok(user(r.user), ""));
        authed.put("api-users/sign-off/", r -> {
            tokens.remove(r.token);
            return ok(null, "Signed out.");
        });
        authed.put("api-users/update-display-name/", r -> {
            String name = str(r.in, "username").trim();
            if (name.isEmpty()) {
                return fail("Please enter a display name.");
            }
            r.user.username = name;
            return ok(name, "Display name changed.");
        });
        authed.put("api-users/update-email/", r -> {
            String email = str(r.in, "email").trim();
            if (email.isEmpty()) {
                return fail("Please enter an e-mail.");
            }
            User other = users.get(email.toLowerCase());
            if (other != null && other != r.user) {
                return fail("A user with this e-mail already exists.");
            }
            users.remove(r.user.email.toLowerCase());
            r.user.email = email;
            users.put(email.toLowerCase(), r.user);
            return ok(email, "E-mail changed.");
        });
        authed.put("api-users/update-password/", r -> {
            if (str(r.in, "password").isEmpty()) {
                return fail("Please enter a password.");
            }
            r.user.password = str(r.in, "password");
            return ok(null, "Password changed.");
        });
        authed.put("api-users/update-phone-number/", r -> {
            r.user.phoneCode = str(r.in, "code");
            String number = str(r.in, "phone_number").trim();
            r.user.phone = r.user.phoneCode.isEmpty() || number.isEmpty() ? number : "+" + r.user.phoneCode + " " + number;
            JsonObject p = new JsonObject();
            p.addProperty("phone_number", r.user.phone);
            p.addProperty("number", number);
            p.addProperty("code", r.user.phoneCode);
            return ok(p, "Phone number changed.");
        });
        authed.put("api-users/user-card-details/", r -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", r.user.id);
            c.addProperty("first_name", "");
            c.addProperty("last_name", "");
            c.addProperty("mobile_check", true);
            c.addProperty("is_sync", false);
            c.addProperty("is_admin", false);
            c.addProperty("sub_type", "google pay");
            c.addProperty("next_payment", nextPayment(r.user));
            return ok(c, "");
        });
        authed.put("api-users/check-subscription/", r -> ok(subscription(r.user), ""));
        authed.put("api-users/update-trial-time/", r -> {
            r.user.trialUsedSeconds += (int) Math.max(0, num(r.in, K_TRIAL_SECONDS));
            return ok(user(r.user), "");
        });
        authed.put("api-users/process-token-mobile/", r -> {
            System.out.println("[billing] purchase token '" + str(r.in, K_PURCHASE_TOKEN) + "' of " + r.user.email
                    + " not charged: this billing stand-in never takes payment");
            JsonObject o = ok(subscription(r.user), "Payment was not completed.");
            o.addProperty("result", false);
            return o;
        });
        authed.put("api-video/get-series-details/", r -> {
            Catalogue.Series s = cat.bySlug.get(str(r.in, "slug"));
            return s == null ? fail("Series not found.") : ok(cat.detail(s, r.user), "");
        });
        authed.put("api-video/get-series-episodes/", r -> {
            Catalogue.Series s = cat.bySlug.get(str(r.in, "slug"));
            return s == null ? fail("Series not found.") : ok(cat.seasons(s, r.user), "");
        });
        authed.put("api-video/get-category/", r -> ok(cat.categories(r.user), ""));
        authed.put("api-video/save-current-time/", r -> {
            Catalogue.Ep e = cat.episodes.get((int) num(r.in, "episode_id"));
            if (e == null) {
                return fail("Episode not found.");
            }
            JsonObject p = new JsonObject();
            p.addProperty("episode_id", e.id);
            p.addProperty("series_id", e.series.id);
            p.addProperty("time", String.valueOf(num(r.in, "current_time")));
            p.addProperty("is_watched", Boolean.parseBoolean(str(r.in, "is_watched")));
            r.user.progress.put(e.id, p);
            r.user.lastEpisode.put(e.series.id, e.id);
            return ok(p, "Saved.");
        });
        authed.put("api-users/my-list/", r -> r.method.equals("GET") ? myList(r.user) : addToList(r));
        authed.put("api-users/delete-my-list-data/", r -> {
            long episode = num(r.in, "episode_id");
            int[] entry = r.user.find(episode != 0 ? 1 : 0, (int) (episode != 0 ? episode : num(r.in, "series_id")));
            if (entry == null) {
                return fail("This item is not in your list.");
            }
            r.user.myList.remove(entry);
            return ok(null, "Removed from My List.");
        });
        authed.put("api-users/search/", r -> ok(cat.search(str(r.in, "search_text"), r.user), ""));
        authed.put("api-users/notification/", r -> ok(r.user.notifications, ""));
        authed.put("api-users/notification-delete/", r -> {
            long id = num(r.in, "notification_id");
            return r.user.notifications.removeIf(n -> n.get("list_id").getAsLong() == id)
                    ? ok(null, "Notification removed.") : fail("Notification not found.");
        });
        authed.put("api-users/check-live-stream-available/", r -> {
            Map<String, Object> state = liveState();
            return ok(state, state == null ? "No live broadcast now." : "Live now.");
        });
        authed.put("api-video/get-live-server-details/", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("title", "Premiere Live");
            o.addProperty("host_ip", LIVE_HOST + ":" + LIVE_PORT);
            o.addProperty("host_server_port", LIVE_PORT);
            o.addProperty("application_name", "live");
            o.addProperty("stream_name", "premiere");
            o.addProperty("license", "");
            o.addProperty("description", "The Premiere Live broadcast.");
            return ok(o, "");
        });
    }

    private JsonObject register(Req r) {
        String email = str(r.in, "email").trim(), password = str(r.in, "password");
        if (email.isEmpty() || password.isEmpty()) {
            return fail("E-mail and password are required.");
        }
        if (users.containsKey(email.toLowerCase())) {
            return fail("A user with this e-mail already exists.");
        }
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.username = str(r.in, "username");
        u.password = password;
        u.isUpdate = Boolean.parseBoolean(str(r.in, "is_update"));
        u.isCookies = Boolean.parseBoolean(str(r.in, "is_cookies"));
        u.notifications.addAll(cat.notifications(u));
        users.put(email.toLowerCase(), u);
        return ok(newToken(u), "Signed up successfully.");
    }

    private JsonObject login(Req r) {
        String name = str(r.in, "email_or_username").trim();
        for (User u : users.values()) {
            if ((u.email.equalsIgnoreCase(name) || u.username.equals(name)) && u.password.equals(str(r.in, "password"))) {
                return ok(newToken(u), "Signed in successfully.");
            }
        }
        return fail("Invalid credentials: wrong e-mail/username or password.");
    }

    private JsonObject forgotPassword(Req r) {
        User u = users.get(str(r.in, K_EMAIL).trim().toLowerCase());
        if (u == null) {
            return fail("No account uses this e-mail.");
        }
        resetCodes.values().remove(u.email);
        String code = String.format("%06d", random.nextInt(1000000));
        resetCodes.put(code, u.email);
        String line = "mail to " + u.email + ": your reset code is " + code;
        mail.add(line);
        System.out.println("[mail] " + line);
        return ok(null, "A reset code was sent to your e-mail.");
    }

    private JsonObject homeData(Req r) {
        int page = Math.max(1, parseInt(r.query.get("page"), 1));
        int size = Math.max(1, parseInt(r.query.get("page_size"), 10));
        int from = (page - 1) * size, n = cat.series.size();
        JsonArray results = new JsonArray();
        for (int i = from; i < Math.min(n, from + size); i++) {
            JsonObject o = cat.series(cat.series.get(i), r.user);
            o.add("seasons", cat.seasons(cat.series.get(i), r.user));
            results.add(o);
        }
        String url = baseUrl() + "api-core/get-home-data/?page_size=" + size + "&page=";
        JsonObject o = new JsonObject();
        o.addProperty("count", n);
        o.addProperty("next", from + size < n ? url + (page + 1) : null);
        o.addProperty("previous", page > 1 ? url + (page - 1) : null);
        o.add("results", results);
        return o;
    }

    private static int parseInt(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private JsonObject myList(User u) {
        JsonArray a = new JsonArray();
        for (int[] e : u.myList) {
            JsonObject o = e[1] == 0 ? cat.series(cat.byId.get(e[2]), u) : cat.episode(cat.episodes.get(e[2]), u);
            o.addProperty("list_id", e[0]);
            a.add(o);
        }
        return ok(a, "");
    }

    private JsonObject addToList(Req r) {
        long episode = num(r.in, "episode_id"), series = num(r.in, "series_id");
        int kind = episode != 0 ? 1 : 0, id = (int) (episode != 0 ? episode : series);
        if (kind == 1 ? !cat.episodes.containsKey(id) : !cat.byId.containsKey(id)) {
            return fail("No such " + (kind == 1 ? "episode." : "series."));
        }
        if (!r.user.inList(kind, id)) {
            r.user.myList.add(new int[] {r.user.nextListId++, kind, id});
        }
        return ok(null, "Added to My List.");
    }

    private String newToken(User u) {
        byte[] b = new byte[20];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) {
            t.append(String.format("%02x", x));
        }
        tokens.put(t.toString(), u);
        return t.toString();
    }

    private JsonObject user(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("first_name", "");
        o.addProperty("last_name", "");
        o.addProperty("email", u.email);
        o.addProperty("username", u.username);
        o.addProperty("phone_number", u.phone);
        o.addProperty("trial_allocated", TRIAL_MINUTES);
        o.addProperty("trial_used", u.trialUsedSeconds / 60);
        o.addProperty("trial_remaining", Math.max(0, TRIAL_MINUTES * 60 - u.trialUsedSeconds) / 60);
        o.addProperty("is_superuser", false);
        o.addProperty("is_cookies", u.isCookies);
        o.addProperty("is_update", u.isUpdate);
        return o;
    }

    private JsonObject subscription(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("status", u.status);
        o.addProperty("time", nextPayment(u));
        return o;
    }

    private static String nextPayment(User u) {
        return u.joined.plusMonths(1).format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US));
    }
}
