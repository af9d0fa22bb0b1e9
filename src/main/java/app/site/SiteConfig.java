package app.site;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import app.location4.AppConfig2;
import app.navigation.model.NavigationGroup;
import app.renvitro.MutableRenviTro;
import welbemex.kurogo.application.AppConfig;

/**
 * The site that the app shows, by its root url. Its state is the legacy layer's (AppConfig2); this
 * adds the root server that a site switch sets and keeps.
 */
public class SiteConfig extends AppConfig2 {
    private static final String PREF_ROOT_SERVER = "LastRootServer";

    public static String rootUrl = AppConfig.getRootServer();

    /** Switches to the site under rootUrl: the previous site's state is dropped. */
    public SiteConfig(String rootUrl) {
        super(rootUrl);
        SiteConfig.rootUrl = rootUrl;
        siteUrl = rootUrl;
        setRootUrl(rootUrl);
    }

    /** Keeps the root server for the next start. */
    public static void persist() {
        AppConfig.rootServer = rootUrl;
        AppConfig.setAppPref(PREF_ROOT_SERVER, rootUrl);
    }

    public static Map<String, NavigationGroup> getNavigationGroups() {
        return navigationGroups;
    }

    /** A url of another site, or of a site with no configuration yet, is shown after the splash. */
    public static boolean needsSplash(String url) {
        return !isSitePage(url) || loadSiteConfig() == null;
    }

    /** The app starts again for a url of another site, or once the site's kept configuration is gone (a reset cleared it). */
    public static boolean isResetRequired(MutableRenviTro renviTro) {
        return renviTro == null || !isSitePage(renviTro.getExternalUrl()) || getString(PREF_SITE_CONFIG, null) == null;
    }

    public static String getHomeModule() {
        return setting("homeModule");
    }

    public static String getShowActionBarOnHome() {
        return setting("showActionBarOnHome");
    }

    private static String setting(String name) {
        JsonNode settings = loadSiteSettings();
        JsonNode value = settings != null ? settings.get(name) : null;
        return value != null && !value.isNull() ? value.asText() : null;
    }
}
