/*
 * Answers any bridge request it is given with an unsupported-bridge error payload for the
 * request's callbackId. The payload uses code 0 and a detail message built from the request's
 * string form. It stops with a log line if the activity or the callback handler is unavailable.
 */
package app.handler.script;

import android.content.res.Resources;
import android.util.Log;

import com.welbemex.imodo.R;

import app.error.BridgeError;
import app.renvitro.Link;
import androidx.appcompat.app.AppCompatActivity;

public class UnsupportedBridgePlugin extends WebBridgeHandler {
    public static final String TAG = "m";

    public UnsupportedBridgePlugin(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callbackHandler) {
        super(request, activity, callbackHandler);
    }

    @Override
    public void handle() {
        AppCompatActivity activity = activityRef.get();
        JavaScriptCallbackHandler callbackHandler = callbackRef.get();

        if (activity == null || callbackHandler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        Resources resources = activity.getResources();
        String message = resources.getString(R.string.error_unsupported_bridge);
        // The detail resource is used as a format string with request.toString() as its argument.
        String message_details = String.format(resources.getString(R.string.error_unsupported_bridge_detail), request.toString());
        BridgeError webBridgeError = new BridgeError(0, message, message_details);
        JavaScriptCallbackPayload callbackPayload = new JavaScriptCallbackPayload(callbackId, null, webBridgeError);
        callbackHandler.handlePayload(callbackPayload);
    }
}
