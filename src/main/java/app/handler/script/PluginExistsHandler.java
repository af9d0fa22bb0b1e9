/*
 * Answers a plugin_exists link with the capabilities of the plugin registered for the link's path
 * and version. The path, trimmed of "/" by VersionUtils.trimChars, is looked up in PluginRegistry
 * together with the version string, and no match replies with HttpError 404. Otherwise the plugin
 * class's supportedCapabilities method is called by reflection, and each map entry is copied into
 * a JSONObject that is sent as the payload.
 */
package app.handler.script;

import android.util.Log;

import app.renvitro.Link;

import app.util.VersionUtils;

import j.a.app.PluginRegistry;

import app.error.HttpError;

import kgo.url.PluginInfo;

import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This WebBridge handler takes the path and version parameters, looks up the corresponding plugin
 * and returns the capabilities of that plugin to the requesting JavaScript code.
 */
public class PluginExistsHandler extends WebBridgeHandler {
    public static final String TAG = "j";

    public PluginExistsHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
        super(request, activity, callback);
    }

    @Override
    public void handle() {
        final AppCompatActivity hostActivity = activityRef.get();
        final JavaScriptCallbackHandler handler = callbackRef.get();
        if (hostActivity == null || handler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }
        String pathFrag = VersionUtils.trimChars(path, "/");
        String version = "1";
        // The last _renvitro_version value wins, e.g. "1" then "2" gives "2"; without one, version
        // "1" is looked up.
        if (params.containsKey("_renvitro_version")) {
            List<String> versionList = params.get("_renvitro_version");
            if (versionList != null && !versionList.isEmpty()) {
                version = versionList.get(versionList.size() - 1);
            }
        }
        PluginInfo pInfo = (PluginInfo)PluginRegistry.findHandler(pathFrag, version);
        if (pInfo == null) {
            // the plugin is not available
            handler.handlePayload(new JavaScriptCallbackPayload(
                    callbackId, null, new HttpError(404, "Plugin not found", "")));
            return;
        }

        Map capabilities = null;
        try {
            // invoke(null) needs a static, public, no-argument supportedCapabilities method. A
            // missing method, an exception inside it or a non-Map result all leave an empty map,
            // so the reply is {}.
            Object obj = pInfo.pluginClass.getMethod("supportedCapabilities").invoke(null);
            if (obj  instanceof Map) {
                capabilities = (Map) obj;
            }
        } catch(Exception e) {
            capabilities = new HashMap();
        }

        if(capabilities == null) {
            capabilities = new HashMap();
        }

        JSONObject capObj = new JSONObject();
        Iterator iter = capabilities.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            try {
                // Keys are cast to String. A value that JSONObject rejects, such as a NaN or
                // infinite Double, is stored as JSONObject.NULL instead, and the remaining keys
                // are still copied.
                capObj.put((String)entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                try {
                    capObj.put((String)entry.getKey(), JSONObject.NULL);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                // a JSONException indicates that an invalid type of value is passed
                // through entry.getValue()
                Log.e(TAG, "Capability structure is not valid for key: " + entry.getKey());
            }
        }
        // Exactly one success reply goes out per request, even when the map is empty.
        handler.handlePayload(new JavaScriptCallbackPayload(callbackId, capObj));
   }
}
