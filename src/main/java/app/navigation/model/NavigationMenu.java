/*
 * Turns one menu of the "menus" reply into a NavigationMenu. fromJson reads the title, icon and
 * open-menu description, builds one NavigationSection per entry of "sections" (each builds its own
 * NavigationGroup links), and fills the footer and search form only when those keys hold JSON
 * objects. There are no setters, so only fromJson fills a menu.
 */
package app.navigation.model;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

import app.renvitro.Link;
import app.renvitro.RenviTroCreator;

/**
 * The user menu or the navigation menu of the site ("menus" reply: title, image, titleOpen,
 * sections, siteSearchForm, footer).
 */
public class NavigationMenu {
    private String title;
    private Link icon;
    private String contentDescription;
    private final List<NavigationSection> sections = new ArrayList<>();
    private MenuSegment segment;
    private SearchTemplate searchTemplate;

    public static NavigationMenu fromJson(JsonNode node) {
        NavigationMenu menu = new NavigationMenu();
        menu.title = NavigationGroup.text(node, "title");
        menu.icon = RenviTroCreator.create(NavigationGroup.text(node, "image"));
        menu.contentDescription = NavigationGroup.text(node, "titleOpen");
        // A missing "sections" key leaves the list empty rather than null, so getSections never
        // returns null.
        JsonNode sections = node.get("sections");
        if (sections != null) {
            for (JsonNode section : sections) {
                menu.sections.add(NavigationSection.fromJson(section));
            }
        }
        JsonNode footer = node.get("footer");
        // A footer that is absent, JSON null or not an object leaves segment null, so callers of
        // getSegment must check for null.
        if (footer != null && footer.isObject()) {
            menu.segment = new MenuSegment();
            menu.segment.html = NavigationGroup.text(footer, "html");
            menu.segment.text = NavigationGroup.text(footer, "siteText");
            menu.segment.url = NavigationGroup.text(footer, "siteTextURL");
            // path never returns null, so a missing height reads as 0 dp.
            menu.segment.heightDp = footer.path("height").asInt();
        }
        JsonNode search = node.get("siteSearchForm");
        // The same rule holds here: without an object, getSearchTemplate returns null.
        if (search != null && search.isObject()) {
            menu.searchTemplate = new SearchTemplate();
            menu.searchTemplate.url = NavigationGroup.text(search, "actionURL");
            menu.searchTemplate.queryParameter = NavigationGroup.text(search, "textInputName");
            menu.searchTemplate.label = NavigationGroup.text(search, "textInputPlaceholder");
        }
        return menu;
    }

    public String getTitle() {
        return title;
    }

    public Link getIcon() {
        return icon;
    }

    public String getContentDescription() {
        return contentDescription;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<NavigationSection> getSections() {
        return sections;
    }

    public MenuSegment getSegment() {
        return segment;
    }

    public SearchTemplate getSearchTemplate() {
        return searchTemplate;
    }
}
