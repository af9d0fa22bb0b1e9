/*
 * Base class for web bridge requests. The create method maps a link's type and id to a concrete
 * handler. The constructor pulls out the path, parameters and callback id that every subclass
 * reads. Subclasses implement handle, may override onActivityResult and stop, and reply through
 * the callback handler's handlePayload using callbackId.
 */
package app.handler.script;

import android.content.Intent;

import app.renvitro.Link;

import androidx.appcompat.app.AppCompatActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

/**
 * This base class implements the shared web bridge handlers.
 */
public abstract class WebBridgeHandler {
    // The link must not be null
    public final Link request;
    /**
     * path is the link id, such as "/alert" or "/watch", which subclasses compare against.
     */
    public final String path;
    /**
     * Each parameter name maps to all of its values. PluginExistsHandler, for example, reads the
     * last value of "_renvitro_version".
     */
    public final Map<String, List<String>> params;

    // Taken from the statusCallback parameter of the link.
    public final int callbackId;

    // Weak references; handlers check them before use.
    public WeakReference<AppCompatActivity> activityRef;
    public WeakReference<JavaScriptCallbackHandler> callbackRef;

    private static final String EXTENSION_WEBBRIDGE_DIALOG = "dialog";
    private static final String EXTENSION_WEBBRIDGE_GEOLOCATION = "geolocation";
    private static final String EXTENSION_WEBBRIDGE_CALENDAR = "calendar";
    private static final String EXTENSION_WEBBRIDGE_PEOPLE= "people";
    private static final String EXTENSION_WEBBRIDGE_PLUGIN = "plugin";
    private static final String EXTENSION_WEBBRIDGE_PLUGIN_EXISTS_HANDLER = "plugin_exists";

    /**
     * The type picks the family, and for dialog, calendar and people the id must match as well.
     * For example, type "calendar" with id "/add" gives a CalendarHandler, while id "/edit" or a
     * null type falls through to UnsupportedBridgePlugin.
     */
    public static WebBridgeHandler create(Link obj, AppCompatActivity host, JavaScriptCallbackHandler callback) {
        String webBridgeType = obj.getType();

        if(webBridgeType != null) {
            switch (webBridgeType) {
                case EXTENSION_WEBBRIDGE_DIALOG:
                    if ("/share".equals(obj.getId())) {
                        return new SharePlugin(obj, host, callback);
                    } else if ("/alert".equals(obj.getId()) || "/action".equals(obj.getId())) {
                        return new DialogHandler(obj, host, callback);
                    }
                    break;
                // Geolocation accepts any id here. GeolocationHandler acts only on /watch and
                // /unwatch.
                case EXTENSION_WEBBRIDGE_GEOLOCATION:
                    return new GeolocationHandler(obj, host, callback);
                case EXTENSION_WEBBRIDGE_CALENDAR:
                    if ("/add".equals(obj.getId())) {
                        return new CalendarHandler(obj, host, callback);
                    }
                    break;
                case EXTENSION_WEBBRIDGE_PEOPLE:
                    if ("/add".equals(obj.getId())) {
                        return new ContactsHandler(obj, host, callback);
                    }
                    break;
                case EXTENSION_WEBBRIDGE_PLUGIN:
                    return new ChromePluginActivity(obj, host, callback);
                case EXTENSION_WEBBRIDGE_PLUGIN_EXISTS_HANDLER:
                    return new PluginExistsHandler(obj, host, callback);
            }
        }

        return new UnsupportedBridgePlugin(obj, host, callback);
    }

    public WebBridgeHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
        this.request = request;
        path = request.getId();
        params = request.getParams();
        // statusCallback must be a decimal int. A missing or non-numeric value makes this
        // constructor throw NumberFormatException, and so create throws too.
        callbackId = Integer.parseInt(request.getParam("statusCallback"));
        activityRef = new WeakReference(activity);
        callbackRef = new WeakReference(callback);
    }

    // All WebBridgeHandlers must implement this method.  When a WebBridgeHandler
    // is completed, it is responsible for calling handlePayload on the callbackHandler.
    public abstract void handle();

    // optional method that some handlers require
    public void onActivityResult(int resultCode, Intent data) {
    }

    /**
     * The default stop does nothing. GeolocationHandler overrides it to remove its location
     * updates.
     */
    public void stop() {
    }
}
