/*
 * Handles a bridge request by looking up a native plugin for the request path and version,
 * launching its activity, and passing that activity's result to the JavaScript side as a callback
 * payload. handle starts the plugin or, when none is found, reports a 404 through
 * onActivityResult. onActivityResult turns a JSON result, an error code or a cancellation into a
 * payload for callbackId. Both methods stop with a log line when either the activity or the
 * callback handler is unavailable.
 */
package app.handler.script;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welbemex.imodo.R;

import app.error.HttpError;
import app.renvitro.Link;
import app.core.plugin.NativePluginInfo;
import kgo.url.PluginInfo;
import j.a.app.PluginRegistry;
import app.util.VersionUtils;
import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChromePluginActivity extends WebBridgeHandler {
    public static final String TAG = "k";

    public ChromePluginActivity(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callbackHandler) {
        super(request, activity, callbackHandler);
    }

    @Override
    public void handle() {
        AppCompatActivity chromeClientActivity = activityRef.get();
        JavaScriptCallbackHandler callbackHandler = callbackRef.get();

        if (chromeClientActivity == null || callbackHandler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        // The version defaults to 1; when the request carries several _renvitro_version values,
        // the last one wins, so values 1 then 2 look up version 2.
        String version = "1";
        if (params.containsKey("_renvitro_version") &&
                params.get("_renvitro_version") != null &&
                !params.get("_renvitro_version").isEmpty()) {
            version = params.get("_renvitro_version").get(params.get("_renvitro_version").size() - 1);
        }

        // The lookup result is cast to NativePluginInfo, so a registered entry of another type
        // would throw here.
        PluginInfo pluginInfo = (NativePluginInfo) PluginRegistry.findHandler(VersionUtils.trimChars(path, "/"), version);
        if (pluginInfo != null) {
            Intent intent = new Intent(chromeClientActivity, pluginInfo.activityClass);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("webbridge.plugin.did_invoke", true);
            // This handler is passed along with request code 999 for the plugin's result.
            callbackHandler.startActivityForHandler(intent, this, 999);
            pluginInfo.activityClass.getSimpleName();
        } else {
            // No plugin was found: 404 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so
            // onActivityResult takes the error branch and sends an HttpError with code 404.
            onActivityResult(HttpURLConnection.HTTP_NOT_FOUND, null);
        }
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        AppCompatActivity chromeClientActivity = activityRef.get();
        JavaScriptCallbackHandler callbackHandler = callbackRef.get();

        if (chromeClientActivity == null || callbackHandler == null) {
            Log.w(TAG, "plugin return not processed");
            return;
        }

        // Success needs RESULT_OK plus extras; RESULT_OK with no data or no extras falls to the
        // error branch with code -1.
        if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            JSONObject response;
            try {
                String resultData = data.getStringExtra("webbridge.plugin.result_data");
                if (resultData == null) {
                    throw new JSONException("missing result data");
                }
                response = new JSONObject(resultData);
                JavaScriptCallbackPayload callbackPayload = new JavaScriptCallbackPayload(callbackId, response);
                callbackHandler.handlePayload(callbackPayload);
            } catch (JSONException e) {
                // Result data that is missing or does not parse as JSON is printed and reported to
                // the page as an error.
                e.printStackTrace();
                // On this path resultCode is RESULT_OK, so the error carries code -1.
                JavaScriptCallbackPayload errorPayload = new JavaScriptCallbackPayload(callbackId, null, new HttpError(resultCode,
                        chromeClientActivity.getString(R.string.error_webbridge), null));
                callbackHandler.handlePayload(errorPayload);
            }

        } else if (resultCode != Activity.RESULT_CANCELED) {
            // Any code other than OK or canceled, including the 404 from handle, is logged and
            // reported as an error.
            Log.w(TAG, "Result is not ok, return code: " + resultCode);
            JavaScriptCallbackPayload callbackPayload = new JavaScriptCallbackPayload(callbackId, null, new HttpError(resultCode,
                    chromeClientActivity.getString(R.string.error_webbridge), null));
            callbackHandler.handlePayload(callbackPayload);
        } else {
            // The plugin was canceled by the user, so tell the JavaScript client
            JavaScriptCallbackPayload callbackPayload = new JavaScriptCallbackPayload(callbackId);
            callbackHandler.handlePayload(callbackPayload);
        }
    }
}
