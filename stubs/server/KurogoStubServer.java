/*
 * Stand-in for the Kurogo server and the Communicate messaging API that the app talks to (neither can be had
 * here). It is not part of the app: a small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that
 * serves the site, tab, menu, page and message data files under its data folder and computes what depends on
 * the request: state hashes, the nearest site, logins and sessions, device registrations, message views and
 * the unread count. The message center (<root>/kurogo_message_center) is the messaging module's page.
 *
 * Settings (system properties): kurogo.stub.port (default 8765; 0 takes a free port), kurogo.stub.data (default
 * stubs/server/data). Started alone with `main [port [dataDir]]`, in-process with start(...) and stop().
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KurogoStubServer {
    public static final String PORT_SETTING = "kurogo.stub.port";
    public static final String DATA_SETTING = "kurogo.stub.data";
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_DATA = "stubs/server/data";

    static final ObjectMapper JSON = new ObjectMapper();

    private final int requestedPort;
    private final Path dataDir;
    private HttpServer server;
    private ExecutorService executor;

    final Accounts accounts = new Accounts(this);
    final Messaging messaging = new Messaging(this);
    final KurogoApi api = new KurogoApi(this);
    /** Sites whose login is required whatever their site.json says (set by tests). */
    private final java.util.Set<String> loginRequiredSites = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Edition of each site's changing pages (set by tests). */
    private final Map<String, Integer> editions = new java.util.concurrent.ConcurrentHashMap<>();
    private volatile long pageLatency;
    /** Sites served without tabs whatever their site.json says (set by tests). */
    private final java.util.Set<String> legacySites = java.util.concurrent.ConcurrentHashMap.newKeySet();
    /** Lifetime of the Communicate tokens handed out, in seconds, instead of server.json's (set by tests; 0: server.json's). */
    volatile long tokenLifetime;
    /** Ends of paths whose requests are dropped, with how many were (set by tests). */
    private final Map<String, java.util.concurrent.atomic.AtomicInteger> droppedPaths = new java.util.concurrent.ConcurrentHashMap<>();
    /** Ends of paths whose answers break off halfway through their body, with how many did (set by tests). */
    private final Map<String, java.util.concurrent.atomic.AtomicInteger> cutPaths = new java.util.concurrent.ConcurrentHashMap<>();

    public KurogoStubServer(int port, Path dataDir) {
        this.requestedPort = port;
        this.dataDir = dataDir;
    }

    /** Starts a server with the port and data folder of the settings. */
    public static KurogoStubServer start() throws IOException {
        return start(Integer.getInteger(PORT_SETTING, DEFAULT_PORT));
    }

    /** Starts a server on the given port (0: a free one) with the data folder of the settings. */
    public static KurogoStubServer start(int port) throws IOException {
        return new KurogoStubServer(port, Paths.get(System.getProperty(DATA_SETTING, DEFAULT_DATA))).startServer();
    }

    public synchronized KurogoStubServer startServer() throws IOException {
        if (!Files.isRegularFile(dataDir.resolve("server.json"))) {
            throw new IOException("No server.json in the data folder " + dataDir.toAbsolutePath());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "kurogo-stub");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                dispatch(new Call(exchange));
            } catch (CutOff e) {
                throw e;   // the server then closes the connection, the answer broken off
            } catch (Exception e) {
                e.printStackTrace();
                new Call(exchange).send(500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's own URL, e.g. http://127.0.0.1:8765 (hello's appURL). */
    public String getAppUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The root URL of a site of the data folder, the value for the app's KurogoURL setting. */
    public String siteUrl(String siteId) {
        return getAppUrl() + "/" + siteId;
    }

    /** Views the Communicate API stored for a messaging device id: message id to the viewed_at sent. */
    public Map<String, String> viewsOf(String deviceId) {
        return messaging.viewsOf(deviceId);
    }

    /** Makes hello (and the pages) of a site require login, as its site.json's "loginRequired" would. */
    public void setLoginRequired(String siteId, boolean required) {
        if (required) {
            loginRequiredSites.add(siteId);
        } else {
            loginRequiredSites.remove(siteId);
        }
    }

    /** Serves a site without its tabs, as a new deploy that moves the app to its legacy module screen (set by tests). */
    public void setLegacy(String siteId, boolean legacy) {
        if (legacy) {
            legacySites.add(siteId);
        } else {
            legacySites.remove(siteId);
        }
    }

    boolean legacy(SiteData site) {
        return legacySites.contains(site.id);
    }

    /** Hands out Communicate tokens that expire after this many seconds (set by tests). */
    public void setTokenLifetime(long seconds) {
        tokenLifetime = seconds;
    }

    /** Makes the site's pages that show {{edition}} change (as a news page does when its feed has new items). */
    public void updatePages(String siteId) {
        editions.merge(siteId, 1, Integer::sum);
    }

    /** Drops the requests whose path ends so: the connection closes without an answer, as a network that goes does (set by tests). */
    public void setDropped(String pathEnd, boolean dropped) {
        setPaths(droppedPaths, pathEnd, dropped);
    }

    /** How many requests were dropped since setDropped(pathEnd, true). */
    public int dropped(String pathEnd) {
        return droppedPaths.get(pathEnd).get();
    }

    /** Breaks off the answers whose path ends so halfway through their body, as a connection that goes while it is read (set by tests). */
    public void setCut(String pathEnd, boolean cut) {
        setPaths(cutPaths, pathEnd, cut);
    }

    /** How many answers were broken off since setCut(pathEnd, true). */
    public int cut(String pathEnd) {
        return cutPaths.get(pathEnd).get();
    }

    /** Turns a switch of path ends (droppedPaths, cutPaths) on for this one, with its count at 0, or off. */
    private static void setPaths(Map<String, java.util.concurrent.atomic.AtomicInteger> paths, String pathEnd, boolean on) {
        if (on) {
            paths.put(pathEnd, new java.util.concurrent.atomic.AtomicInteger());
        } else {
            paths.remove(pathEnd);
        }
    }

    /** Whether the path ends as one of the switch's path ends, counted for the first that it does. */
    private static boolean counted(Map<String, java.util.concurrent.atomic.AtomicInteger> paths, String path) {
        for (Map.Entry<String, java.util.concurrent.atomic.AtomicInteger> end : paths.entrySet()) {
            if (path.endsWith(end.getKey())) {
                end.getValue().incrementAndGet();
                return true;
            }
        }
        return false;
    }

    /** Answers pages only after this many milliseconds, as a server over a real network does (set by tests; 0: at once). */
    public void setPageLatency(long millis) {
        pageLatency = millis;
    }

    void awaitPageLatency() {
        try {
            Thread.sleep(pageLatency);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    int edition(SiteData site) {
        return 1 + editions.getOrDefault(site.id, 0);
    }

    boolean loginRequired(SiteData site) {
        return loginRequiredSites.contains(site.id) || site.config.path("loginRequired").asBoolean();
    }

    Path dataDir() {
        return dataDir;
    }

    JsonNode readJson(Path file) throws IOException {
        return JSON.readTree(file.toFile());
    }

    JsonNode serverConfig() throws IOException {
        return readJson(dataDir.resolve("server.json"));
    }

    private void dispatch(Call call) throws IOException {
        if (counted(droppedPaths, call.path)) {
            return;   // closed without an answer
        }
        call.cut = counted(cutPaths, call.path);
        List<String> segments = call.segments;
        if (segments.size() >= 2 && segments.get(0).equals("api") && segments.get(1).equals("applications")) {
            messaging.handleCommunicate(call);
            return;
        }
        if (segments.size() == 2 && segments.get(0).equals("images")) {
            Path image = dataDir.resolve("images").resolve(segments.get(1)).normalize();
            if (image.startsWith(dataDir.resolve("images")) && Files.isRegularFile(image)) {
                call.send(200, "image/png", Files.readAllBytes(image));
            } else {
                call.send(404, "text/plain", "Not found");
            }
            return;
        }
        if (segments.size() == 2 && segments.get(0).equals("files")) {   // downloads: calendar files, documents
            Path file = dataDir.resolve("files").resolve(segments.get(1)).normalize();
            if (file.startsWith(dataDir.resolve("files")) && Files.isRegularFile(file)) {
                String name = file.getFileName().toString();
                call.send(200, name.endsWith(".ics") ? "text/calendar" : name.endsWith(".pdf") ? "application/pdf"
                        : "application/octet-stream", Files.readAllBytes(file));
            } else {
                call.send(404, "text/plain", "Not found");
            }
            return;
        }
        SiteData site = segments.isEmpty() ? null : SiteData.load(this, segments.get(0));
        if (site == null) {
            call.send(404, "text/plain", "No such site: " + call.path);
            return;
        }
        String module = segments.size() > 1 ? segments.get(1) : "";
        String command = segments.size() > 2 ? segments.get(2) : "";
        if (module.equals("kurogo") && command.endsWith(".json")) {
            api.handle(call, site, command.substring(0, command.length() - 5));
        } else if (module.equals(site.messagingModule()) && command.endsWith(".json")) {
            messaging.handleRegistration(call, site, command.substring(0, command.length() - 5));
        } else if (module.equals("login")) {
            accounts.handle(call, site, command);
        } else if (module.isEmpty()) {
            call.redirect(site.homeUrl());
        } else if (module.equals("kurogo_message_center")) {   // the app's message center: the messaging module's page
            api.page(call, site, site.messagingModule(), "index");
        } else {
            api.page(call, site, module, command.isEmpty() ? "index" : command);
        }
    }

    static String sha1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** One request and its answer. */
    static class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final List<String> segments = new ArrayList<>();
        final Map<String, String> params = new LinkedHashMap<>();
        /** The answer breaks off halfway through its body. */
        boolean cut;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            for (String segment : path.split("/")) {
                if (!segment.isEmpty()) {
                    segments.add(segment);
                }
            }
            parseQuery(exchange.getRequestURI().getRawQuery());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (method.equals("POST") && contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                try (InputStream body = exchange.getRequestBody()) {
                    parseQuery(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                }
            }
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                params.put(name, value);
            }
        }

        String param(String name) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? null : value;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String cookie(String name) {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String part : line.split(";")) {
                        String[] pair = part.trim().split("=", 2);
                        if (pair.length == 2 && pair[0].equals(name)) {
                            return pair[1];
                        }
                    }
                }
            }
            return null;
        }

        void setHeader(String name, String value) {
            exchange.getResponseHeaders().set(name, value);
        }

        void addHeader(String name, String value) {
            exchange.getResponseHeaders().add(name, value);
        }

        void redirect(String location) throws IOException {
            setHeader("Location", location);
            exchange.sendResponseHeaders(302, -1);
        }

        void sendJson(int status, JsonNode json) throws IOException {
            send(status, "application/json; charset=utf-8", JSON.writeValueAsString(json));
        }

        void send(int status, String contentType, String body) throws IOException {
            send(status, contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        void send(int status, String contentType, byte[] body) throws IOException {
            setHeader("Content-Type", contentType);
            if (status == 304 || method.equals("HEAD")) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, 0, cut ? body.length / 2 : body.length);
                    if (cut) {
                        out.flush();
                        throw new CutOff();
                    }
                }
            }
        }
    }

    /** An answer broken off halfway through its body (setCut). */
    static class CutOff extends IOException {
    }

    static ObjectNode object() {
        return JSON.createObjectNode();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_SETTING, DEFAULT_PORT);
        Path data = Paths.get(args.length > 1 ? args[1] : System.getProperty(DATA_SETTING, DEFAULT_DATA));
        KurogoStubServer server = new KurogoStubServer(port, data).startServer();
        System.out.println("Kurogo stand-in at " + server.getAppUrl() + "; sites: " + SiteData.siteIds(server));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
