/*
 * Builds one menu section from a JSON node. The "heading" text becomes title, which is null when
 * absent or JSON null. Each entry of "links" becomes a NavigationGroup, in order, and a missing
 * "links" leaves items empty.
 */
package app.navigation.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of a menu: a heading (may be null) and its links.
 */
public class NavigationSection {
    public String title;
    public final List<NavigationGroup> items = new ArrayList<>();

    public static NavigationSection fromJson(JsonNode node) {
        NavigationSection section = new NavigationSection();
        section.title = NavigationGroup.text(node, "heading");
        JsonNode links = node.get("links");
        if (links != null) {
            for (JsonNode link : links) {
                section.items.add(NavigationGroup.fromJson(link));
            }
        }
        return section;
    }
}
