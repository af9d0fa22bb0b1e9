// Stand-in for the map SDK's server (not here): a small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that
// answers the map stand-ins' requests from the data it holds (data/maps.json and the map images beside it): map
// info, all maps of an app, placemarks (paged), one placemark, map images, and routes computed over the data's
// path graph (Dijkstra), campaign triggers (broadcast or not, with a per-device cooldown), and the location-sharing API (users, invites, friends, photos, shared locations; held in
// memory). Requests to /api/ need "Authorization: Token <token of the data>", those to /api/sharing/ a user's Basic auth.
package mapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

public class MapServer {
    private final HttpServer server;
    private final File dataDir;
    private final JSONObject data;

    /** Serves dataDir/maps.json on 127.0.0.1:port. */
    public MapServer(int port, File dataDir) throws IOException, JSONException {
        this.dataDir = dataDir;
        this.data = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "maps.json").toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            String root = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/images/")) {
                File f = new File(dataDir, new File(path.substring(8)).getName());
                if (!f.isFile()) {
                    send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
                }
                return;
            }
            if (path.startsWith("/api/sharing/")) {
                sharing(ex, path.replaceAll("^/+|/+$", "").split("/"), root);
                return;
            }
            if (!path.startsWith("/api/analytics/") && !("Token " + data.getString("token")).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                json(ex, 401, new JSONObject().put("error", "unauthorized"));
                return;
            }
            String[] p = path.replaceAll("^/+|/+$", "").split("/");
            if (p.length >= 2 && p[0].equals("api") && p[1].equals("analytics")) {
                analytics(ex, p);
                return;
            }
            if (path.equals("/api/reports") && ex.getRequestMethod().equals("POST")) {
                synchronized (reports) {
                    reports.add(new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                }
                json(ex, 201, new JSONObject().put("received", true));
                return;
            }
            // api/locations/{app}/...
            if (p.length >= 4 && p[0].equals("api") && p[1].equals("locations")) {
                JSONObject app = data.getJSONObject("apps").optJSONObject(p[2]);
                if (app == null) {
                    json(ex, 404, new JSONObject().put("error", "no such app"));
                    return;
                }
                String base = root + path;
                if (p.length == 4 && p[3].equals("maps")) {
                    page(ex, base, query, maps(app, root, null));
                } else if (p.length == 5 && p[3].equals("maps")) {
                    List<JSONObject> m = maps(app, root, p[4]);
                    if (m.isEmpty()) json(ex, 404, new JSONObject().put("error", "no such map"));
                    else json(ex, 200, m.get(0));
                } else if (p.length == 6 && p[3].equals("maps") && p[5].equals("placemarks")) {
                    page(ex, base, query, placemarks(app, p[4], null));
                } else if (p.length == 4 && p[3].equals("placemarks")) {
                    page(ex, base, query, placemarks(app, null, null));
                } else if (p.length == 5 && p[3].equals("placemarks")) {
                    List<JSONObject> pm = placemarks(app, null, p[4]);
                    if (pm.isEmpty()) json(ex, 404, new JSONObject().put("error", "no such placemark"));
                    else json(ex, 200, pm.get(0));
                } else if (p.length == 4 && p[3].equals("directions")) {
                    JSONObject route = route(app, query);
                    if (route == null) json(ex, 404, new JSONObject().put("error", "no route"));
                    else json(ex, 200, new JSONObject().put("routes", new JSONArray().put(route)));
                } else if (p.length == 6 && p[3].equals("campaigns") && p[5].equals("trigger") && ex.getRequestMethod().equals("POST")) {
                    List<JSONObject> c = campaigns(app, p[4]);
                    if (c.isEmpty()) json(ex, 404, new JSONObject().put("error", "no such campaign"));
                    else json(ex, 200, trigger(c.get(0), new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
                } else if (p[3].equals("campaigns") && p[p.length - 1].equals("reset") && ex.getRequestMethod().equals("POST")) {
                    synchronized (resets) {
                        resets.add(p.length == 6 ? p[4] : "*");
                        String device = query.get("device_id") + "/";
                        lastTriggers.keySet().removeIf(k -> k.startsWith(device) && (p.length != 6 || k.equals(device + p[4])));
                    }
                    json(ex, 200, new JSONObject().put("reset", true));
                } else if (p.length == 4 && p[3].equals("campaigns")) {
                    page(ex, base, query, campaigns(app, null));
                } else if (p.length == 5 && p[3].equals("campaigns")) {
                    List<JSONObject> c = campaigns(app, p[4]);
                    if (c.isEmpty()) json(ex, 404, new JSONObject().put("error", "no such campaign"));
                    else json(ex, 200, c.get(0));
                } else {
                    json(ex, 404, new JSONObject().put("error", "not found"));
                }
                return;
            }
            json(ex, 404, new JSONObject().put("error", "not found"));
        } catch (Exception e) {
            try {
                json(ex, 500, new JSONObject().put("error", String.valueOf(e)));
            } catch (JSONException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    /** Debug reports received. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** Campaign ids reset so far ("*" for all). */
    public final List<String> resets = new ArrayList<>();
    /** Analytics events received, by collection. */
    public final Map<String, List<JSONObject>> analyticsEvents = new HashMap<>();
    private String analyticsToken;

    /** GET api/analytics/token gives a new access token; POST api/analytics/projects/{id}/events takes a Keen batch. */
    private void analytics(HttpExchange ex, String[] p) throws IOException, JSONException {
        if (p.length == 3 && p[2].equals("token")) {
            analyticsToken = java.util.UUID.randomUUID().toString();
            json(ex, 200, new JSONObject().put("access_token", analyticsToken));
            return;
        }
        if (analyticsToken == null || !("Bearer " + analyticsToken).equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            json(ex, 401, new JSONObject().put("error", "unauthorized"));
            return;
        }
        JSONObject batch = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject();
        for (java.util.Iterator<String> it = batch.keys(); it.hasNext(); ) {
            String collection = it.next();
            JSONArray events = batch.getJSONArray(collection), results = new JSONArray();
            for (int i = 0; i < events.length(); i++) {
                synchronized (analyticsEvents) {
                    analyticsEvents.computeIfAbsent(collection, c -> new ArrayList<>()).add(events.getJSONObject(i));
                }
                results.put(new JSONObject().put("success", true));
            }
            answer.put(collection, results);
        }
        json(ex, 200, answer);
    }

    /** Location-sharing users by key (id, full_name, password, image_url, location), their friends, invites by key. */
    public final Map<String, JSONObject> sharingUsers = new LinkedHashMap<>();
    private final Map<String, java.util.Set<String>> friends = new HashMap<>();
    private final Map<String, JSONObject> invites = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();

    /**
     * api/sharing: POST users creates a user; everything else authenticates a user with Basic key:password and
     * works on that user's own data: users/{key} (GET, PUT, DELETE), .../invites (POST, GET, DELETE all),
     * .../friends (GET; with app_id, map_id, x, y it first stores the user's location), .../friends/{key} (DELETE),
     * .../image (PUT multipart part image_url, DELETE; GET without auth), .../location (PUT sharing on/off), and
     * invites/{key}/accept (POST: the two users become friends).
     */
    private synchronized void sharing(HttpExchange ex, String[] p, String root) throws IOException, JSONException {
        String method = ex.getRequestMethod();
        if (p.length == 3 && p[2].equals("users") && method.equals("POST")) {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (body.optString("full_name").trim().isEmpty()) {
                json(ex, 400, new JSONObject().put("error", "full_name is required"));
                return;
            }
            String id = java.util.UUID.randomUUID().toString();
            String password = body.optString("password", "");
            JSONObject user = new JSONObject().put("id", id).put("full_name", body.getString("full_name"))
                    .put("password", password.isEmpty() ? java.util.UUID.randomUUID().toString() : password).put("image_url", JSONObject.NULL);
            sharingUsers.put(id, user);
            friends.put(id, new java.util.LinkedHashSet<>());
            json(ex, 201, user);
            return;
        }
        if (p.length == 5 && p[2].equals("users") && p[4].equals("image") && method.equals("GET")) {
            byte[] photo = photos.get(p[3]);
            if (photo == null) send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "image/jpeg", photo);
            return;
        }
        JSONObject me = null;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            String[] kp = new String(java.util.Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            JSONObject u = sharingUsers.get(kp[0]);
            if (u != null && kp.length == 2 && kp[1].equals(u.getString("password"))) me = u;
        }
        if (me == null) {
            json(ex, 401, new JSONObject().put("error", "unauthorized"));
            return;
        }
        String myId = me.getString("id");
        if (p.length == 5 && p[2].equals("invites") && p[4].equals("accept") && method.equals("POST")) {
            JSONObject invite = invites.get(p[3]);
            if (invite == null) {
                json(ex, 404, new JSONObject().put("error", "no such invite"));
            } else if (invite.getString("user").equals(myId)) {
                json(ex, 400, new JSONObject().put("error", "own invite"));
            } else {
                friends.get(myId).add(invite.getString("user"));
                friends.get(invite.getString("user")).add(myId);
                json(ex, 200, friend(sharingUsers.get(invite.getString("user"))));
            }
            return;
        }
        if (p.length < 4 || !p[2].equals("users") || !p[3].equals(myId)) {
            json(ex, p.length >= 4 && p[2].equals("users") ? 403 : 404, new JSONObject().put("error", "not yours or not found"));
            return;
        }
        String what = method + " " + (p.length > 4 ? p[4] : "") + (p.length > 5 ? "/" : "");
        switch (what) {
            case "GET ":
                json(ex, 200, me);
                break;
            case "PUT ": {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!body.optString("full_name").trim().isEmpty()) me.put("full_name", body.getString("full_name"));
                if (!body.optString("password").isEmpty()) me.put("password", body.getString("password"));
                json(ex, 200, me);
                break;
            }
            case "DELETE ":
                sharingUsers.remove(myId);
                photos.remove(myId);
                for (String f : friends.remove(myId)) friends.get(f).remove(myId);
                invites.values().removeIf(i -> i.optString("user").equals(myId));
                json(ex, 200, new JSONObject().put("success", true));
                break;
            case "POST invites": {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String key = java.util.UUID.randomUUID().toString().substring(0, 8);
                JSONObject invite = new JSONObject().put("key", key).put("user", myId).put("app_id", body.optString("app_id"))
                        .put("url", root + "/api/sharing/invites/" + key);
                invites.put(key, invite);
                json(ex, 201, invite);
                break;
            }
            case "GET invites": {
                JSONArray mine = new JSONArray();
                for (JSONObject i : invites.values()) if (i.getString("user").equals(myId)) mine.put(i);
                json(ex, 200, new JSONObject().put("results", mine));
                break;
            }
            case "DELETE invites":
                invites.values().removeIf(i -> i.optString("user").equals(myId));
                json(ex, 200, new JSONObject().put("success", true));
                break;
            case "GET friends": {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                if (q.containsKey("map_id")) {
                    me.put("location", new JSONObject().put("app_id", q.get("app_id")).put("map_id", q.get("map_id"))
                            .put("x", Double.parseDouble(q.get("x"))).put("y", Double.parseDouble(q.get("y"))).put("sharing", true)
                            .put("timestamp", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString()).put("debug", ""));
                }
                JSONArray list = new JSONArray();
                for (String f : friends.get(myId)) list.put(friend(sharingUsers.get(f)));
                json(ex, 200, new JSONObject().put("results", list));
                break;
            }
            case "DELETE friends/": {
                boolean were = friends.get(myId).remove(p[5]);
                if (were) friends.get(p[5]).remove(myId);
                json(ex, 200, new JSONObject().put("success", were));
                break;
            }
            case "PUT image": {
                byte[] photo = part(ex, "image_url");
                if (photo == null) {
                    json(ex, 400, new JSONObject().put("error", "no image_url part"));
                    return;
                }
                photos.put(myId, photo);
                me.put("image_url", root + "/api/sharing/users/" + myId + "/image");
                json(ex, 200, new JSONObject().put("image_url", me.getString("image_url")));
                break;
            }
            case "DELETE image":
                photos.remove(myId);
                me.put("image_url", JSONObject.NULL);
                json(ex, 200, new JSONObject().put("success", true));
                break;
            case "PUT location": {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (me.has("location")) me.getJSONObject("location").put("sharing", body.getBoolean("sharing"));
                json(ex, 200, new JSONObject().put("success", true));
                break;
            }
            default:
                json(ex, 404, new JSONObject().put("error", "not found"));
        }
    }

    /** A user as their friends see them: no password, with the location they share. */
    private static JSONObject friend(JSONObject user) throws JSONException {
        JSONObject f = new JSONObject().put("id", user.getString("id")).put("full_name", user.getString("full_name"))
                .put("image_url", user.get("image_url"));
        JSONObject location = user.optJSONObject("location");
        if (location != null && location.getBoolean("sharing")) f.put("location", location);
        return f;
    }

    /** The bytes of the multipart/form-data part with the given name, or null. */
    private static byte[] part(HttpExchange ex, String name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        for (int at = text.indexOf(boundary); at >= 0; at = text.indexOf(boundary, at + 1)) {
            int headersEnd = text.indexOf("\r\n\r\n", at);
            if (headersEnd < 0) break;
            if (!text.substring(at, headersEnd).contains("name=\"" + name + "\"")) continue;
            int end = text.indexOf("\r\n" + boundary, headersEnd + 4);
            if (end < 0) break;
            return java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
        }
        return null;
    }

    /** Seconds after a broadcast in which a campaign that is not always_broadcast is not broadcast again to a device. */
    public static final int CAMPAIGN_COOLDOWN = 3600;
    /** Last broadcast (ms) by device id + "/" + campaign id. */
    private final Map<String, Long> lastTriggers = new HashMap<>();

    /**
     * Whether a campaign is broadcast for a device's trigger: only an active campaign, on the trigger of its
     * beacon_type, at one of its beacons, and outside its cooldown (unless always_broadcast).
     */
    private JSONObject trigger(JSONObject campaign, JSONObject body) throws JSONException {
        JSONObject no = new JSONObject().put("shouldBroadcast", false);
        if (!campaign.optBoolean("active")) {
            return no.put("meta", new JSONObject().put("CampaignNotCurrentlyBroadcastingFailure", new JSONObject().put("seconds_remaining", 0)));
        }
        JSONArray beacons = campaign.optJSONArray("beacons");
        if (!campaign.optString("beacon_type").equals(body.optString("trigger"))
                || beacons == null || !beacons.toString().contains("\"" + body.optString("beacon_id") + "\"")) {
            return no;
        }
        String key = body.optString("device_id") + "/" + campaign.getString("id");
        long now = System.currentTimeMillis();
        synchronized (resets) {
            Long last = lastTriggers.get(key);
            if (!campaign.optBoolean("always_broadcast") && last != null && now - last < CAMPAIGN_COOLDOWN * 1000L) {
                long remaining = CAMPAIGN_COOLDOWN - (now - last) / 1000;
                return no.put("meta", new JSONObject().put("CampaignCooldown", new JSONObject().put("seconds_remaining", remaining)));
            }
            lastTriggers.put(key, now);
        }
        JSONObject notification = new JSONObject().put("title", campaign.optString("title")).put("message", campaign.optString("message"));
        if (!campaign.optString("target_url").isEmpty()) notification.put("path", campaign.getString("target_url"));
        return new JSONObject().put("shouldBroadcast", true).put("notification", notification);
    }

    private List<JSONObject> campaigns(JSONObject app, String id) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = app.optJSONArray("campaigns");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (id == null || id.equals(all.getJSONObject(i).getString("id"))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    private List<JSONObject> maps(JSONObject app, String root, String id) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray maps = app.getJSONArray("maps");
        for (int i = 0; i < maps.length(); i++) {
            JSONObject m = new JSONObject(maps.getJSONObject(i).toString());
            if (id != null && !id.equals(m.getString("id"))) continue;
            if (m.has("image")) m.put("image_url", root + "/images/" + m.remove("image"));
            out.add(m);
        }
        return out;
    }

    private List<JSONObject> placemarks(JSONObject app, String mapId, String id) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray pms = app.getJSONArray("placemarks");
        for (int i = 0; i < pms.length(); i++) {
            JSONObject pm = pms.getJSONObject(i);
            if ((mapId == null || mapId.equals(pm.getString("map"))) && (id == null || id.equals(pm.getString("id")))) out.add(pm);
        }
        return out;
    }

    /** {"results": [page of items], "next": url of the next page or null}; ?page=1.. */
    private void page(HttpExchange ex, String base, Map<String, String> query, List<JSONObject> items) throws IOException, JSONException {
        int size = data.optInt("page_size", 20);
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) results.put(items.get(i));
        JSONObject body = new JSONObject().put("results", results)
                .put("next", page * size < items.size() ? base + "?page=" + (page + 1) : JSONObject.NULL);
        json(ex, 200, body);
    }

    private static final class Node {
        final String id;
        final String map;
        final double x;
        final double y;
        final Map<Node, String> links = new LinkedHashMap<>();

        Node(String id, String map, double x, double y) {
            this.id = id;
            this.map = map;
            this.x = x;
            this.y = y;
        }
    }

    /** Shortest path over the app's path graph from the source to the destination named in the query. */
    private JSONObject route(JSONObject app, Map<String, String> q) throws JSONException {
        boolean accessible = "accessible".equals(q.get("transport"));
        Map<String, Node> nodes = new LinkedHashMap<>();
        JSONObject paths = app.getJSONObject("paths");
        JSONArray ns = paths.getJSONArray("nodes");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            nodes.put(n.getString("id"), new Node(n.getString("id"), n.getString("map"), n.getDouble("x"), n.getDouble("y")));
        }
        JSONArray es = paths.getJSONArray("edges");
        for (int i = 0; i < es.length(); i++) {
            JSONArray e = es.getJSONArray(i);
            String kind = e.optString(2, "walk");
            if (accessible && kind.equals("stairs")) continue;
            Node a = nodes.get(e.getString(0)), b = nodes.get(e.getString(1));
            a.links.put(b, kind);
            b.links.put(a, kind);
        }
        Node from = endpoint(app, q, "from", nodes);
        List<Node> targets = new ArrayList<>();
        if (q.containsKey("to_type")) {
            for (JSONObject pm : placemarks(app, null, null)) {
                if (q.get("to_type").equals(pm.optString("type"))) targets.add(attach(nodes, "to:" + pm.getString("id"), pm.getString("map"), pm.getDouble("x"), pm.getDouble("y")));
            }
        } else {
            Node to = endpoint(app, q, "to", nodes);
            if (to != null) targets.add(to);
        }
        if (from == null || targets.isEmpty()) return null;
        // Dijkstra
        Map<Node, Double> dist = new HashMap<>();
        Map<Node, Node> prev = new HashMap<>();
        PriorityQueue<Node> queue = new PriorityQueue<>((a, b) -> Double.compare(dist.get(a), dist.get(b)));
        dist.put(from, 0.0);
        queue.add(from);
        Node reached = null;
        while (!queue.isEmpty()) {
            Node n = queue.poll();
            if (targets.contains(n)) {
                reached = n;
                break;
            }
            for (Map.Entry<Node, String> l : n.links.entrySet()) {
                Node m = l.getKey();
                double d = dist.get(n) + cost(n, m);
                if (d < dist.getOrDefault(m, Double.MAX_VALUE)) {
                    queue.remove(m);
                    dist.put(m, d);
                    prev.put(m, n);
                    queue.add(m);
                }
            }
        }
        if (reached == null) return null;
        List<Node> path = new ArrayList<>();
        for (Node n = reached; n != null; n = prev.get(n)) path.add(n);
        Collections.reverse(path);
        return routeJSON(app, path, accessible);
    }

    private JSONObject routeJSON(JSONObject app, List<Node> path, boolean accessible) throws JSONException {
        JSONArray steps = new JSONArray();
        double total = 0;
        int start = 0;
        for (int i = 1; i <= path.size(); i++) {
            if (i < path.size() && path.get(i).map.equals(path.get(start).map)) continue;
            // path[start..i-1] lies on one map
            Node first = path.get(start), last = path.get(i - 1);
            double upm = unitsPerMeter(app, first.map), units = 0;
            StringBuilder points = new StringBuilder();
            for (int k = start; k < i; k++) {
                if (k > start) units += cost(path.get(k - 1), path.get(k));
                points.append(k > start ? "," : "").append((float) path.get(k).x).append(',').append((float) path.get(k).y);
            }
            if (i == start + 1) points.append(',').append((float) first.x).append(',').append((float) first.y);
            String text;
            if (i < path.size()) {
                String kind = last.links.get(path.get(i));
                text = "Walk to the " + kind + " and go to " + mapName(app, path.get(i).map) + ".";
            } else {
                text = "Walk to " + nearestName(app, last) + ".";
            }
            double meters = units / upm;
            total += meters;
            steps.put(new JSONObject().put("map_id", first.map).put("text", text).put("points", points.toString()).put("distance", meters));
            start = i;
        }
        JSONObject route = new JSONObject().put("distance", total).put("time", total / 1.3)
                .put("type", accessible ? "accessible" : "walking").put("steps", steps);
        JSONObject fromPm = nearest(app, path.get(0)), toPm = nearest(app, path.get(path.size() - 1));
        if (fromPm != null) route.put("from_placemark_id", fromPm.getString("id")).put("from_placemark_name", fromPm.optString("name"));
        if (toPm != null) route.put("to_placemark_id", toPm.getString("id")).put("to_placemark_name", toPm.optString("name"));
        return route;
    }

    private static double cost(Node a, Node b) {
        return a.map.equals(b.map) ? Math.hypot(a.x - b.x, a.y - b.y) : 50;
    }

    /** The source or destination node: a point (map, x, y) or a placemark, joined to the nearest graph node of its map. */
    private Node endpoint(JSONObject app, Map<String, String> q, String side, Map<String, Node> nodes) throws JSONException {
        String pmId = q.get(side + "_placemark");
        if (pmId != null) {
            List<JSONObject> pm = placemarks(app, null, pmId);
            if (pm.isEmpty() || !pm.get(0).has("x")) return null;
            JSONObject p = pm.get(0);
            return attach(nodes, side + ":" + pmId, p.getString("map"), p.getDouble("x"), p.getDouble("y"));
        }
        if (q.containsKey(side + "_map")) {
            return attach(nodes, side, q.get(side + "_map"), Double.parseDouble(q.get(side + "_x")), Double.parseDouble(q.get(side + "_y")));
        }
        return null;
    }

    private static Node attach(Map<String, Node> nodes, String id, String map, double x, double y) {
        Node n = new Node(id, map, x, y), best = null;
        for (Node m : nodes.values()) {
            if (m.map.equals(map) && !m.id.contains(":") && (best == null || cost(n, m) < cost(n, best))) best = m;
        }
        if (best != null) {
            n.links.put(best, "walk");
            best.links.put(n, "walk");
        }
        nodes.put(id, n);
        return n;
    }

    private JSONObject nearest(JSONObject app, Node n) throws JSONException {
        JSONObject best = null;
        double bestD = Double.MAX_VALUE;
        for (JSONObject pm : placemarks(app, n.map, null)) {
            if (!pm.has("x")) continue;
            double d = Math.hypot(pm.getDouble("x") - n.x, pm.getDouble("y") - n.y);
            if (d < bestD) {
                bestD = d;
                best = pm;
            }
        }
        return best;
    }

    private String nearestName(JSONObject app, Node n) throws JSONException {
        JSONObject pm = nearest(app, n);
        return pm == null ? "the destination" : pm.optString("name", "the destination");
    }

    private double unitsPerMeter(JSONObject app, String mapId) throws JSONException {
        for (JSONObject m : maps(app, "", mapId)) return m.optDouble("units_per_meter", 1);
        return 1;
    }

    private String mapName(JSONObject app, String mapId) throws JSONException {
        for (JSONObject m : maps(app, "", mapId)) return m.optString("name", mapId);
        return mapId;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
