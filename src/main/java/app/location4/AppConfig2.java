package app.location4;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.activityresult.ActivityBase;
import app.api.models.GeneralApiResponse;
import app.error.ErrorDetails;
import app.navigation.model.NavigationGroup;
import app.navigation.model.NavigationMenu;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import welbemex.kurogo.application.AppConfig;

import static welbemex.kurogo.JsonExtensionsKt.parseJson;

/**
 * The state of the legacy Kurogo layer: what the hello, site config and menu requests of the
 * current server answered, kept in static fields and cached in the server's app preferences.
 */
public class AppConfig2 {
    public static final String TAG = AppConfig2.class.getSimpleName();

    /** Told when a hello request fails. */
    public interface SiteEventListener {
        void onHelloError(ErrorDetails details);
    }

    /** Told when a hello request succeeded and the configuration is current. */
    public interface ConfigListener {
        void onConfigUpdated();
    }

    /** Told when the site's navigation or user menu changed. */
    public interface SiteUpdateListener {
        void navigationMenuUpdate(NavigationMenu navigationMenu);

        void userMenuUpdate(NavigationMenu userMenu);
    }

    public static final ArrayList<SiteUpdateListener> siteUpdateListeners = new ArrayList<>();
    public static final ArrayList<SiteEventListener> siteEventListeners = new ArrayList<>();
    public static final ArrayList<ConfigListener> configListeners = new ArrayList<>();
    public static final ArrayList<Activity> activities = new ArrayList<>();

    private static final String PREF_HOME_URL = "HomeURL";
    private static final String PREF_VERSION_HASH = "VersionHash";
    private static final String PREF_DEPLOY_HASH = "LastKnownDeployHash";
    private static final String PREF_MESSAGING_URL = "MessagingURL";
    private static final String PREF_MESSAGING_MODULE_ID = "MessagingModuleId";
    protected static final String PREF_SITE_CONFIG = "SiteConfig";
    private static final String PREF_SITE_SETTINGS = "SiteSettings";
    private static final String PREF_THEME = "SiteTheme";
    private static final String PREF_NAVBAR_IMAGE = "navbarImage";
    private static final String PREF_HOME_HAS_NAVIGATION_BAR = "SiteHomeHasNavigationBar";
    private static final String PREF_NAVIGATION_GROUPS = "NavigationGroups";
    private static final String PREF_NAVIGATION_MENU = "NavigationMenu";
    private static final String PREF_USER_MENU = "UserMenu";

    /** The server root (hello rootURL), the base of every API call. */
    public static String baseUrl;
    public static String serverUrl;
    public static String siteUrl;
    public static String siteId;
    /** The first page of the site (hello homeURL). */
    public static String homeUrl;
    public static String startUrl;
    public static String defaultUrl;
    public static String loginUrl;
    public static String loginAuthority;
    public static String authority;
    public static String authFailedUrl;
    /** The device id the server gave (X-Kurogo-Device). */
    public static String device;
    public static String deviceId;
    public static String deployHash;
    public static String versionHash;
    public static String stateHash;
    public static String navigationState;
    public static String userMenuState;
    public static String siteConfigState;
    public static String unreadCountState;
    public static String messagingModuleId;
    public static String messagingUrl;
    public static MutableRenviTro navbarImageUrl;
    public static String currentUser;
    public static String currentSite;
    public static String serverVersion;
    public static String siteHomeHasNavigationBar;
    public static String flash;
    public static JsonNode siteConfig;
    public static JsonNode siteSettings;
    private static SiteTheme theme;
    /** The site's menus, and the cached JSON they were read from (null when none was cached). */
    public static NavigationMenu navigationMenu;
    public static NavigationMenu userMenu;
    public static JsonNode navigationMenuJson;
    public static JsonNode userMenuJson;
    /** The site's navigation groups by id (navigationGroupLinks). */
    public static Map<String, NavigationGroup> navigationGroups;
    // What the last replies of the server said (ResponseParser, through BaseRequest).
    public static JsonNode modules;
    public static JsonNode sites;
    public static JsonNode menus;
    public static JsonNode config;
    public static JsonNode userModules;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts the configuration of a site (its url key or base url) anew: what the previous site's
     * requests left in memory is dropped, so that it is read again from the site's cache and
     * server.
     */
    public AppConfig2(String site) {
        resetServer();
    }

    // region preferences of the current server
    private static SharedPreferences prefs() {
        SharedPreferences prefs = AppConfig.getAppPreferences();
        return prefs != null ? prefs : AppConfig.getGlobalPreferences();
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setPref(String key, String value) {
        putString(key, value);
    }

    public static void removePref(String key) {
        prefs().edit().remove(key).apply();
    }

    private static JsonNode loadJson(String key) {
        String json = getString(key, null);
        try {
            return json == null ? null : parseJson(json);
        } catch (RuntimeException e) {
            return null;
        }
    }
    // endregion

    // region hello
    public static void setRootUrl(String url) {
        baseUrl = url;
        serverUrl = url;
    }

    public static void setHomeUrl(String url) {
        homeUrl = url;
        // The site is known by its home page, the page that the splash opens (or finds in the cache).
        siteId = url;
        if (startUrl == null) {
            startUrl = url;
        }
        defaultUrl = url;
        putString(PREF_HOME_URL, url);
    }

    public static String loadHomeUrl() {
        if (homeUrl == null) {
            String url = getString(PREF_HOME_URL, null);
            if (url != null) {
                setHomeUrl(url);
            }
        }
        return homeUrl;
    }

    public static String loadVersionHash() {
        versionHash = getString(PREF_VERSION_HASH, versionHash);
        return versionHash;
    }

    public static String loadMessagingUrl() {
        messagingUrl = getString(PREF_MESSAGING_URL, messagingUrl);
        return messagingUrl;
    }

    public static String loadMessagingModuleId() {
        messagingModuleId = getString(PREF_MESSAGING_MODULE_ID, messagingModuleId);
        return messagingModuleId;
    }

    /** The module that registers devices for push messages: the messaging module of the server. */
    public static String getPushModuleId() {
        return messagingModuleId != null ? messagingModuleId : loadMessagingModuleId();
    }

    public static void setServerVersion(String version) {
        serverVersion = version;
        AppConfig.setServerVersion(version);
    }

    /** Keeps what the hello request answered and tells the config listeners. */
    public static void onHelloSuccess() {
        if (deployHash != null) {
            putString(PREF_DEPLOY_HASH, deployHash);
        }
        if (versionHash != null) {
            putString(PREF_VERSION_HASH, versionHash);
        }
        if (messagingUrl != null) {
            putString(PREF_MESSAGING_URL, messagingUrl);
        }
        if (messagingModuleId != null) {
            putString(PREF_MESSAGING_MODULE_ID, messagingModuleId);
        }
        if (deviceId != null) {
            device = deviceId;
        }
        for (ConfigListener listener : new ArrayList<>(configListeners)) {
            listener.onConfigUpdated();
        }
    }

    public static void addSiteUpdateListener(SiteUpdateListener listener) {
        if (!siteUpdateListeners.contains(listener)) {
            siteUpdateListeners.add(listener);
        }
    }

    /** The theme that the header bitmap is drawn with. */
    public static SiteTheme getBitmapRequest() {
        return getSiteTheme();
    }

    public static void addConfigListener(ConfigListener listener) {
        if (!configListeners.contains(listener)) {
            configListeners.add(listener);
        }
    }
    // endregion

    // region state hashes (page headers and kgo links)
    public static void setStateHash(String hash) {
        if (hash != null) stateHash = hash;
    }

    /** A new hash of a menu means the server's menu changed (e.g. at sign-in): it is fetched anew. */
    public static void setNavigationState(String state) {
        if (state != null && navigationState != null && !state.equals(navigationState)) {
            new ActivityBase.NavigationMenuLoadTask().execute();
        }
        if (state != null) navigationState = state;
    }

    public static void setUserMenuState(String state) {
        if (state != null && userMenuState != null && !state.equals(userMenuState)) {
            new ActivityBase.UserMenuLoadTask().execute();
        }
        if (state != null) userMenuState = state;
    }

    public static void setSiteConfigState(String state) {
        if (state != null) siteConfigState = state;
    }

    public static void setUnreadCountState(String state) {
        if (state != null) unreadCountState = state;
    }
    // endregion

    // region site config
    public static JsonNode loadSiteConfig() {
        if (siteConfig == null) {
            siteConfig = loadJson(PREF_SITE_CONFIG);
        }
        return siteConfig;
    }

    public static JsonNode loadSiteSettings() {
        if (siteSettings == null) {
            siteSettings = loadJson(PREF_SITE_SETTINGS);
        }
        return siteSettings;
    }

    public static void setTheme(SiteTheme siteTheme) {
        theme = siteTheme;
        siteTheme.notifyListeners();
    }

    /** Keeps the theme of the site config for the next start. */
    public static void storeThemeJson(JsonNode themeJson) {
        siteConfig = themeJson;
        putString(PREF_SITE_CONFIG, themeJson.toString());
    }

    /** The site's theme: the one the server sent, else the cached one, else the app's defaults. */
    public static SiteTheme getSiteTheme() {
        if (theme == null) {
            SiteTheme siteTheme = new SiteTheme();
            JsonNode json = loadSiteConfig();
            if (json != null) {
                siteTheme.applyStyles(json);
            }
            theme = siteTheme;
        }
        return theme;
    }

    public static SiteTheme getTheme() {
        return getSiteTheme();
    }

    public static SiteTheme getCurrentTheme() {
        return getSiteTheme();
    }

    public static String getNavbarImage() {
        if (navbarImageUrl == null && RenviTroCreator.isInitialized()) {
            navbarImageUrl = RenviTroCreator.create(getString(PREF_NAVBAR_IMAGE, null));
        }
        return navbarImageUrl != null ? navbarImageUrl.getAbsoluteUrl() : null;
    }

    /** How the header crops its image: to the site's navbar image; null when there is none. */
    public static MutableRenviTro getCropMode() {
        getNavbarImage();
        return navbarImageUrl;
    }

    public static void setSiteHomeHasNavigationBar(String value) {
        siteHomeHasNavigationBar = value;
        putString(PREF_HOME_HAS_NAVIGATION_BAR, value);
    }

    /** Whether the site's home page has the navigation bar ("true"), as its site config or navigation reply said last. */
    public static String getLoggedIn() {
        return getString(PREF_HOME_HAS_NAVIGATION_BAR, "false");
    }
    // endregion

    // region menus and navigation groups
    public static NavigationMenu getNavigationMenu() {
        return navigationMenu;
    }

    public static NavigationMenu getUserMenu() {
        return userMenu;
    }

    /** Keeps the menu and hands it to the site update listeners on the UI thread. */
    public static void setNavigationMenu(final NavigationMenu menu) {
        navigationMenu = menu;
        mainHandler.post(() -> {
            for (SiteUpdateListener listener : new ArrayList<>(siteUpdateListeners)) {
                listener.navigationMenuUpdate(menu);
            }
        });
    }

    public static void setUserMenu(final NavigationMenu menu) {
        userMenu = menu;
        mainHandler.post(() -> {
            for (SiteUpdateListener listener : new ArrayList<>(siteUpdateListeners)) {
                listener.userMenuUpdate(menu);
            }
        });
    }

    /** The navigation menu cached for the current site (MenuRequest keeps it); null when none is. */
    public static NavigationMenu loadNavigationMenu() {
        if (navigationMenu == null) {
            if (currentSite == null) {
                initCurrentSite();
            }
            navigationMenuJson = cachedMenu(PREF_NAVIGATION_MENU, currentSite);
            if (navigationMenuJson != null) {
                setNavigationMenu(NavigationMenu.fromJson(navigationMenuJson));
            }
        }
        return navigationMenu;
    }

    /** The user menu cached for the current user (MenuRequest keeps it); null when none is. */
    public static NavigationMenu loadUserMenu() {
        if (userMenu == null) {
            if (currentUser == null) {
                initCurrentUser();
            }
            userMenuJson = cachedMenu(PREF_USER_MENU, currentUser);
            if (userMenuJson != null) {
                setUserMenu(NavigationMenu.fromJson(userMenuJson));
            }
        }
        return userMenu;
    }

    private static JsonNode cachedMenu(String key, String owner) {
        JsonNode menus = loadJson(key);
        JsonNode menu = menus != null ? menus.get(owner) : null;
        return menu == null || menu.isNull() ? null : menu;
    }

    /** The site's navigation groups: the ones in memory, else the cached ones; null when none is. */
    public static Map<String, NavigationGroup> loadNavigationGroups() {
        if (navigationGroups == null) {
            JsonNode json = loadJson(PREF_NAVIGATION_GROUPS);
            if (json != null) {
                Map<String, NavigationGroup> groups = new HashMap<>();
                for (Iterator<Map.Entry<String, JsonNode>> it = json.fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    if (!entry.getValue().isNull()) {
                        NavigationGroup group = NavigationGroup.fromJson(entry.getValue());
                        group.id = entry.getKey();
                        groups.put(group.id, group);
                    }
                }
                navigationGroups = groups;
            }
        }
        return navigationGroups;
    }

    /** Keeps the navigationGroupLinks of the server for the next start. */
    public static void storeNavigationGroups(JsonNode groupLinks) {
        putString(PREF_NAVIGATION_GROUPS, groupLinks.toString());
    }

    public static void saveNavigationGroups(JsonNode groupLinks) {
        storeNavigationGroups(groupLinks);
    }
    // endregion

    // region what the replies of the server said (null leaves the value known before)
    public static void setModules(JsonNode value) {
        if (value != null) modules = value;
    }

    public static void setSites(JsonNode value) {
        if (value != null) sites = value;
    }

    public static void setMenus(JsonNode value) {
        if (value != null) menus = value;
    }

    public static void setConfig(JsonNode value) {
        if (value != null) config = value;
    }

    public static void setUserModules(JsonNode value) {
        if (value != null) userModules = value;
    }

    /** The state of the site that a reply or a page's headers carried: its hashes become the current ones. */
    public static void setServerInfo(GeneralApiResponse state) {
        if (!(state instanceof GeneralApiResponse.Success)) {
            return;
        }
        GeneralApiResponse.Success success = (GeneralApiResponse.Success) state;
        setStateHash(success.getStateHash());
        setNavigationState(success.getNavigationMenuApiHash());
        setUserMenuState(success.getUserMenuApiHash());
        setSiteConfigState(success.getSiteConfigApiHash());
        setUnreadCountState(String.valueOf(success.getUnreadMessageCount()));
        if (success.getDeployHash() != null) {
            deployHash = success.getDeployHash();
        }
    }
    // endregion

    // region activities
    /** Registers the activity for the site's updates and hands it the menus already known. */
    public static void update(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
        if (activity instanceof ConfigListener) {
            addConfigListener((ConfigListener) activity);
        }
        if (activity instanceof SiteUpdateListener) {
            SiteUpdateListener listener = (SiteUpdateListener) activity;
            addSiteUpdateListener(listener);
            if (navigationMenu != null) {
                listener.navigationMenuUpdate(navigationMenu);
            }
            if (userMenu != null) {
                listener.userMenuUpdate(userMenu);
            }
        }
    }

    /** Loads the site's cached configuration and menus, and registers the activity for updates. */
    public static void loadConfig(Activity activity) {
        loadSiteConfig();
        loadSiteSettings();
        loadNavigationGroups();
        loadNavigationMenu();
        loadUserMenu();
        update(activity);
    }
    // endregion

    // region urls
    /** Whether the url is the current site's own address (its home), query and trailing slashes aside. */
    public static boolean isSiteUrl(String url) {
        return url != null && siteUrl != null && Uri.parse(url).buildUpon().clearQuery().fragment(null).build().toString()
                .replaceAll("/+$", "").equals(siteUrl.replaceAll("/+$", ""));
    }

    /** Whether the url is a page of the current site (it starts with the server root). */
    public static boolean isSitePage(String url) {
        return url != null && baseUrl != null && url.startsWith(baseUrl)
                && Uri.parse(url).getHost() != null && Uri.parse(url).getHost().equals(Uri.parse(baseUrl).getHost());
    }

    /** Whether the app may show the url as a page: a page of the site or of the site's host. */
    public static boolean isUrlAllowed(String url) {
        if (isSitePage(url)) {
            return true;
        }
        if (url == null || baseUrl == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equals(Uri.parse(baseUrl).getHost());
    }
    // endregion

    // region reset
    /** Forgets the current site, so that the next hello starts afresh. */
    public static void resetSite() {
        siteId = null;
        currentSite = null;
        siteUrl = null;
        siteConfig = null;
        siteSettings = null;
        theme = null;
        homeUrl = null;
        startUrl = null;
        defaultUrl = null;
        navbarImageUrl = null;
        navigationMenu = null;
        userMenu = null;
        navigationMenuJson = null;
        userMenuJson = null;
        navigationGroups = null;
    }

    /** Forgets the server too: the app starts on the KurogoURL again. */
    public static void resetServer() {
        resetSite();
        reset();
        baseUrl = null;
        serverUrl = null;
        deployHash = null;
        versionHash = null;
        messagingModuleId = null;
        messagingUrl = null;
    }

    /** Forgets what the requests answered in this run. */
    public static void reset() {
        stateHash = null;
        navigationState = null;
        userMenuState = null;
        siteConfigState = null;
        unreadCountState = null;
        currentUser = null;
        currentSite = null;
    }

    /** Clears the cached answers of the server. */
    public static void clearCache() {
        SharedPreferences prefs = AppConfig.getAppPreferences();
        if (prefs != null) {
            prefs.edit().clear().apply();
        }
        resetSite();
    }

    public static void initCurrentUser() {
        currentUser = authority != null ? authority : "default";
    }

    public static void initCurrentSite() {
        currentSite = siteId != null ? siteId : "default";
    }
    // endregion
}
