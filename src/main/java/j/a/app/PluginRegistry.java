/*
 * Registry of native plug-in activities, loaded once from manifest meta-data into the static
 * handlers map keyed by plug-in name. findHandler looks up by name and version. resolveHandler
 * takes a UrlCreator's app path segment, applies a version check, and copies the result URL's
 * parameters into Bundle extras on the map's own PluginInfo. resolveRequest chooses which string
 * to parse by request type. Lookups trigger loading through KurogoApplication.instance.
 */
package j.a.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.core.plugin.NativePluginInfo;
import welbemex.kurogo.application.KurogoApplication;

import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import kgo.url.PluginBase;
import app.core.url.PluginHandle;
import kgo.url.PluginInfo;
import kgo.url.UrlCreator;
import app.util.VersionUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PluginRegistry {
    public static final String TAG = "i";

    /**
     * Values are shared objects, so extras set by resolveHandler stay on the entry until the next
     * resolve overwrites them.
     */
    public static HashMap<String, PluginInfo> handlers = new HashMap<String, PluginInfo>();
    public static HashMap<String, PluginHandle> handlersByName = new HashMap<String, PluginHandle>();

    public static HashSet<PluginHandle> pendingHandlers = new HashSet<PluginHandle>();



    /** Fills handlers once with the app's plug-in activities (meta-data com.welbemex.PluginName). */
    @SuppressWarnings("unchecked")
    public static synchronized void loadHandlers(Context context) {
        // A non-empty map skips loading. An app with no plug-in activities leaves the map empty,
        // so each lookup rescans the package.
        if (!handlers.isEmpty() || context == null) {
            return;
        }
        try {
            ActivityInfo[] activities = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA).activities;
            for (ActivityInfo info : activities != null ? activities : new ActivityInfo[0]) {
                String name = info.metaData != null ? info.metaData.getString("com.welbemex.PluginName") : null;
                if (name != null) {
                    // A ClassNotFoundException ends the scan, keeping only entries already added.
                    handlers.put(name, new NativePluginInfo((Class<? extends Activity>) Class.forName(info.name)));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w(TAG, "plug-in activities not read", e);
        }
    }

    public static PluginBase findHandler(String name, String version) {
        loadHandlers(KurogoApplication.instance);
        PluginBase handle = handlers.get(name);
        if (handle != null) {
            // Check the handler accepts this version
            if (VersionUtils.compareVersions(version, handle.minVersion) >= 0) {
                return handle;
            }
        }

        return null;
    }

    /**
     * Looks up by the app path segment. The version defaults to "1" when there is no
     * _renvitro_version parameter.
     */
    public static PluginBase resolveHandler(UrlCreator url) {
        loadHandlers(KurogoApplication.instance);
        PluginInfo handlerInfo = handlers.get(url.getAppPathSegment());
        if (handlerInfo != null) {
            Link resultUrl = url.resultUrl;
            String renviTroVersion = "1";
            if (resultUrl.hasParam("_renvitro_version")) {
                renviTroVersion = resultUrl.getParam("_renvitro_version");
            }
            if (VersionUtils.compareVersions(renviTroVersion, handlerInfo.minVersion) >= 0) {
                Bundle extras = new Bundle();
                // Extras are built only when the external URL and the parameter map are both
                // non-empty. Each key keeps a single value from getParam.
                if (!TextUtils.isEmpty(resultUrl.getExternalUrl())) {
                    Map<String, List<String>> params = resultUrl.getParams();
                    if (params != null && !params.isEmpty()) {
                        for (String key : params.keySet()) {
                            extras.putString(key, resultUrl.getParam(key));
                        }
                        handlerInfo.extras = extras;
                        return handlerInfo;
                    }
                }
                // Clears extras left from an earlier resolve of the same handler.
                handlerInfo.extras = null;
                return handlerInfo;
            }
        }

        url.getAppPathSegment();
        return null;
    }

    public static PluginBase resolveRequest(MutableRenviTro renviTro) {
        PluginBase handler = null;
        if ("web".equals(renviTro.getType()) || "external".equals(renviTro.getType())) {
            String appPath = null;
            // For web or external types, only a native-app request with a plug-in path resolves.
            // The path is URL-decoded before parsing.
            if (renviTro.isNativeApp()) {
                appPath = renviTro.getNativePlugin();
            }

            if (appPath != null) {
                UrlCreator url = new UrlCreator(Uri.decode(appPath));
                handler = resolveHandler(url);
            }
        } else if ("native_plugin".equals(renviTro.getType())) {
            // A native_plugin request uses its category as the URL. Any other type returns null.
            UrlCreator url = new UrlCreator(renviTro.getCategory());
            handler = resolveHandler(url);
        }

        return handler;
    }
}
