/*
 * Part of the stand-in for the Kurogo server (see KurogoStubServer): the JSON API <root>/kurogo/<call>.json
 * (hello, sites, siteconfig, navigation, menus, locatesite, outbound_link) in the {"command", "response",
 * "error"} envelope with the state hashes beside it, and the site's pages with the same state in
 * X-Kurogo-Page-* headers.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class KurogoApi {
    private final KurogoStubServer server;
    /** Outbound link clicks logged, per URL. */
    private final Map<String, AtomicInteger> outboundLinks = new ConcurrentHashMap<>();

    KurogoApi(KurogoStubServer server) {
        this.server = server;
    }

    void handle(KurogoStubServer.Call call, SiteData site, String command) throws IOException {
        ObjectNode response;
        switch (command) {
            case "hello":
                if (site.config.path("requiresLocation").asBoolean() && !hasLocation(call)) {
                    call.sendJson(200, error(command, 9, "Location required", "This site needs your location to continue."));
                    return;
                }
                String device = call.header("X-Kurogo-Device");
                call.setHeader("X-Kurogo-Device", device == null || device.isEmpty() ? UUID.randomUUID().toString() : device);
                response = hello(call, site);
                break;
            case "sites":
                response = sites();
                break;
            case "siteconfig":
                response = siteConfig(site);
                break;
            case "navigation":
                response = KurogoStubServer.object();
                response.set("navigationGroupLinks", site.navigationGroupLinks());
                response.put("siteHomeHasNavigationBar", site.config.path("siteHomeHasNavigationBar").asBoolean());
                ArrayNode menus = response.putArray("menus");
                for (String name : new String[] {"user", "navigation"}) {
                    ObjectNode menu = menu(call, site, name);
                    if (menu != null) {
                        menus.addObject().put("id", name).setAll(menu);
                    }
                }
                break;
            case "menus":
                response = KurogoStubServer.object();
                for (String name : new String[] {"user", "navigation"}) {
                    if (call.param("menu") == null || name.equals(call.param("menu"))) {
                        response.set(name, menu(call, site, name));
                    }
                }
                break;
            case "locatesite":
                response = locateSite(call, site);
                break;
            case "outbound_link":
                String url = call.param("url");
                if (url == null) {
                    call.sendJson(200, error(command, 2, "Missing parameter", "url is required"));
                    return;
                }
                response = KurogoStubServer.object();
                response.put("url", url);
                response.put("count", outboundLinks.computeIfAbsent(url, u -> new AtomicInteger()).incrementAndGet());
                break;
            default:
                call.sendJson(404, error(command, 1, "Unknown command", "kurogo/" + command + " is not served"));
                return;
        }
        ObjectNode envelope = KurogoStubServer.object();
        envelope.put("command", command);
        envelope.set("response", response);
        envelope.putNull("error");
        envelope.setAll(state(call, site));
        call.sendJson(200, envelope);
    }

    static ObjectNode error(String command, int code, String title, String message) {
        ObjectNode envelope = KurogoStubServer.object();
        envelope.put("command", command);
        envelope.putNull("response");
        ObjectNode error = envelope.putObject("error");
        error.put("code", code);
        error.put("title", title);
        error.put("message", message);
        error.putNull("data");
        return envelope;
    }

    private ObjectNode hello(KurogoStubServer.Call call, SiteData site) {
        Accounts.Session session = server.accounts.session(call, site);
        ObjectNode hello = KurogoStubServer.object();
        hello.put("version", site.text("version"));
        hello.put("appURL", server.getAppUrl());
        hello.put("rootURL", site.rootUrl());
        hello.put("homeURL", site.homeUrl());
        hello.put("authority", site.authority());
        hello.put("authfailedURL", loginUrl(site) + "&failed=1");
        ObjectNode auth = hello.putObject("authentication");
        auth.put("required", server.loginRequired(site));
        auth.put("authenticated", session != null);
        auth.put("authority", site.authority());
        auth.put("authURL", loginUrl(site));
        auth.put("authFailureURL", loginUrl(site) + "&failed=1");
        hello.putObject("tabInfo").set("tabs", server.legacy(site) ? KurogoStubServer.JSON.createArrayNode() : site.tabs());
        hello.set("modules", site.config.path("modules").deepCopy());
        hello.set("capabilities", site.config.path("capabilities").deepCopy());
        ObjectNode endpoints = hello.putObject("apiEndpoints");
        endpoints.put("site_config", site.rootUrl() + "/kurogo/siteconfig.json");
        endpoints.put("menus", site.rootUrl() + "/kurogo/menus.json");
        endpoints.put("locate_site", site.rootUrl() + "/kurogo/locatesite.json");
        endpoints.put("device_register", site.rootUrl() + "/" + site.messagingModule() + "/register.json");
        endpoints.put("device_unregister", site.rootUrl() + "/" + site.messagingModule() + "/unregister.json");
        endpoints.put("outbound_link", site.rootUrl() + "/kurogo/outbound_link.json");
        return hello;
    }

    private ObjectNode sites() throws IOException {
        ObjectNode response = KurogoStubServer.object();
        ObjectNode sites = response.putObject("sites");
        for (String id : SiteData.siteIds(server)) {
            SiteData site = SiteData.load(server, id);
            ObjectNode entry = sites.putObject(id);
            entry.put("title", site.title());
            entry.put("sitegroup", site.text("sitegroup"));
            entry.put("rootURL", site.rootUrl());
            entry.put("homeURL", site.homeUrl());
        }
        response.set("sitegroups", server.serverConfig().path("sitegroups").deepCopy());
        return response;
    }

    private ObjectNode siteConfig(SiteData site) {
        ObjectNode response = KurogoStubServer.object();
        response.set("theme", site.config.path("theme").deepCopy());
        response.put("navbarImage", site.resolve(site.text("navbarImage")));
        response.set("navigationGroupLinks", site.navigationGroupLinks());
        response.put("siteHomeHasNavigationBar", site.config.path("siteHomeHasNavigationBar").asBoolean());
        return response;
    }

    /** A menu of the site; the user menu gains an account section for the caller's session. */
    ObjectNode menu(KurogoStubServer.Call call, SiteData site, String name) {
        ObjectNode menu = site.menu(name);
        if (menu == null || !name.equals("user")) {
            return menu;
        }
        Accounts.Session session = server.accounts.session(call, site);
        ObjectNode account = KurogoStubServer.object();
        account.put("id", "account");
        account.put("type", "account");
        account.put("heading", session == null ? "Not signed in" : "Signed in as " + session.name);
        ObjectNode link = account.putArray("links").addObject();
        link.put("id", session == null ? "_kurogo_login_login" : "_kurogo_login_logout");
        link.put("title", session == null ? "Sign in" : "Sign out");
        link.put("url", session == null ? loginUrl(site) : logoutUrl(site));
        menu.withArray("sections").insert(0, account);
        if (session != null) {
            menu.put("title", session.name);
        }
        return menu;
    }

    private ObjectNode locateSite(KurogoStubServer.Call call, SiteData current) throws IOException {
        ObjectNode response = KurogoStubServer.object();
        ObjectNode prompt = response.putObject("prompt");
        if (!hasLocation(call)) {
            response.put("summary", "Location unknown");
            return response;
        }
        double lat = Double.parseDouble(call.param("_renvitro_lat"));
        double lon = Double.parseDouble(call.param("_renvitro_lon"));
        JsonNode serverConfig = server.serverConfig();
        SiteData nearest = null;
        double nearestKm = Double.MAX_VALUE;
        for (String id : SiteData.siteIds(server)) {
            SiteData site = SiteData.load(server, id);
            JsonNode location = site.location(serverConfig.path("sitegroups"));
            if (location != null) {
                double km = distanceKm(lat, lon, location.path("lat").asDouble(), location.path("lon").asDouble());
                if (km < nearestKm) {
                    nearest = site;
                    nearestKm = km;
                }
            }
        }
        if (nearest == null || nearest.id.equals(current.id)) {
            response.put("summary", "You are at " + current.title());
            return response;
        }
        JsonNode texts = serverConfig.path("locatePrompt");
        prompt.put("message", String.format(texts.path("message").asText("%s"), nearest.title()));
        prompt.put("confirmButtonTitle", texts.path("confirmButtonTitle").asText());
        prompt.put("confirmButtonWebURL", nearest.homeUrl() + "?_renvitro_type=site&_renvitro_siteswitch=" + nearest.id);
        prompt.put("cancelButtonTitle", texts.path("cancelButtonTitle").asText());
        prompt.put("cancelButtonURL", current.homeUrl());
        response.put("summary", String.format("Nearest site: %s (%.1f km)", nearest.title(), nearestKm));
        return response;
    }

    private static boolean hasLocation(KurogoStubServer.Call call) {
        try {
            Double.parseDouble(call.param("_renvitro_lat"));
            Double.parseDouble(call.param("_renvitro_lon"));
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** The state of the site for the caller, as the API's root fields. */
    ObjectNode state(KurogoStubServer.Call call, SiteData site) throws IOException {
        Accounts.Session session = server.accounts.session(call, site);
        String deployHash = site.deployHash();
        ObjectNode state = KurogoStubServer.object();
        state.put("stateHash", KurogoStubServer.sha1(deployHash + "|" + (session == null ? "" : session.userId)));
        state.put("deployHash", deployHash);
        state.put("navigationMenuAPIHash", hash(menu(call, site, "navigation")));
        state.put("userMenuAPIHash", hash(menu(call, site, "user")));
        state.put("siteConfigAPIHash", hash(siteConfig(site)));
        state.put("unreadMessageCount", server.messaging.unreadCount(call.header("X-Kurogo-Device")));
        return state;
    }

    private static String hash(JsonNode node) throws IOException {
        return KurogoStubServer.sha1(KurogoStubServer.JSON.writeValueAsString(node));
    }

    void page(KurogoStubServer.Call call, SiteData site, String module, String name) throws IOException {
        server.awaitPageLatency();
        Accounts.Session session = server.accounts.session(call, site);
        if (server.loginRequired(site) && session == null) {
            call.redirect(loginUrl(site) + "&_kgologin_from_url="
                    + KurogoStubServer.encode(site.rootUrl() + "/" + module + "/" + (name.equals("index") ? "" : name)));
            return;
        }
        String template = site.page(module, name);
        if (template == null) {
            call.send(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>");
            return;
        }
        String html = template
                .replace("{{root}}", site.rootUrl())
                .replace("{{app}}", server.getAppUrl())
                .replace("{{title}}", site.title())
                .replace("{{user}}", session == null ? "Guest" : session.name)
                .replace("{{authLink}}", session == null
                        ? "<a href=\"" + loginUrl(site).replace("&", "&amp;") + "\">Sign in</a>"
                        : "<a href=\"" + logoutUrl(site).replace("&", "&amp;") + "\">Sign out</a>")
                .replace("{{messages}}", server.messaging.listHtml(call.header("X-Kurogo-Device")))
                .replace("{{edition}}", String.valueOf(server.edition(site)));
        ObjectNode state = state(call, site);
        for (Iterator<Map.Entry<String, JsonNode>> it = state.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!field.getKey().equals("deployHash")) {
                call.setHeader("X-Kurogo-Page-" + Character.toUpperCase(field.getKey().charAt(0)) + field.getKey().substring(1),
                        field.getValue().asText());
            }
        }
        call.setHeader("X-Kurogo-Page-Module", module);
        call.setHeader("X-Kurogo-Page-Command", name);
        call.setHeader("X-Kurogo-Page-Id", module + "/" + name);
        String etag = "\"" + KurogoStubServer.sha1(html + state) + "\"";
        call.setHeader("ETag", etag);
        call.setHeader("Cache-Control", "no-cache");
        // A page's own headers in site.json "pageHeaders" ("module/page": {name: value}), e.g. a max-age and X-Kurogo-Page-NotifyOnUpdate
        for (Iterator<Map.Entry<String, JsonNode>> it = site.config.path("pageHeaders").path(module + "/" + name).fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> header = it.next();
            call.setHeader(header.getKey(), header.getValue().asText());
        }
        call.send(etag.equals(call.header("If-None-Match")) ? 304 : 200, "text/html; charset=utf-8", html);
    }

    static String loginUrl(SiteData site) {
        return site.rootUrl() + "/login/?_kgologin_action=login&_kgologin_authority=" + site.authority();
    }

    static String logoutUrl(SiteData site) {
        return site.rootUrl() + "/login/logout?_kgologin_action=logout&_kgologin_authority=" + site.authority();
    }
}
