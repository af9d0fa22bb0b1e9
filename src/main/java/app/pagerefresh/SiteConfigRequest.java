/*
 * Requests the siteconfig endpoint, adding location parameters when GeoLocator has them, and
 * applies the parts of the answer it knows. A theme node becomes a SiteTheme that is set, saved as
 * JSON and announced to listeners. The navbar image, navigation groups and home-navigation-bar
 * flag are read only when the new navigation is enabled. Each field is applied only if present and
 * non-null, and parse returns true whenever it does not throw.
 */
package app.pagerefresh;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.location4.SiteTheme;
import app.navigation.model.NavigationGroup;
import app.util.BitmapHolder;
import welbemex.kurogo.application.AppConfig;

/**
 * Pulls down the site config information from the Kurogo server.
 */
public class SiteConfigRequest extends BaseRequest {

    public SiteConfigRequest() {
        super("kurogo", "siteconfig");

        // When no location is available, no parameters are added.
        if(GeoLocator.getInstance().getLocationParams() != null) {
            HashMap<String, List<String>> locationMap = GeoLocator.getInstance().getLocationParams();
            params.putParams(locationMap);
        }
    }

    @Override
    public boolean parse(JsonNode json) {

        JsonNode theme = json.get("theme");
        if(theme != null && !theme.isNull()){
            SiteTheme siteTheme = new SiteTheme();
            // Styles are applied before the theme is set and listeners are notified, so listeners
            // see the finished theme.
            siteTheme.applyStyles(theme);
            AppConfig2.setTheme(siteTheme);
            AppConfig2.storeThemeJson(theme);
            siteTheme.notifyListeners();
        }


        if(AppConfig.shouldUseNewNavigation()) {
            JsonNode navbarImage = json.get("navbarImage");
            if (navbarImage != null && !navbarImage.isNull()) {
                String imageID = navbarImage.asText();
                // Checked only when a navbar image is present, and thrown undeclared out of parse.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                }
                RenviTroImpl url = new RenviTroImpl(imageID, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                AppConfig2.navbarImageUrl = url;
                // The raw ID is saved as a preference while the built URL is kept in AppConfig2.
                // The image is then added to BitmapHolder through AppConfig2.getNavbarImage().
                AppConfig2.setPref("navbarImage", imageID);
                BitmapHolder.navbarImage.addImageUrl(AppConfig2.getNavbarImage());
            }

            JsonNode linkGroups = json.get("navigationGroupLinks");
            if (linkGroups != null && !linkGroups.isNull()) {
                // The parsed map replaces the current groups, and the raw node is stored
                // separately.
                Map<String, NavigationGroup> groups = parseNavigationGroups(linkGroups);
                AppConfig2.navigationGroups = groups;
                AppConfig2.storeNavigationGroups(linkGroups);
            }
            JsonNode homeNav = json.get("siteHomeHasNavigationBar");
            if(homeNav != null && !homeNav.isNull()) {
                String homeNavigation = homeNav.asText();
                AppConfig2.setSiteHomeHasNavigationBar(homeNavigation);
            }
        }
        return true;
    }

    /**
     * Turns an object of group ID to group JSON into a map keyed by the same ID; e.g. {"main":
     * {…}} gives one NavigationGroup whose id is "main". Null values are skipped, and a node with
     * no fields yields an empty map.
     */
    public static Map<String, NavigationGroup> parseNavigationGroups(JsonNode linkGroups) {
        Map<String, NavigationGroup> groups = new HashMap<>();
        for(Iterator<Map.Entry<String,JsonNode>> it = linkGroups.fields(); it.hasNext(); ) {
            Map.Entry<String, com.fasterxml.jackson.databind.JsonNode> stringJsonNodeEntry = it.next();
            if(stringJsonNodeEntry.getKey() == null || stringJsonNodeEntry.getValue() == null ||
                    stringJsonNodeEntry.getValue().isNull()) {
                continue;
            }
            NavigationGroup group = NavigationGroup.fromJson(stringJsonNodeEntry.getValue());
            // Set after fromJson, so the map key and the group's id always match.
            group.id = stringJsonNodeEntry.getKey();
            groups.put(group.id, group);
        }
        return groups;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
