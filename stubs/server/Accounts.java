/*
 * Part of the stand-in for the Kurogo server (see KurogoStubServer): sign-in under <root>/login/ for the users
 * of server.json. The login form sets a session cookie and sends the browser to the app's
 * <app id>://kgologin_return URL; the login return API answers the "logintoken" command with a login token
 * API (signs in again) and a logout token API (ends the sessions, "logouttoken", with the site's login options).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Accounts {
    static final String COOKIE = "kgo_session";

    static class Session {
        final String id = UUID.randomUUID().toString();
        final String userId;
        final String name;
        final String authority;
        final String loginToken;

        Session(String userId, String name, String authority, String loginToken) {
            this.userId = userId;
            this.name = name;
            this.authority = authority;
            this.loginToken = loginToken;
        }
    }

    private final KurogoStubServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** One-time tokens of the login return API, to the session they hand over. */
    private final Map<String, Session> returnTokens = new ConcurrentHashMap<>();
    /** The page each login return token's sign-in started from (where the return API sends the user back). */
    private final Map<String, String> returnTargets = new ConcurrentHashMap<>();
    /** Long-lived tokens of the login and logout token APIs, to the user they stand for. */
    private final Map<String, Session> loginTokens = new ConcurrentHashMap<>();

    Accounts(KurogoStubServer server) {
        this.server = server;
    }

    /** The caller's session on the site's authority, or null. */
    Session session(KurogoStubServer.Call call, SiteData site) {
        String id = call.cookie(COOKIE);
        Session session = id == null ? null : sessions.get(id);
        return session != null && session.authority.equals(site.authority()) ? session : null;
    }

    void handle(KurogoStubServer.Call call, SiteData site, String command) throws IOException {
        String authority = call.param("_kgologin_authority") == null ? site.authority() : call.param("_kgologin_authority");
        switch (command) {
            case "":
            case "index":
                form(call, site, call.param("failed") == null ? "" : "Sign-in failed. Try again.");
                break;
            case "login":
                JsonNode user = server.serverConfig().path("users").path(authority).path(String.valueOf(call.param("username")));
                if (user.isMissingNode() || !user.path("password").asText().equals(call.param("password"))) {
                    form(call, site, "Wrong user name or password.");
                    return;
                }
                Session session = startSession(call, call.param("username"), user.path("name").asText(), authority, UUID.randomUUID().toString());
                String returnToken = UUID.randomUUID().toString();
                returnTokens.put(returnToken, session);
                returnTargets.put(returnToken, target(call, site));
                call.redirect(returnUrl("login", 1, authority)
                        + "&_kgologin_return_api=" + KurogoStubServer.encode(site.rootUrl() + "/login/return.json?token=" + returnToken)
                        + "&_kgologin_success_url=" + KurogoStubServer.encode(target(call, site)));
                break;
            case "cancel":
                call.redirect(returnUrl("cancel", 0, authority)
                        + "&_kgologin_return_api=" + KurogoStubServer.encode(site.rootUrl() + "/login/return.json")
                        + "&_kgologin_failure_url=" + KurogoStubServer.encode(target(call, site)));
                break;
            case "logout":
                Session current = session(call, site);
                if (current == null) {
                    call.redirect(site.homeUrl());
                    return;
                }
                sessions.remove(current.id);
                call.addHeader("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                call.redirect(returnUrl("logout", 1, authority)
                        + "&_kgologin_return_api=" + KurogoStubServer.encode(site.rootUrl() + "/login/logout.json?token=" + current.loginToken)
                        + "&_kgologin_success_url=" + KurogoStubServer.encode(site.homeUrl()));
                break;
            case "return.json":
                String from = call.param("token") == null ? null : returnTargets.remove(call.param("token"));
                answerLogin(call, site, call.param("token") == null ? null : returnTokens.remove(call.param("token")), from);
                break;
            case "token.json":
                Session known = call.param("token") == null ? null : loginTokens.get(call.param("token"));
                answerLogin(call, site, known == null ? null
                        : startSession(call, known.userId, known.name, known.authority, known.loginToken), null);
                break;
            case "logout.json":
                Session ended = call.param("token") == null ? null : loginTokens.remove(call.param("token"));
                if (ended == null) {
                    call.sendJson(403, KurogoApi.error("logouttoken", 401, "Not signed in", "Unknown or used logout token"));
                    return;
                }
                sessions.values().removeIf(s -> s.loginToken.equals(ended.loginToken));
                call.addHeader("Set-Cookie", COOKIE + "=; Path=/; Max-Age=0");
                ObjectNode response = KurogoStubServer.object();
                response.put("login", false);
                response.put("userId", ended.userId);
                response.put("authority", ended.authority);
                response.put("returnURL", KurogoStubServer.encode(site.homeUrl()));
                // The site's login options come with the sign-out: "clearSessionData" makes the app clear its cookies
                // then, and not after a sign-in, whose session cookie it would drop with them.
                response.set("options", site.config.path("loginOptions").deepCopy());
                call.sendJson(200, envelope("logouttoken", response));
                break;
            default:
                call.send(404, "text/plain", "Not found");
        }
    }

    private Session startSession(KurogoStubServer.Call call, String userId, String name, String authority, String loginToken) {
        Session session = new Session(userId, name, authority, loginToken);
        sessions.put(session.id, session);
        call.addHeader("Set-Cookie", COOKIE + "=" + session.id + "; Path=/; HttpOnly");
        return session;
    }

    /** Answers "logintoken" for a session handed over by a token; a missing or used token is refused. */
    private void answerLogin(KurogoStubServer.Call call, SiteData site, Session session, String from) throws IOException {
        if (session == null || !sessions.containsKey(session.id)) {
            call.sendJson(403, KurogoApi.error("logintoken", 401, "Not signed in", "Unknown or used login token"));
            return;
        }
        call.addHeader("Set-Cookie", COOKIE + "=" + session.id + "; Path=/; HttpOnly");
        loginTokens.put(session.loginToken, session);
        JsonNode user = server.serverConfig().path("users").path(session.authority).path(session.userId);
        ObjectNode response = KurogoStubServer.object();
        response.put("login", true);
        response.put("userId", session.userId);
        response.put("authority", session.authority);
        ObjectNode attributes = response.putObject("userAttributes");
        for (Iterator<Map.Entry<String, JsonNode>> it = user.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!field.getKey().equals("password")) {
                attributes.put(field.getKey(), field.getValue().asText());
            }
        }
        response.put("returnURL", KurogoStubServer.encode(from != null && call.param("_kgologin_from_url") == null
                && call.param("_kgologin_referer_url") == null ? from : target(call, site)));
        response.put("loginTokenAPI", KurogoStubServer.encode(site.rootUrl() + "/login/token.json?token=" + session.loginToken));
        response.put("logoutTokenAPI", KurogoStubServer.encode(site.rootUrl() + "/login/logout.json?token=" + session.loginToken));
        response.put("appLockTimeout", site.config.path("appLockTimeout").asLong());
        call.sendJson(200, envelope("logintoken", response));
    }

    private static ObjectNode envelope(String command, ObjectNode response) {
        ObjectNode envelope = KurogoStubServer.object();
        envelope.put("command", command);
        envelope.set("response", response);
        envelope.putNull("error");
        return envelope;
    }

    /** Where the user goes after signing in or cancelling: the page asked for, else the referer, else home. */
    private static String target(KurogoStubServer.Call call, SiteData site) {
        for (String name : new String[] {"_kgologin_from_url", "_kgologin_referer_url"}) {
            String url = call.param(name);
            if (url != null) {
                // The app may send these encoded once more.
                return url.contains("://") ? url : URLDecoder.decode(url, StandardCharsets.UTF_8);
            }
        }
        return site.homeUrl();
    }

    private String returnUrl(String action, int status, String authority) throws IOException {
        return server.serverConfig().path("application").path("id").asText() + "://kgologin_return?_kgologin_action=" + action
                + "&_kgologin_status=" + status + "&_kgologin_authority=" + KurogoStubServer.encode(authority);
    }

    private void form(KurogoStubServer.Call call, SiteData site, String error) throws IOException {
        StringBuilder hidden = new StringBuilder();
        StringBuilder cancel = new StringBuilder(site.rootUrl() + "/login/cancel?");
        for (Map.Entry<String, String> param : call.params.entrySet()) {
            if (param.getKey().startsWith("_kgologin_")) {
                hidden.append("<input type=\"hidden\" name=\"").append(escape(param.getKey()))
                        .append("\" value=\"").append(escape(param.getValue())).append("\">\n");
                cancel.append(KurogoStubServer.encode(param.getKey())).append('=').append(KurogoStubServer.encode(param.getValue())).append('&');
            }
        }
        String html = Files.readString(server.dataDir().resolve("login.html"))
                .replace("{{root}}", site.rootUrl())
                .replace("{{title}}", site.title())
                .replace("{{error}}", escape(error))
                .replace("{{hidden}}", hidden.toString())
                .replace("{{cancel}}", escape(cancel.toString()));
        call.send(200, "text/html; charset=utf-8", html);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
