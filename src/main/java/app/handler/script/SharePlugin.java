/*
 * Handles a share bridge request by reading share options from the _nativeAPI JSON parameter and
 * opening the system chooser for a plain-text send intent. The title and URL go into the intent
 * only when they are present and not JSON null. When the activity result comes back, a module
 * activity's toolbar is tagged for refresh.
 */
package app.handler.script;

import android.content.Intent;
import android.util.Log;

import com.welbemex.imodo.R;

import app.renvitro.Link;
import androidx.appcompat.app.AppCompatActivity;
import welbemex.kurogo.activity.ModuleActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends WebBridgeHandler {
    public static final String TAG = "l";

    public SharePlugin(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callbackHandler) {
        super(request, activity, callbackHandler);
    }

    @Override
    public void handle() {
        AppCompatActivity chromeClientActivity = activityRef.get();
        JavaScriptCallbackHandler callbackHandler = callbackRef.get();

        if (chromeClientActivity == null || callbackHandler == null) {
            Log.w(TAG, "web bridge activity reference is null");
            return;
        }

        JSONObject nativeAPI = null;
        try {
            // JSON that fails to parse is printed and leaves nativeAPI null, so the request ends
            // silently with no chooser and no callback.
            nativeAPI = new JSONObject(request.getParam("_nativeAPI"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (nativeAPI == null) {
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        // isNull is true both for a missing key and for JSON null, so an entry of "shareTitle":
        // null adds no extras.
        if (!nativeAPI.isNull("shareTitle") && nativeAPI.optString("shareTitle", null) != null) {
            String shareTitle = nativeAPI.optString("shareTitle", null);
            // The same title fills both the subject and the title extras.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            sendIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        }

        if (!nativeAPI.isNull("shareURL") && nativeAPI.optString("shareURL", null) != null) {
            sendIntent.putExtra(Intent.EXTRA_TEXT, nativeAPI.optString("shareURL", null));
        }

        // The request's own title parameter names the chooser; without it, the share_dialog_title
        // string resource is used.
        Intent shareIntent = Intent.createChooser(sendIntent, request.getParam("title") != null ?
                request.getParam("title") : chromeClientActivity.getResources().getString(R.string.share_dialog_title));
        chromeClientActivity.startActivity(shareIntent);
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        AppCompatActivity activity = activityRef.get();
        // Only the activity reference is needed here, so a missing callback handler does not
        // prevent the refresh mark.
        if (activity == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        if (activity instanceof ModuleActivity) {
            // mark the toolbar for refresh
            ((ModuleActivity) activity).getToolbar().setTag(R.string.refresh, true);
        }
    }
}
