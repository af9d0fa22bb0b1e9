/*
 * Holds process-wide settings in static volatile fields backed by SharedPreferences files named
 * from the package: one global file, one app file per server, per-plugin files and named site
 * files. The server part of the name comes from the host and port of the last app URL, which is
 * read again on each call, so setting a new last app URL switches which app and plugin files are
 * used. Getters fill their cached fields on first use; setters update the cache and write with
 * apply(). It also builds the user-agent string and picks legacy or new navigation from the server
 * version.
 */
package welbemex.kurogo.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import com.welbemex.imodo.R;

import app.util.UrlUtils;
import app.util.VersionUtils;

import org.json.JSONObject;

/**
 * Static system variables.
 */
public class AppConfig {
    public static final String TAG = AppConfig.class.getSimpleName();
    /**
     * volatile makes a written value visible to other threads, but the lazy fills below are not
     * locked, so two threads may both do the lookup.
     */
    public static volatile String packageName;
    public static volatile String userAgent;
    public static volatile String lastAppUrl;
    public static volatile String serverVersion;
    public static volatile String rootServer;
    public static volatile String useLegacyNavigation;
    public static volatile String cachedAppVersion;
    public static volatile String siteIdsJson;

    /**
     * This is "small" or "large", set once by getUserAgent and then reused.
     */
    public static String layoutName;

    public static final String APP_PREF_USE_LEGACY_NAVIGATION_KEY = "UseLegacyNavigation";
    private static final String APP_PREF_SERVER_ROOT_KEY = "LastRootServer";
    private static final String GLOBAL_PREF_APP_URL_KEY = "LastAppUrl";
    private static final String GLOBAL_PREF_SITE_IDS_KEY = "SiteIdsList";

    public static String getAppPackage() {
        if (packageName == null) {
            packageName = KurogoApplication.instance.getPackageName();
        }
        return packageName;
    }

    public static String getAppPrefString(String key, String defaultVal) {
        String prefName = getAppPackage() + ".AppPrefs." + getUrlKey();
        SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getString(key, defaultVal);
        }
        return defaultVal;
    }

    public static SharedPreferences getAppPreferences() {
        // getUrlKey is null when there is no last app URL or parsing it throws; the null result
        // then turns caching off and makes setAppPref do nothing.
        if (getUrlKey() != null) {
            String prefName = getAppPackage() + ".AppPrefs." + getUrlKey();
            return KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * The lookup order is the cached field, then the LastAppUrl global preference, then
     * KurogoApplication.getKurogoUrl().
     */
    public static String getLastAppUrl() {
        if (lastAppUrl == null) {
            lastAppUrl = getGlobalPrefString(GLOBAL_PREF_APP_URL_KEY, null);
            if (lastAppUrl == null) {
                lastAppUrl = KurogoApplication.getKurogoUrl();
            }
        }
        return lastAppUrl;
    }

    public static String getAppName() {
        return KurogoApplication.instance.getResources().getString(R.string.app_name);
    }

    /**
     * The string is built once and cached, in the form "<base agent> KurogoVersion/2.11 (Kurogo
     * Android) KurogoOSVersion/13 KurogoAppVersion/1.0 (<package>)", with "Kurogo Android Tablet"
     * on large layouts.
     */
    public static String getUserAgent() {
        if (userAgent == null) {
            KurogoApplication app = KurogoApplication.instance;
            if (layoutName == null) {
                // This is a bit test against the XLARGE size value 4: a LARGE screen, value 3,
                // gives 3 & 4 = 0 and is treated as a handset; XLARGE, value 4, gives 4 and a
                // tablet.
                UserInterfaceLayout viewType = (app.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) > 0 ?
                        UserInterfaceLayout.TABLET : UserInterfaceLayout.HANDSET;
                // The ordinal picks the name: 0 (HANDSET) gives "small", 1 (TABLET) gives "large".
                int i = viewType.ordinal();
                if (i != 0) {
                    if (i == 1) {
                        layoutName = "large";
                    }
                } else {
                    layoutName = "small";
                }
            }
            String appName = layoutName.equals("large") ? "Kurogo Android Tablet" : "Kurogo Android";
            StringBuilder buf = new StringBuilder();
            buf.append(app.getUserAgent());
            buf.append(" KurogoVersion/2.11");
            buf.append(" (");
            buf.append(appName);
            buf.append(")");

            buf.append(" KurogoOSVersion/");
            buf.append(android.os.Build.VERSION.RELEASE);

            buf.append(" KurogoAppVersion/");
            PackageManager pm = KurogoApplication.instance.getPackageManager();
            String appVersion = "Unknown";
            // If the package lookup fails, the agent carries "Unknown" as the app version.
            try {
                PackageInfo pi = pm.getPackageInfo(KurogoApplication.instance.getPackageName(), 0);
                appVersion = pi.versionName;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }
            buf.append(appVersion);
            buf.append(" (");
            buf.append(getAppPackage());
            buf.append(")");
            userAgent = buf.toString();
        }
        return userAgent;
    }

    public static String getGlobalPrefString(String key, String defaultVal) {
        String prefName = getAppPackage() + ".GlobalPrefs";
        SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        String value = defaultVal;
        if (prefs != null) {
            value = prefs.getString(key, defaultVal);
        }
        return value;
    }

    public static boolean getGlobalPrefBoolean(String key, boolean defaultVal) {
        String prefName = getAppPackage() + ".GlobalPrefs";
        SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (prefs != null) {
            return prefs.getBoolean(key, defaultVal);
        }
        return defaultVal;
    }

    public static SharedPreferences getGlobalPreferences() {
        String prefName = getAppPackage() + ".GlobalPrefs";
        return KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * Any exception while deriving the key is swallowed and gives null.
     */
    public static String getUrlKey() {
        try {
            if (getLastAppUrl() != null) {
                // Every ':' from UrlUtils.getHostWithPort becomes '-', so "host:8080" turns into
                // "host-8080" for use in preference file names.
                return ""+ UrlUtils.getHostWithPort(Uri.parse(getLastAppUrl())).replace(':', '-');
            }
        } catch (Exception error) {
            error.toString();
        }
        return null;
    }

    /**
     * Read from the current server's app preferences on first use, with the Kurogo URL as default;
     * later server changes do not refresh the cached value.
     */
    public static String getRootServer() {
        if (rootServer == null) {
            rootServer = AppConfig.getAppPrefString(APP_PREF_SERVER_ROOT_KEY, KurogoApplication.getKurogoUrl());
        }
        return rootServer;
    }

    /**
     * Reads the com.welbemex.PluginName meta-data for the component, as an activity or else as a
     * service. Returns null if the service lookup throws.
     */
    public static String getPluginName(Class clsActivity) {
        ComponentName componentName = new ComponentName(KurogoApplication.instance.getApplicationContext(), clsActivity);
        try {
            try {
                ActivityInfo activityInfo = KurogoApplication.instance.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
                if (activityInfo != null) {
                    // A component without meta-data makes this throw NullPointerException, which
                    // the outer catch turns into null without trying the service lookup.
                    return activityInfo.metaData.getString("com.welbemex.PluginName");
                }
            } catch (PackageManager.NameNotFoundException notActivity) {
            }
            // This is reached only when the class is not registered as an activity.
            ServiceInfo serviceInfo = KurogoApplication.instance.getPackageManager().getServiceInfo(componentName, PackageManager.GET_META_DATA);
            if (serviceInfo != null) {
                return serviceInfo.metaData.getString("com.welbemex.PluginName");
            }
        } catch (Exception error) {
            error.toString();
        }
        return null;
    }

    public static String getPluginPrefString(String cls, String key, String defaultVal) {
        // A null or empty plugin name returns null, not defaultVal.
        if (cls != null && !cls.isEmpty()) {
            String prefName = getAppPackage() +".PluginPrefs."+ getUrlKey() +"."+ cls;
            SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            if (prefs != null) {
                return prefs.getString(key, defaultVal);
            }
            return defaultVal;
        }
        return null;
    }

    public static SharedPreferences getPluginPreferences(String cls) {
        // Uses the same file name as getPluginPrefString; returns null when the url key is missing
        // or the name is empty.
        if (getUrlKey() != null && !cls.isEmpty()) {
            String prefName = getAppPackage() + ".PluginPrefs." + getUrlKey() + "." + cls;
            return KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return null;
    }

    /**
     * Returns null when nothing is stored, or an empty object when the stored text fails to parse;
     * the text is read from the current server's app preferences.
     */
    public static JSONObject getSiteIds() {
        if (siteIdsJson == null) {
            siteIdsJson = getAppPrefString(GLOBAL_PREF_SITE_IDS_KEY, null);
        }

        JSONObject siteIds = null;

        try {
            if (siteIdsJson != null) {
                siteIds = new JSONObject(siteIdsJson);
            }
        } catch (Exception error) {
            siteIds = new JSONObject();
            error.toString();
        }

        return siteIds;
    }

    /**
     * One file for each given name, independent of the server url key.
     */
    public static SharedPreferences getSitePreferences(String str) {
        String prefName = getAppPackage() + ".SitePrefs." + str;
        return KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    /**
     * This does nothing while there is no url key.
     */
    public static void setAppPref(String key, String val) {
        SharedPreferences prefs = AppConfig.getAppPreferences();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, val);
            editor.apply();
        }
    }

    /**
     * A null or empty url is ignored; otherwise the cache and the global preference change, which
     * moves getUrlKey to the new server's files.
     */
    public static void setLastAppUrl(String url) {
        if (url != null && !url.isEmpty()) {
            lastAppUrl = url;
            setGlobalPrefString(GLOBAL_PREF_APP_URL_KEY, lastAppUrl);
        }
    }

    /**
     * A null or unchanged version leaves the navigation choice as it is; only a new version sets
     * it again.
     */
    public static void setServerVersion(String version) {
        if (version != null && !version.equals(serverVersion)) {
            serverVersion = version;
            if (VersionUtils.compareVersions("2.12.9", serverVersion) >= 0) {
                setUseLegacyNavigation(String.valueOf(false));
            } else {
                setUseLegacyNavigation(String.valueOf(true));
            }
        }
    }

    public static void setGlobalPrefString(String key, String val) {
        String prefName = getAppPackage() + ".GlobalPrefs";
        SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, val);
            editor.apply();
        }
    }

    public static void setGlobalPrefBoolean(String key, boolean value) {
        String prefName = getAppPackage() + ".GlobalPrefs";
        SharedPreferences prefs = KurogoApplication.instance.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void setPluginPrefString(String m, String key, String val) {
        if (m != null && !m.isEmpty()) {
            SharedPreferences prefs = getPluginPreferences(m);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(key, val);
                editor.apply();
            }
        }
    }

    public static void setUseLegacyNavigation(String value) {
        if (value != null) {
            useLegacyNavigation = value;
            // Only a value that does not parse as true is written to the app preferences; "true"
            // is kept in memory only.
            if (!Boolean.valueOf(useLegacyNavigation)) {
                AppConfig.setAppPref(AppConfig.APP_PREF_USE_LEGACY_NAVIGATION_KEY, useLegacyNavigation);
            }
        }
    }

    /**
     * Whether the server's answers are kept between starts: in the app preferences of the server,
     * which exist once its app URL is known.
     */
    public static boolean isCacheEnabled() {
        return getAppPreferences() != null;
    }

    public static boolean shouldUseNewNavigation() {
        boolean shouldUseNewNavigation;
        // With nothing in memory, the stored value is used: null or true gives new navigation
        // without caching, and any other stored text is cached and negated.
        if (useLegacyNavigation == null) {
            String str = AppConfig.getAppPrefString(AppConfig.APP_PREF_USE_LEGACY_NAVIGATION_KEY, null);
            if (str == null || Boolean.valueOf(str)) {
                shouldUseNewNavigation = true;
            } else {
                useLegacyNavigation = str;
                shouldUseNewNavigation = !Boolean.valueOf(useLegacyNavigation);
            }
        } else {
            shouldUseNewNavigation = !Boolean.valueOf(useLegacyNavigation);
        }
        return shouldUseNewNavigation;
    }

    /**
     * getUserAgent switches on the ordinal, so reordering these constants would swap the small and
     * large layout names.
     */
    public enum UserInterfaceLayout {
        HANDSET, TABLET;
    }
}
