package app.pagerefresh;

import android.util.Log;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;

import app.api.models.GeneralApiResponse;
import app.error.ErrorDetails;
import app.location4.AppConfig2;
import com.welbemex.imodo.R;
import welbemex.kurogo.application.KurogoApplication;

import static welbemex.kurogo.JsonExtensionsKt.parseJson;

/**
 * Unwraps a reply of the Kurogo JSON API, {"command", "response", "error"} with the site's state
 * (stateHash, deployHash, the menu and site config API hashes, unreadMessageCount) beside them,
 * and hands the "response" node to the request's ParseCallback.
 */
public class ResponseParser {
    public static final String TAG = ResponseParser.class.getSimpleName();

    /** What a request does with the "response" node of its reply; false when it is unusable. */
    public interface ParseCallback {
        boolean parse(JsonNode response);
    }

    /** Whether the last reply had no error and its callback took it. */
    public volatile boolean succeeded;
    /** The error of the last reply that failed: the server's, or that the reply was no JSON. */
    public volatile ErrorDetails error;

    // What parseResponse found in the reply, for AppConfig2 (null where the reply had none).
    /** The hello's modules. */
    public volatile JsonNode moduleList;
    /** The sites of the server. */
    public volatile JsonNode siteList;
    /** The site's menus (navigation reply). */
    public volatile JsonNode menus;
    /** The hello's capabilities. */
    public volatile JsonNode config;
    /** The state of the site for this device, from the reply's root. */
    public volatile GeneralApiResponse serverInfo;
    /** The hello's authentication: whether the user is signed in, and where. */
    public volatile JsonNode userModuleInfo;
    /** The "response" of the last reply without an error. */
    private JsonNode response;

    /**
     * Parses the reply and hands its "response" to the callback. A reply with an error, or one that
     * is no JSON, sets error and returns false without calling it.
     */
    public boolean parse(String json, ParseCallback callback) {
        succeeded = false;
        JsonNode root;
        try {
            root = parseJson(json);
        } catch (Exception e) {
            Log.w(TAG, "reply is no JSON: " + e.getMessage());
            error = new ErrorDetails(-1, null, KurogoApplication.instance.getString(R.string.generic_error_description));
            return false;
        }
        GeneralApiResponse.Error failure = GeneralApiResponse.Companion.fromErrorNode(root);
        if (failure != null) {
            error = failure.getKurogoError();
            return false;
        }
        error = null;
        response = node(root, "response");
        if (response == null) {
            response = JsonNodeFactory.instance.objectNode();
        }
        serverInfo = GeneralApiResponse.Companion.fromStateNode(root);
        succeeded = callback.parse(response);
        return succeeded;
    }

    /** As parse, and keeps what the reply says of the server and the site for AppConfig2. */
    public boolean parseResponse(String json, ParseCallback callback) {
        moduleList = siteList = menus = config = userModuleInfo = null;
        if (!parse(json, callback)) {
            return false;
        }
        moduleList = node(response, "modules");
        siteList = node(response, "sites");
        menus = node(response, "menus");
        config = node(response, "capabilities");
        userModuleInfo = node(response, "authentication");
        return true;
    }

    /**
     * Parses a locatesite reply into succeeded. With forceRefresh the reply's state becomes the
     * app's at once, so that the pages of the located site are loaded afresh.
     */
    public void parseLocateSite(String json, ParseCallback callback, boolean forceRefresh) {
        if (parse(json, callback) && forceRefresh) {
            AppConfig2.setServerInfo(serverInfo);
        }
    }

    private static JsonNode node(JsonNode parent, String key) {
        JsonNode value = parent.get(key);
        return value == null || value.isNull() ? null : value;
    }
}
