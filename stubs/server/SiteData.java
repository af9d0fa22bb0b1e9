/*
 * Part of the stand-in for the Kurogo server (see KurogoStubServer): one site of its data folder,
 * sites/<id>/site.json and sites/<id>/pages/<module>/<page>.html, read afresh on each request, with the
 * site's URLs and menus made absolute for the address the server listens on.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

class SiteData {
    final String id;
    final JsonNode config;
    final Path dir;
    private final KurogoStubServer server;

    private SiteData(KurogoStubServer server, String id, Path dir, JsonNode config) {
        this.server = server;
        this.id = id;
        this.dir = dir;
        this.config = config;
    }

    /** The site with this id, or null when the data folder holds none. */
    static SiteData load(KurogoStubServer server, String id) throws IOException {
        Path dir = server.dataDir().resolve("sites").resolve(id).normalize();
        if (!dir.getParent().equals(server.dataDir().resolve("sites").normalize()) || !Files.isRegularFile(dir.resolve("site.json"))) {
            return null;
        }
        return new SiteData(server, id, dir, server.readJson(dir.resolve("site.json")));
    }

    static List<String> siteIds(KurogoStubServer server) throws IOException {
        List<String> ids = new ArrayList<>();
        try (Stream<Path> dirs = Files.list(server.dataDir().resolve("sites"))) {
            dirs.filter(d -> Files.isRegularFile(d.resolve("site.json"))).forEach(d -> ids.add(d.getFileName().toString()));
        }
        ids.sort(null);
        return ids;
    }

    String text(String field) {
        JsonNode node = config.get(field);
        return node == null || node.isNull() ? null : node.asText();
    }

    String title() {
        return text("title");
    }

    String authority() {
        return text("authority");
    }

    String messagingModule() {
        return text("messagingModule");
    }

    String rootUrl() {
        return server.siteUrl(id);
    }

    String homeUrl() {
        return resolve(text("home"));
    }

    /** A URL of the data: absolute as is, "/x" on the server, any other relative to the site root. */
    String resolve(String url) {
        if (url == null || url.contains("://") || url.startsWith("tel:") || url.startsWith("mailto:")) {
            return url;
        }
        return url.startsWith("/") ? server.getAppUrl() + url : rootUrl() + "/" + url;
    }

    /** Hash of all the site's files (and of its being served without tabs): changes with every deploy of new data. */
    String deployHash() throws IOException {
        StringBuilder all = new StringBuilder();
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                all.append(dir.relativize(file)).append('\n').append(Files.readString(file)).append('\n');
            }
        }
        return KurogoStubServer.sha1(all + (server.legacy(this) ? "legacy" : ""));
    }

    /** The page file of a module, or null. */
    String page(String module, String page) throws IOException {
        Path pages = dir.resolve("pages");
        Path file = pages.resolve(module).resolve(page + ".html").normalize();
        return file.startsWith(pages) && Files.isRegularFile(file) ? Files.readString(file) : null;
    }

    /** Location of the site: its own, else that of its site group; null when neither is known. */
    JsonNode location(JsonNode sitegroups) {
        JsonNode own = config.get("location");
        if (own != null) {
            return own;
        }
        JsonNode group = sitegroups.get(text("sitegroup") == null ? "" : text("sitegroup"));
        return group == null ? null : group.get("location");
    }

    /** A copy of a menu of the data with each link URL made absolute. */
    ObjectNode menu(String name) {
        JsonNode menus = config.get("menus");
        JsonNode menu = menus == null ? null : menus.get(name);
        if (menu == null || !menu.isObject()) {
            return null;
        }
        ObjectNode copy = menu.deepCopy();
        for (JsonNode section : copy.withArray("sections")) {
            resolveLinks(section.get("links"), "url", "image");
        }
        if (copy.get("siteSearchForm") instanceof ObjectNode) {
            resolveField((ObjectNode) copy.get("siteSearchForm"), "actionURL");
        }
        if (copy.get("footer") instanceof ObjectNode) {
            resolveField((ObjectNode) copy.get("footer"), "siteTextURL");
        }
        return copy;
    }

    /** navigationGroupLinks of the data, link URLs made absolute. */
    ObjectNode navigationGroupLinks() {
        JsonNode groups = config.get("navigationGroupLinks");
        ObjectNode copy = groups instanceof ObjectNode ? ((ObjectNode) groups).deepCopy() : KurogoStubServer.object();
        for (Iterator<Map.Entry<String, JsonNode>> it = copy.fields(); it.hasNext(); ) {
            resolveLinks(it.next().getValue().get("links"), "url", "image");
        }
        return copy;
    }

    /** tabInfo.tabs for hello: empty for a site without tabs (served to the legacy module screen). */
    ArrayNode tabs() {
        ArrayNode tabs = KurogoStubServer.JSON.createArrayNode();
        JsonNode data = config.get("tabs");
        if (data != null) {
            for (JsonNode tab : data) {
                ObjectNode item = tabs.addObject();
                item.put("title", tab.path("title").asText());
                item.put("rootURL", resolve(tab.path("url").asText()));
                item.put("iconType", tab.path("iconType").asText());
                if (tab.hasNonNull("navbarImage")) {
                    item.put("navbarImage", resolve(tab.get("navbarImage").asText()));
                }
            }
        }
        return tabs;
    }

    private void resolveLinks(JsonNode links, String... fields) {
        if (links != null) {
            for (JsonNode link : links) {
                if (link instanceof ObjectNode) {
                    for (String field : fields) {
                        resolveField((ObjectNode) link, field);
                    }
                }
            }
        }
    }

    private void resolveField(ObjectNode node, String field) {
        if (node.hasNonNull(field)) {
            node.put(field, resolve(node.get(field).asText()));
        }
    }
}
