/*
 * Fetches the "navigation" endpoint with the device's location parameters and stores what it
 * returns. That covers the navigation groups, kept in memory and saved, the home-page
 * navigation-bar setting, and the user and navigation menus. execute proceeds only while the
 * static isRunning flag is false and then sets it. onResponse and onFailure clear the flag, so a
 * second call is skipped while one request is outstanding.
 */
package app.pagerefresh;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.navigation.model.NavigationGroup;
import app.navigation.model.NavigationMenu;

import welbemex.kurogo.application.AppConfig;

/** Site user menu and navigation. */
public class NavigationRequest extends BaseRequest implements okhttp3.Callback, ResponseParser.ParseCallback  {


    // static volatile fields
    public static volatile boolean isRunning;

    /**
     * Location parameters are taken once, at construction, so the request carries whatever
     * getLocationParams returned at that moment.
     */
    public NavigationRequest() {
        super("kurogo", "navigation");

        HashMap<String, List<String>> requestParams = GeoLocator.getInstance().getLocationParams();

        params.putParams(requestParams);

    }

    @Override
    public boolean parse(JsonNode result) {

        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper(factory);
        factory.setCodec(mapper);

        // Groups are parsed with SiteConfigRequest's parser. The raw JSON is also saved, so that
        // AppConfig2 can load it back later.
        JsonNode groupLinksNode = result.get("navigationGroupLinks");
        if (groupLinksNode != null && !groupLinksNode.isNull()) {
            Map<String, NavigationGroup> navColl = SiteConfigRequest.parseNavigationGroups(groupLinksNode);
            String _tag = AppConfig2.TAG;
            if (AppConfig.isCacheEnabled()) {
                navColl.size();
            } else {
                navColl.size();
            }
            AppConfig2.navigationGroups = navColl;

            AppConfig2.saveNavigationGroups(groupLinksNode);
        }


        JsonNode homeNavNode = result.get("siteHomeHasNavigationBar");
        if (homeNavNode != null && !homeNavNode.isNull()) {
            AppConfig2.setSiteHomeHasNavigationBar(homeNavNode.asText());
        }

        JsonNode menusNode = result.get("menus");
        if (menusNode != null && !menusNode.isNull()) {
            if (!menusNode.isNull()) {
                Iterator<JsonNode> it = menusNode.elements();
                while (it.hasNext()) {
                    JsonNode menu = it.next();
                    if (menu != null && !menu.isNull()) {
                        // Menus are chosen by id. "user" and "navigation" are stored, while any
                        // other id, or an entry without one, is skipped. A repeated id overwrites
                        // the earlier menu.
                        if (menu.has("id")) {
                            String menuId = menu.get("id").asText();
                            if (menuId.equals("user")) {
                                AppConfig2.setUserMenu(NavigationMenu.fromJson(menu));
                            } else if (menuId.equals("navigation")) {
                                AppConfig2.setNavigationMenu(NavigationMenu.fromJson(menu));
                            }
                        }
                    }

                }

            }
        }
        return true;
    }

    @Override
    public void onResponse(okhttp3.Call call, Response response) throws IOException {
        // The flag is cleared before the superclass handles the reply, so a new request may start
        // while this one is still being parsed.
        isRunning = false;
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(okhttp3.Call call, IOException e) {
        super.onFailure(call, e);
        isRunning = false;
    }

    @Override
    public void execute() {
        // Calls made while a navigation request is outstanding do nothing, including the one from
        // HelloTask's uncached path.
        if (!isRunning) {
            isRunning = true;
            super.execute();
        }
    }
}
