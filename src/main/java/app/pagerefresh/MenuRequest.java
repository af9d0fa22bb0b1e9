/*
 * Requests the menus endpoint, optionally limited to the user or navigation menu, and stores each
 * menu found in the response. For each "user" and "navigation" node present, the raw node is saved
 * as a preference inside an object keyed by the current user or site. The parsed NavigationMenu is
 * then set on AppConfig2.
 */
package app.pagerefresh;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;

import app.location4.AppConfig2;
import app.navigation.model.NavigationMenu;

/**
 * Pulls down the navigation and user menus from the Kurogo server.
 */
public class MenuRequest extends BaseRequest implements okhttp3.Callback, ResponseParser.ParseCallback {
    /**
     * Any type other than "user" or "navigation" adds no menu parameter.
     */
    public MenuRequest(String type) {
        super("kurogo", "menus");
        if(type.equals("user")) {
            addParams("menu", Collections.singletonList("user"));
        } else if(type.equals("navigation")) {
            addParams("menu", Collections.singletonList("navigation"));
        }
    }

    @Override
    public boolean parse(JsonNode json) {

        // The mapper is only used to create empty object nodes.
        JsonFactory jsonFactory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(jsonFactory);
        jsonFactory.setCodec(mapper);

        JsonNode userNode = json.get("user");
        if (userNode != null && !userNode.isNull()) {
            NavigationMenu newMenu = NavigationMenu.fromJson(userNode);
            ObjectNode moduleNode = mapper.createObjectNode();
            // Initialised on demand because its value becomes the key of the stored object, e.g.
            // {"<currentUser>": {…user menu…}}.
            if (AppConfig2.currentUser == null) {
                AppConfig2.initCurrentUser();
            }
            moduleNode.set(AppConfig2.currentUser, userNode);
            AppConfig2.setPref("UserMenu", moduleNode.toString());
            AppConfig2.setUserMenu(newMenu);
        }

        JsonNode navigationNode = json.get("navigation");
        if (navigationNode != null && !navigationNode.isNull()) {
            NavigationMenu newMenu = NavigationMenu.fromJson(navigationNode);
            ObjectNode moduleNode = mapper.createObjectNode();
            // Same pattern as the user menu, keyed by the current site instead.
            if(AppConfig2.currentSite == null) AppConfig2.initCurrentSite();
            moduleNode.set(AppConfig2.currentSite, navigationNode);
            AppConfig2.setPref("NavigationMenu", moduleNode.toString());
            AppConfig2.setNavigationMenu(newMenu);
        }
        // Returns true even when neither node is present.
        return true;
    }
}
