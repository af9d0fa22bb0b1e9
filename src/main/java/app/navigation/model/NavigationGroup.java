package app.navigation.model;

import com.fasterxml.jackson.databind.JsonNode;

import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;

/**
 * One link of a menu section, or one of the site's navigation groups ("navigationGroupLinks",
 * keyed by id): its title, subtitle, URL and icon.
 */
public class NavigationGroup {
    public String id;
    public String title;
    public String subtitle;
    public MutableRenviTro url;
    public Link icon;
    public String iconDescription;

    public static NavigationGroup fromJson(JsonNode node) {
        NavigationGroup group = new NavigationGroup();
        group.id = text(node, "id");
        group.title = text(node, "title");
        group.subtitle = text(node, "subtitle");
        group.url = RenviTroCreator.create(text(node, "url"));
        group.icon = RenviTroCreator.create(text(node, "image"));
        group.iconDescription = text(node, "imageAlt");
        return group;
    }

    static String text(JsonNode node, String key) {
        JsonNode value = node.get(key);
        return value == null || value.isNull() ? null : value.asText();
    }
}
