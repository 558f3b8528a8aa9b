// Stand-in for the two servers the app talks to, on loopback: the Dribbble API v1 under /v1/ (with
// its OAuth pages /oauth/authorize and /oauth/token and the images under /images/) and the velbeto
// backend under /api/. Every answer comes from in-memory state loaded from /standin/seed.json.
// HTTP is spoken by hand: com.sun.net.httpserver rewrites header names (X-ratelimit-reset), and the
// app matches "X-RateLimit-Reset" exactly.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class StandInServer {
    private static final Gson GSON = new Gson();
    private static final int DRIBBBLE_PER_PAGE = 12;
    private static final long MINUTE = 60 * 1000L, DAY = 24 * 60 * MINUTE;
    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String HTTP_DATE = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    private static final String REASONS = "200 OK|201 Created|204 No Content|302 Found|304 Not Modified|"
            + "400 Bad Request|401 Unauthorized|404 Not Found|429 Too Many Requests|500 Server Error";
    // Backend "success" codes as VelbetoBackendConstants names them; 23 is this server's own.
    private static final int AUTH_IS_EMPTY = 10, STATE_NOT_FOUND = 11, YOU_ARE_OWNER = 20, ID_NOT_SET = 21,
            NOT_ENOUGH_COINS = 23, FOLLOW_SELF = 30, FOLLOW_ID_NOT_SET = 31, UNAUTHORIZED = 401;

    private final ServerSocket mSocket;
    private final String mBase;
    private final ExecutorService mPool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "StandInServer");
        t.setDaemon(true);
        return t;
    });

    // Dribbble state
    private final Map<Long, JsonObject> mUsers = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mShots = new LinkedHashMap<>();
    private final Map<Long, JsonObject> mBuckets = new LinkedHashMap<>();
    private final List<Rel> mLikes = new ArrayList<>();
    private final List<Rel> mFollows = new ArrayList<>();
    private final Map<String, JsonObject> mCodes = new HashMap<>();
    private final Map<String, Long> mTokens = new HashMap<>();
    private long mSignInUser;
    private long mNextId = 100000;
    private int mMinuteBudget = Integer.getInteger("standin.budget.minute", 600);
    private int mDayBudget = Integer.getInteger("standin.budget.day", 100000);
    private long mMinuteStart, mDayStart;
    private int mMinuteUsed, mDayUsed;

    // Backend state
    private final Set<String> mChecksums = new HashSet<>();
    private final Map<String, Long> mSessions = new HashMap<>();
    private final Map<Long, Profile> mProfiles = new LinkedHashMap<>();
    private final List<JsonObject> mClientEvents = new ArrayList<>();
    private JsonObject mBackendConf;
    private boolean mBackendDown;

    /** A like (a = user, b = shot) or a follow (a = follower, b = followee). */
    private static class Rel {
        final long id, a, b, at;

        Rel(long id, long a, long b, long at) {
            this.id = id;
            this.a = a;
            this.b = b;
            this.at = at;
        }
    }

    private static class Profile {
        int coins;
        boolean promote, followUsSpecial;
        JsonObject user;
        final Set<Long> likeAwards = new HashSet<>(), followAwards = new HashSet<>();
        final List<Long> synced = new ArrayList<>();
    }

    private static class Req {
        String method, path, body;
        Map<String, String> query;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        int intParam(String name, int fallback) {
            String v = query.get(name);
            return v == null ? fallback : Integer.parseInt(v);
        }

        JsonObject json() {
            return body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        }

        /** Query parameters, then those of a form or JSON body. */
        Map<String, String> params() {
            Map<String, String> all = new HashMap<>(query);
            for (Map.Entry<String, JsonElement> e : json().entrySet()) {
                if (e.getValue().isJsonPrimitive()) all.put(e.getKey(), e.getValue().getAsString());
            }
            if (!body.trim().startsWith("{")) all.putAll(form(body));
            return all;
        }
    }

    private static class Resp {
        final int code;
        final byte[] body;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int code, byte[] body, String type) {
            this.code = code;
            this.body = body;
            this.type = type;
        }
    }

    private StandInServer(int port) throws IOException {
        mSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        mBase = "http://127.0.0.1:" + mSocket.getLocalPort();
        long now = System.currentTimeMillis();
        mDayStart = now - now % DAY;
        loadSeed();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.mPool.execute(server::acceptLoop);
        return server;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Dribbble API: " + server.dribbbleUrl() + "  backend: " + server.backendUrl());
        Thread.currentThread().join();
    }

    /** Stops and returns once the port is free again (a thread in accept() holds it until it leaves). */
    public void stop() {
        try {
            mSocket.close();
        } catch (IOException ignored) {
        }
        mPool.shutdownNow();
        try {
            mPool.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int getPort() {
        return mSocket.getLocalPort();
    }

    /** http://127.0.0.1:port; OAuth is at url() + "/oauth/authorize" and "/oauth/token". */
    public String url() {
        return mBase;
    }

    public String dribbbleUrl() {
        return mBase + "/v1/";
    }

    public String backendUrl() {
        return mBase + "/api/";
    }

    public synchronized long getSignInUserId() {
        return mSignInUser;
    }

    /** Dribbble requests allowed per minute and per (UTC) day; starts a fresh window. */
    public synchronized void setBudget(int perMinute, int perDay) {
        mMinuteBudget = perMinute;
        mDayBudget = perDay;
        mMinuteStart = 0;
        mMinuteUsed = 0;
        mDayUsed = 0;
    }

    /** While down, the backend answers every call with a server error. */
    public synchronized void setBackendDown(boolean down) {
        mBackendDown = down;
    }

    /** The bodies of the client_events received so far, oldest first. */
    public synchronized List<JsonObject> getClientEvents() {
        return new ArrayList<>(mClientEvents);
    }

    /** Posts a new shot by the user now, with the images of the user's latest shot. */
    public synchronized long postShot(long userId, String title) {
        List<JsonObject> own = shotsOf(userId);
        JsonObject shot = (own.isEmpty() ? mShots.values().iterator().next() : own.get(0)).deepCopy();
        long id = mNextId++;
        String now = format(ISO, System.currentTimeMillis());
        for (Map.Entry<String, JsonElement> e : obj("id", id, "user_id", userId, "title", title, "created_at", now,
                "updated_at", now, "html_url", mBase + "/shots/" + id, "lists", new JsonArray()).entrySet()) {
            shot.add(e.getKey(), e.getValue());
        }
        shot.remove("promoted");
        mShots.put(id, shot);
        return id;
    }

    /** Deletes a shot, as its author may; the likes of it are then listed without it. */
    public synchronized void deleteShot(long shotId) {
        mShots.remove(shotId);
    }

    // ---- seed

    private void loadSeed() throws IOException {
        JsonObject seed;
        try (Reader in = new InputStreamReader(
                StandInServer.class.getResourceAsStream("/standin/seed.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(in, JsonObject.class);
        }
        mSignInUser = seed.get("sign_in_user").getAsLong();
        mBackendConf = seed.getAsJsonObject("backend");
        for (JsonElement e : seed.getAsJsonArray("users")) addUser(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("shots")) {
            JsonObject shot = e.getAsJsonObject();
            for (String size : new String[]{"hidpi", "normal", "teaser"}) absolute(shot.getAsJsonObject("images"), size);
            shot.addProperty("html_url", mBase + "/shots/" + shot.get("id").getAsLong());
            mShots.put(shot.get("id").getAsLong(), shot);
        }
        long at = parse(ISO, "2016-06-01T00:00:00Z");
        for (JsonElement e : seed.getAsJsonArray("likes")) {
            JsonArray pair = e.getAsJsonArray();
            mLikes.add(new Rel(mNextId++, pair.get(0).getAsLong(), pair.get(1).getAsLong(), at += MINUTE));
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray pair = e.getAsJsonArray();
            mFollows.add(new Rel(mNextId++, pair.get(0).getAsLong(), pair.get(1).getAsLong(), at += MINUTE));
        }
        // Fans follow one user (who follows some back) and like a few shots.
        JsonObject fans = seed.getAsJsonObject("fans");
        long idol = fans.get("follow").getAsLong();
        List<Long> shotIds = new ArrayList<>(mShots.keySet());
        for (int i = 1; i <= fans.get("count").getAsInt(); i++) {
            long id = fans.get("first_id").getAsLong() + i - 1;
            JsonObject fan = fans.getAsJsonObject("template").deepCopy();
            fan.addProperty("id", id);
            fan.addProperty("name", "Fan " + i);
            fan.addProperty("username", "fan" + i);
            addUser(fan);
            mFollows.add(new Rel(mNextId++, id, idol, at += MINUTE));
            if (i <= fans.get("followed_back").getAsInt()) mFollows.add(new Rel(mNextId++, idol, id, at += MINUTE));
            for (int k = 0; k < shotIds.size(); k++) {
                if ((i + k * k) % 4 == 0) mLikes.add(new Rel(mNextId++, id, shotIds.get(k), at += MINUTE));
            }
        }
        for (JsonElement e : seed.getAsJsonArray("buckets")) {
            mBuckets.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        }
    }

    private void addUser(JsonObject user) {
        absolute(user, "avatar_url");
        user.addProperty("html_url", mBase + "/" + user.get("username").getAsString());
        mUsers.put(user.get("id").getAsLong(), user);
    }

    private void absolute(JsonObject o, String key) {
        if (o.has(key) && !o.get(key).isJsonNull()) o.addProperty(key, mBase + o.get(key).getAsString());
    }

    // ---- HTTP

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                final Socket socket = mSocket.accept();
                mPool.execute(() -> serve(socket));
            } catch (Exception e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        // Each connection carries one request and is closed after the answer, which goes out with
        // Connection: close, whereas an HTTP/1.1 server keeps connections open by default.
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] line = readLine(in).split(" ");
            // A request line with no target is dropped without any answer, where an HTTP server
            // would normally answer 400 Bad Request.
            if (line.length < 2) return;
            Req req = new Req();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            // Only a body announced by Content-Length is read, so a chunked request body, which
            // HTTP/1.1 servers must accept, is not decoded and is treated as empty.
            byte[] body = new byte[Integer.parseInt(req.headers.getOrDefault("Content-Length", "0"))];
            new DataInputStream(in).readFully(body);
            int q = line[1].indexOf('?');
            req.method = line[0];
            req.path = q < 0 ? line[1] : line[1].substring(0, q);
            req.query = form(q < 0 ? "" : line[1].substring(q + 1));
            req.body = new String(body, StandardCharsets.UTF_8);
            Resp resp;
            try {
                resp = route(req);
            } catch (RuntimeException e) {
                resp = message(500, e.toString());
            }
            write(s.getOutputStream(), resp);
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static void write(OutputStream out, Resp resp) throws IOException {
        int at = REASONS.indexOf(String.valueOf(resp.code));
        StringBuilder head = new StringBuilder("HTTP/1.1 ")
                .append(at < 0 ? resp.code + " Error" : REASONS.substring(at).split("\\|")[0]).append("\r\n")
                .append("Date: ").append(format(HTTP_DATE, System.currentTimeMillis())).append("\r\n");
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
        }
        boolean noBody = resp.code == 204 || resp.code == 304;
        if (!noBody) {
            if (resp.type != null) head.append("Content-Type: ").append(resp.type).append("\r\n");
            head.append("Content-Length: ").append(resp.body.length).append("\r\n");
        }
        out.write(head.append("Connection: close\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!noBody) out.write(resp.body);
        out.flush();
    }

    private synchronized Resp route(Req r) throws IOException {
        if (r.path.startsWith("/v1/")) return dribbble(r);
        if (r.path.startsWith("/oauth/")) return oauth(r);
        if (r.path.startsWith("/api/")) return mBackendDown ? message(500, "Server error.") : backend(r);
        if (r.path.startsWith("/images/")) return image(r.path.substring("/images/".length()));
        return notFound();
    }

    private Resp image(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/images/" + name);
        if (in == null) return notFound();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        in.close();
        return new Resp(200, bytes.toByteArray(), name.endsWith(".gif") ? "image/gif" : "image/png");
    }

    // ---- OAuth

    private Resp oauth(Req r) {
        if (r.path.equals("/oauth/authorize")) {
            // No login page: the seed's sign-in user grants access at once.
            String redirect = r.query.get("redirect_uri"), state = r.query.get("state");
            // Neither client_id nor redirect_uri is checked against a registered application, as
            // an OAuth 2.0 server does, and any redirect_uri given is followed as it stands.
            if (redirect == null) return message(400, "redirect_uri is missing.");
            String code = newToken();
            mCodes.put(code, obj("user", mSignInUser, "scope", r.query.getOrDefault("scope", "public")));
            Resp resp = empty(302);
            resp.headers.put("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + url(code, false)
                    + (state == null ? "" : "&state=" + url(state, false)));
            return resp;
        }
        if (r.path.equals("/oauth/token") && r.method.equals("POST")) {
            // Only the code is checked, so the client_id and client_secret that an OAuth 2.0 token
            // request authenticates with are ignored, and a code never expires but works only once
            // because it is removed here.
            JsonObject grant = mCodes.remove(r.params().get("code"));
            if (grant == null) {
                return json(401, obj("error", "bad_verification_code",
                        "error_description", "The code passed is incorrect or expired."));
            }
            String token = newToken();
            mTokens.put(token, grant.get("user").getAsLong());
            return json(200, obj("access_token", token, "token_type", "bearer", "scope", grant.get("scope")));
        }
        return notFound();
    }

    // ---- Dribbble API v1

    private Resp dribbble(Req r) {
        long now = System.currentTimeMillis();
        if (now - mMinuteStart >= MINUTE) {
            mMinuteStart = now;
            mMinuteUsed = 0;
        }
        if (now - mDayStart >= DAY) {
            mDayStart = now - now % DAY;
            mDayUsed = 0;
        }
        boolean dayOut = mDayUsed >= mDayBudget, out = dayOut || mMinuteUsed >= mMinuteBudget;
        Resp resp;
        if (out) {
            resp = message(429, "API rate limit exceeded.");
        } else {
            mMinuteUsed++;
            mDayUsed++;
            String auth = r.headers.getOrDefault("Authorization", "");
            // A header holding the bare token without the Bearer scheme is accepted too, whereas
            // the bearer token scheme requires the Bearer prefix.
            Long me = mTokens.get(auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth);
            List<String> p = new ArrayList<>();
            for (String s : r.path.substring(4).split("/")) if (!s.isEmpty()) p.add(s);
            resp = p.isEmpty() ? notFound() : dribbbleCall(r, p, me);
        }
        resp.headers.put("X-RateLimit-Remaining", String.valueOf(dayOut ? 0 : Math.max(0, mMinuteBudget - mMinuteUsed)));
        resp.headers.put("X-RateLimit-Reset", String.valueOf((dayOut ? mDayStart + DAY : mMinuteStart + MINUTE) / 1000));
        return resp;
    }

    private Resp dribbbleCall(Req r, List<String> p, Long me) {
        int page = r.intParam("page", 1), per = r.intParam("per_page", DRIBBBLE_PER_PAGE);
        String m = r.method, what = p.size() > 2 ? p.get(2) : "";
        boolean mine = p.get(0).equals("user") || p.get(0).equals("buckets") || what.equals("like") || what.equals("follow");
        if (mine && me == null) return message(401, "Bad credentials.");
        if (p.get(0).equals("shots")) {
            if (p.size() == 1) {
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject shot : mShots.values()) {
                    if (!r.query.containsKey("list") || inList(shot, r.query.get("list"))) found.add(shot);
                }
                found.sort(order(r.query.get("sort")));
                return json(200, pageOf(found, page, per, this::shotJson));
            }
            JsonObject shot = mShots.get(id(p.get(1)));
            if (shot == null) return notFound();
            long shotId = shot.get("id").getAsLong();
            if (what.equals("likes")) {
                return json(200, pageOf(rels(mLikes, -1, shotId), page, per, l -> relJson(l, "user", userJson(l.a))));
            }
            if (!what.equals("like")) return notFound();
            Rel like = find(mLikes, me, shotId);
            if (m.equals("POST") && like == null) mLikes.add(like = new Rel(mNextId++, me, shotId, System.currentTimeMillis()));
            return like == null ? notFound() : json(m.equals("POST") ? 201 : 200, relJson(like, null, null));
        }
        if (p.get(0).equals("user")) {
            if (p.size() == 1) return json(200, userJson(me));
            if (p.get(1).equals("buckets")) {
                List<JsonObject> own = new ArrayList<>();
                for (JsonObject b : mBuckets.values()) if (b.get("user_id").getAsLong() == me) own.add(b);
                return json(200, pageOf(own, page, per, StandInServer::bucketJson));
            }
            if (!p.get(1).equals("following")) return notFound();
            if (p.size() == 2) {
                return json(200, pageOf(rels(mFollows, me, -1), page, per, f -> relJson(f, "followee", userJson(f.b))));
            }
            if (what.equals("shots")) return feed(r, me, page, per);
            return find(mFollows, me, id(what)) != null ? empty(204) : notFound();
        }
        if (p.get(0).equals("users") && p.size() > 1 && mUsers.containsKey(id(p.get(1)))) {
            long userId = id(p.get(1));
            switch (what) {
                case "":
                    return json(200, userJson(userId));
                case "shots":
                    return json(200, pageOf(shotsOf(userId), page, per, this::shotJson));
                case "likes":
                    return json(200, pageOf(rels(mLikes, userId, -1), page, per, l -> relJson(l, "shot", mShots.containsKey(l.b) ? shotJson(mShots.get(l.b)) : null)));
                case "followers":
                    return json(200, pageOf(rels(mFollows, -1, userId), page, per, f -> relJson(f, "follower", userJson(f.a))));
                case "following":
                    return json(200, pageOf(rels(mFollows, userId, -1), page, per, f -> relJson(f, "followee", userJson(f.b))));
                case "follow":
                    Rel follow = find(mFollows, me, userId);
                    if (m.equals("PUT") && follow == null) mFollows.add(new Rel(mNextId++, me, userId, System.currentTimeMillis()));
                    if (m.equals("DELETE")) mFollows.remove(follow);
                    return empty(204);
            }
        }
        if (p.get(0).equals("buckets") && p.size() == 1 && m.equals("POST")) {
            Map<String, String> params = r.params();
            long id = mNextId++;
            String now = format(ISO, System.currentTimeMillis());
            JsonObject bucket = obj("id", id, "user_id", me, "name", params.get("name"), "description",
                    params.get("description"), "shots", new JsonArray(), "created_at", now, "updated_at", now);
            mBuckets.put(id, bucket);
            return json(201, bucketJson(bucket));
        }
        JsonObject bucket = p.get(0).equals("buckets") && what.equals("shots") && m.equals("PUT") ? mBuckets.get(id(p.get(1))) : null;
        if (bucket == null || bucket.get("user_id").getAsLong() != me) return notFound();
        JsonArray shots = bucket.getAsJsonArray("shots");
        JsonPrimitive shotId = new JsonPrimitive(id(r.params().get("shot_id")));
        if (!shots.contains(shotId) && mShots.containsKey(shotId.getAsLong())) shots.add(shotId);
        bucket.addProperty("updated_at", format(ISO, System.currentTimeMillis()));
        return empty(204);
    }

    /** Shots of the users the user follows, newest first; 304 when none is newer than If-Modified-Since. */
    private Resp feed(Req r, long me, int page, int per) {
        List<JsonObject> shots = new ArrayList<>();
        for (JsonObject shot : mShots.values()) {
            if (find(mFollows, me, shot.get("user_id").getAsLong()) != null) shots.add(shot);
        }
        shots.sort(order("recent"));
        long newest = shots.isEmpty() ? 0 : parse(ISO, shots.get(0).get("created_at").getAsString());
        String since = r.headers.get("If-Modified-Since");
        // HTTP servers must also accept the RFC 850 and asctime date forms, but here those parse
        // to 0, so they give 304 only when no followed user has a shot and newest is therefore 0.
        if (since != null && newest <= parse("EEE, d MMM yyyy HH:mm:ss Z", since)) return empty(304);
        return json(200, pageOf(shots, page, per, this::shotJson));
    }

    private static boolean inList(JsonObject shot, String list) {
        if (list.equals("animated")) return shot.get("animated").getAsBoolean();
        return shot.getAsJsonArray("lists").contains(new JsonPrimitive(list));
    }

    /** recent: newest first; otherwise popular: most liked, then most viewed. */
    private Comparator<JsonObject> order(String sort) {
        if ("recent".equals(sort)) {
            return (a, b) -> b.get("created_at").getAsString().compareTo(a.get("created_at").getAsString());
        }
        Comparator<JsonObject> likes = Comparator.comparingInt(s -> rels(mLikes, -1, s.get("id").getAsLong()).size());
        return likes.thenComparingInt(s -> s.get("views_count").getAsInt()).reversed();
    }

    private List<JsonObject> shotsOf(long userId) {
        List<JsonObject> shots = new ArrayList<>();
        for (JsonObject shot : mShots.values()) if (shot.get("user_id").getAsLong() == userId) shots.add(shot);
        shots.sort(order("recent"));
        return shots;
    }

    private JsonObject shotJson(JsonObject stored) {
        JsonObject shot = stored.deepCopy();
        long owner = shot.remove("user_id").getAsLong();
        shot.remove("lists");
        shot.remove("promoted");
        shot.addProperty("likes_count", rels(mLikes, -1, shot.get("id").getAsLong()).size());
        shot.add("user", userJson(owner));
        return shot;
    }

    private JsonObject userJson(long id) {
        JsonObject user = mUsers.get(id).deepCopy();
        user.addProperty("followers_count", rels(mFollows, -1, id).size());
        user.addProperty("followings_count", rels(mFollows, id, -1).size());
        user.addProperty("likes_count", rels(mLikes, id, -1).size());
        user.addProperty("shots_count", shotsOf(id).size());
        user.addProperty("teams_url", mBase + "/v1/users/" + id + "/teams");
        return user;
    }

    private static JsonObject bucketJson(JsonObject stored) {
        JsonObject bucket = stored.deepCopy();
        bucket.remove("user_id");
        bucket.addProperty("shots_count", bucket.remove("shots").getAsJsonArray().size());
        return bucket;
    }

    private static JsonObject relJson(Rel rel, String key, JsonObject other) {
        JsonObject o = obj("id", rel.id, "created_at", format(ISO, rel.at));
        if (key != null) o.add(key, other);
        return o;
    }

    /** Relations matching a and b (-1 matches any), newest first. */
    private static List<Rel> rels(List<Rel> all, long a, long b) {
        List<Rel> found = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            Rel rel = all.get(i);
            if ((a == -1 || rel.a == a) && (b == -1 || rel.b == b)) found.add(rel);
        }
        return found;
    }

    private static Rel find(List<Rel> all, long a, long b) {
        List<Rel> found = rels(all, a, b);
        return found.isEmpty() ? null : found.get(0);
    }

    private static <T> JsonArray pageOf(List<T> items, int page, int per, Function<T, JsonObject> toJson) {
        JsonArray array = new JsonArray();
        int from = (Math.max(page, 1) - 1) * per;
        for (int i = from; i < items.size() && i < from + per; i++) array.add(toJson.apply(items.get(i)));
        return array;
    }

    // ---- velbeto backend

    private Resp backend(Req r) {
        String path = r.path.substring("/api/".length());
        JsonObject body = r.json();
        switch (path) {
            case "getchecksumforauth":
                String checksum = newToken();
                mChecksums.add(checksum);
                return answer(0, obj("checksum_code", checksum));
            case "applyat":
                return applyToken(body);
            case "v2/shot/list_promoute":
                return featured(r.intParam("page_number", 1), r.intParam("count_on_page", 20));
            case "client_events":
                mClientEvents.add(body);
                return answer(0, null);
        }
        // Other calls name their session by the "auth_token" header: the applied Dribbble token.
        String token = r.headers.get("auth_token");
        if (token == null || token.isEmpty()) return answer(AUTH_IS_EMPTY, null);
        Long me = mSessions.get(token);
        if (me == null) return answer(UNAUTHORIZED, null);
        Profile profile = mProfiles.get(me);
        switch (path) {
            case "profile":
                if (r.method.equals("POST")) profile.user = body;
                return answer(0, profileJson(profile));
            case "profile/balance":
                return answer(0, obj("db_client_id", String.valueOf(me), "coins", profile.coins));
            case "profile/start_promoute":
                int cost = mBackendConf.get("promote_cost").getAsInt();
                if (!profile.promote && profile.coins < cost) return answer(NOT_ENOUGH_COINS, profileJson(profile));
                if (!profile.promote) profile.coins -= cost;
                profile.promote = true;
                return answer(0, profileJson(profile));
            case "profile/stop_promoute":
                profile.promote = false;
                return answer(0, profileJson(profile));
            case "logout":
                mSessions.remove(token);
                return answer(0, null);
            case "follow/follow_us_special":
                if (!profile.followUsSpecial) profile.coins += mBackendConf.get("follow_us_award").getAsInt();
                profile.followUsSpecial = true;
                return answer(0, profileJson(profile));
            case "follow/i_follow_somebody":
                long whom = body.has("db_whom_follow_id") ? id(body.get("db_whom_follow_id").getAsString()) : 0;
                if (whom <= 0) return answer(FOLLOW_ID_NOT_SET, null);
                if (whom == me) return answer(FOLLOW_SELF, null);
                // Awarded once per user, and only for a follow that Dribbble holds; likes alike.
                return award(profile, find(mFollows, me, whom) != null && profile.followAwards.add(whom), "follow_award");
            case "v2/shot/i_like_shot":
                long shotId = body.has("id") ? body.get("id").getAsLong() : 0;
                if (shotId <= 0) return answer(ID_NOT_SET, null);
                JsonObject shot = mShots.get(shotId);
                if (shot != null && shot.get("user_id").getAsLong() == me) return answer(YOU_ARE_OWNER, null);
                return award(profile, find(mLikes, me, shotId) != null && profile.likeAwards.add(shotId), "like_award");
            case "v2/shot/sync":
                profile.synced.clear();
                for (JsonElement e : body.has("shot_list") ? body.getAsJsonArray("shot_list") : new JsonArray()) {
                    long id = id(e.getAsJsonObject().get("db_shot_id").getAsString());
                    if (mShots.containsKey(id) && mShots.get(id).get("user_id").getAsLong() == me) profile.synced.add(id);
                }
                return answer(0, null);
        }
        return notFound();
    }

    private Resp applyToken(JsonObject body) {
        String token = body.has("db_auth_token") ? body.get("db_auth_token").getAsString() : "";
        if (token.isEmpty()) return answer(AUTH_IS_EMPTY, null);
        if (!body.has("state") || !mChecksums.contains(body.get("state").getAsString())) return answer(STATE_NOT_FOUND, null);
        Long user = mTokens.get(token);
        if (user == null) return answer(UNAUTHORIZED, null);
        Profile profile = mProfiles.get(user);
        if (profile == null) {
            profile = new Profile();
            profile.coins = mBackendConf.get("start_coins").getAsInt();
            mProfiles.put(user, profile);
        }
        mSessions.put(token, user);
        return answer(0, obj("db_client_id", String.valueOf(user), "db_auth_token", token,
                "coins", profile.coins, "promoute", profile.promote ? 1 : 0));
    }

    /** Promoted shots: the seed's, then those synced by users who are promoting. */
    private Resp featured(int page, int count) {
        List<JsonObject> promoted = new ArrayList<>();
        for (JsonObject shot : mShots.values()) {
            if (shot.has("promoted") && shot.get("promoted").getAsBoolean()) promoted.add(shot);
        }
        for (Profile profile : mProfiles.values()) {
            if (!profile.promote) continue;
            for (long id : profile.synced) if (!promoted.contains(mShots.get(id))) promoted.add(mShots.get(id));
        }
        return answer(0, obj("shots", pageOf(promoted, page, count, this::shotJson)));
    }

    private Resp award(Profile profile, boolean take, String key) {
        int amount = take ? mBackendConf.get(key).getAsInt() : 0;
        profile.coins += amount;
        return answer(0, obj("coins", profile.coins, "take_award", take ? 1 : 0, key, amount));
    }

    private static JsonObject profileJson(Profile profile) {
        return obj("coins", profile.coins, "promoute", profile.promote ? 1 : 0,
                "follow_us_special", profile.followUsSpecial ? 1 : 0);
    }

    private static Resp answer(int success, JsonObject result) {
        return json(200, obj("success", success, "result", result));
    }

    // ---- helpers

    /** A JSON object from key, value pairs. */
    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static Resp json(int code, JsonElement body) {
        return new Resp(code, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Resp message(int code, String text) {
        return json(code, obj("message", text));
    }

    private static Resp notFound() {
        return message(404, "Not found.");
    }

    private static Resp empty(int code) {
        return new Resp(code, new byte[0], null);
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static long id(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    private static String format(String pattern, long time) {
        return utc(pattern).format(time);
    }

    /** Milliseconds, or 0 for a text that does not parse. */
    private static long parse(String pattern, String text) {
        try {
            return utc(pattern).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.put(url(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : url(pair.substring(eq + 1), true));
        }
        return params;
    }

    private static String url(String text, boolean decode) {
        try {
            return decode ? URLDecoder.decode(text, "UTF-8") : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
