/*
 * Part of the stand-in for the Kurogo server and the Communicate messaging API (see KurogoStubServer): device
 * registration <root>/<messaging module>/register.json and unregister.json, which hand out the Communicate
 * session (app_id, target_type, messaging_url, device_id, token, token_expires), and the Communicate API
 * GET /api/applications/:app/:target/proximity/messages (messages.json of the data folder, ended ones left
 * out) and POST .../messages/:uuid/views (stored). The unread count is the served messages that the
 * caller's registered devices have not viewed.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class Messaging {
    static final String MEDIA_TYPE = "application/vnd.modo.communicate.v3";

    static class Registration {
        final String deviceId = UUID.randomUUID().toString();
        final String passKey = Long.toHexString(new SecureRandom().nextLong());
        final String kurogoDevice;
        String deviceToken;

        Registration(String kurogoDevice, String deviceToken) {
            this.kurogoDevice = kurogoDevice;
            this.deviceToken = deviceToken;
        }
    }

    private static class Token {
        final Registration registration;
        final long expiresAtSeconds;

        Token(Registration registration, long expiresAtSeconds) {
            this.registration = registration;
            this.expiresAtSeconds = expiresAtSeconds;
        }
    }

    private final KurogoStubServer server;
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Message ids viewed, per messaging device id, with the time the app sent. */
    private final Map<String, Map<String, String>> views = new ConcurrentHashMap<>();

    Messaging(KurogoStubServer server) {
        this.server = server;
    }

    void handleRegistration(KurogoStubServer.Call call, SiteData site, String command) throws IOException {
        JsonNode application = server.serverConfig().path("application");
        Registration registration = registrations.get(String.valueOf(call.param("device_id")));
        if (registration != null && !registration.passKey.equals(call.param("pass_key"))) {
            registration = null;
        }
        switch (command) {
            case "register": {
                if (!"android".equals(call.param("platform")) || call.param("device_token") == null) {
                    call.sendJson(200, KurogoApi.error(command, 2, "Missing parameter", "platform=android and device_token are required"));
                    return;
                }
                if (!application.path("id").asText().equals(call.param("app_id"))) {
                    call.sendJson(200, KurogoApi.error(command, 3, "Unknown application", "No application " + call.param("app_id")));
                    return;
                }
                if (registration == null) {
                    registration = new Registration(call.header("X-Kurogo-Device"), call.param("device_token"));
                    registrations.put(registration.deviceId, registration);
                }
                registration.deviceToken = call.param("device_token");
                long lifetime = server.tokenLifetime > 0 ? server.tokenLifetime : application.path("tokenLifetime").asLong(3600);
                String token = UUID.randomUUID().toString();
                tokens.put(token, new Token(registration, Instant.now().getEpochSecond() + lifetime));
                ObjectNode response = KurogoStubServer.object();
                response.put("device_id", registration.deviceId);
                response.put("pass_key", registration.passKey);
                response.put("app_id", application.path("id").asText());
                response.put("target_type", application.path("targetType").asText());
                response.put("messaging_url", server.getAppUrl());
                response.put("token", token);
                response.put("token_expires", lifetime);
                answer(call, site, command, response);
                break;
            }
            case "unregister":
                if (registration == null) {
                    call.sendJson(200, KurogoApi.error(command, 3, "Unknown device", "device_id and pass_key match no registration"));
                    return;
                }
                Registration removed = registrations.remove(registration.deviceId);
                tokens.values().removeIf(t -> t.registration == removed);
                answer(call, site, command, KurogoStubServer.object());
                break;
            default:
                call.sendJson(404, KurogoApi.error(command, 1, "Unknown command", command + " is not served"));
        }
    }

    private void answer(KurogoStubServer.Call call, SiteData site, String command, ObjectNode response) throws IOException {
        ObjectNode envelope = KurogoStubServer.object();
        envelope.put("command", command);
        envelope.set("response", response);
        envelope.putNull("error");
        envelope.setAll(server.api.state(call, site));
        call.sendJson(200, envelope);
    }

    /** /api/applications/:application_slug/:target_type/proximity/messages[/:uuid/views] */
    void handleCommunicate(KurogoStubServer.Call call) throws IOException {
        List<String> path = call.segments;
        String accept = call.header("Accept");
        if (accept != null && !accept.contains(MEDIA_TYPE) && !accept.contains("*/*")) {
            call.sendJson(406, apiError(406, "Accept " + MEDIA_TYPE));
            return;
        }
        String authorization = call.header("Authorization");
        Token token = authorization == null || !authorization.startsWith("Bearer ") ? null : tokens.get(authorization.substring(7));
        if (token == null || token.expiresAtSeconds < Instant.now().getEpochSecond()
                || !registrations.containsKey(token.registration.deviceId)) {
            call.sendJson(401, apiError(401, "Missing, unknown or expired token"));
            return;
        }
        JsonNode application = server.serverConfig().path("application");
        if (path.size() < 6 || !path.get(2).equals(application.path("id").asText())
                || !path.get(3).equals(application.path("targetType").asText())
                || !path.get(4).equals("proximity") || !path.get(5).equals("messages")) {
            call.sendJson(404, apiError(404, "No such resource"));
            return;
        }
        if (path.size() == 6 && call.method.equals("GET")) {
            ObjectNode answer = KurogoStubServer.object();
            answer.set("data", activeMessages());
            call.sendJson(200, answer);
        } else if (path.size() == 8 && path.get(7).equals("views") && call.method.equals("POST")) {
            String messageId = path.get(6);
            if (!ids(activeMessages()).contains(messageId)) {
                call.sendJson(404, apiError(404, "No message " + messageId));
                return;
            }
            if (!token.registration.deviceId.equals(call.param("device_id")) || call.param("viewed_at") == null) {
                call.sendJson(422, apiError(422, "device_id of the token and viewed_at are required"));
                return;
            }
            views.computeIfAbsent(token.registration.deviceId, d -> new ConcurrentHashMap<>()).put(messageId, call.param("viewed_at"));
            ObjectNode view = KurogoStubServer.object();
            ObjectNode data = view.putObject("data");
            data.put("message_id", messageId);
            data.put("device_id", token.registration.deviceId);
            data.put("viewed_at", call.param("viewed_at"));
            call.sendJson(201, view);
        } else {
            call.sendJson(405, apiError(405, call.method + " not allowed here"));
        }
    }

    private static ObjectNode apiError(int status, String message) {
        ObjectNode answer = KurogoStubServer.object();
        ObjectNode error = answer.putObject("error");
        error.put("status", status);
        error.put("message", message);
        return answer;
    }

    /** The messages of the data that have not ended, image URLs and links (caption) made absolute. */
    private ArrayNode activeMessages() throws IOException {
        ArrayNode active = KurogoStubServer.JSON.createArrayNode();
        long now = Instant.now().getEpochSecond();
        for (JsonNode message : server.readJson(server.dataDir().resolve("messages.json")).path("data")) {
            String end = message.path("details").path("end").asText(null);
            try {
                if (end != null && OffsetDateTime.parse(end).toEpochSecond() < now) {
                    continue;
                }
            } catch (DateTimeParseException ignored) {
                // An end that can't be read doesn't end the message.
            }
            ObjectNode copy = message.deepCopy();
            JsonNode image = copy.path("details").path("content").path("image");
            if (image instanceof ObjectNode && image.path("url").asText().startsWith("/")) {
                ((ObjectNode) image).put("url", server.getAppUrl() + image.path("url").asText());
            }
            JsonNode content = copy.path("details").path("content");
            if (content instanceof ObjectNode && content.path("caption").asText().startsWith("/")) {
                ((ObjectNode) content).put("caption", server.getAppUrl() + content.path("caption").asText());
            }
            active.add(copy);
        }
        return active;
    }

    private static Set<String> ids(ArrayNode messages) {
        Set<String> ids = new HashSet<>();
        messages.forEach(m -> ids.add(m.path("id").asText()));
        return ids;
    }

    /**
     * Ids of messages viewed from any messaging device registered with this Kurogo device; a caller that names
     * none (the tabbed screen's requests) is the device whose registrations named none.
     */
    private Set<String> viewedBy(String kurogoDevice) {
        Set<String> viewed = new HashSet<>();
        for (Registration registration : registrations.values()) {
            if (Objects.equals(kurogoDevice, registration.kurogoDevice)) {
                viewed.addAll(views.getOrDefault(registration.deviceId, Map.of()).keySet());
            }
        }
        return viewed;
    }

    int unreadCount(String kurogoDevice) throws IOException {
        Set<String> unread = ids(activeMessages());
        unread.removeAll(viewedBy(kurogoDevice));
        return unread.size();
    }

    /** The served messages as HTML list items, unviewed ones marked, for pages that show {{messages}}. */
    String listHtml(String kurogoDevice) throws IOException {
        Set<String> viewed = viewedBy(kurogoDevice);
        List<String> items = new ArrayList<>();
        for (JsonNode message : activeMessages()) {
            JsonNode content = message.path("details").path("content");
            items.add("<li>" + (viewed.contains(message.path("id").asText()) ? "" : "<b>New:</b> ")
                    + content.path("title").asText().replace("<", "&lt;") + " - "
                    + content.path("body").asText().replace("<", "&lt;") + "</li>");
        }
        return String.join("\n", items);
    }

    /** Views stored for a messaging device id: message id to the viewed_at the app sent. */
    Map<String, String> viewsOf(String deviceId) {
        return Map.copyOf(views.getOrDefault(deviceId, Map.of()));
    }
}
