/*
 * Shows a dialog for /alert and /action links and reports the user's choice to the JavaScript
 * callback under this handler's callbackId. The cancel title, other button titles, destructive
 * title, title and message all come from link parameters. With two or more other buttons and a
 * message, the choices go to a SimpleChoiceDialog fragment. Otherwise an AlertDialog is built
 * whose buttons reply through ButtonClickListener, or through an index listener when the other
 * titles are shown as list items. Any other path is only logged.
 */
package app.handler.script;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import app.renvitro.Link;

import app.browser.SimpleChoiceDialog;

import app.util.DialogUtils;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This WebBridge handler supports parsing and displaying alert and action dialog requests.
 */
public class DialogHandler extends WebBridgeHandler {
    public static final String TAG = "f";

    public DialogHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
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
        if (path.equals("/alert") || path.equals("/action")) {
            String cancelTitle = null;
            // An empty or missing cancelButtonTitle falls back to the platform's cancel string, so
            // both dialog forms always offer a cancel choice.
            if (!TextUtils.isEmpty(request.getParam("cancelButtonTitle"))) {
                cancelTitle = request.getParam("cancelButtonTitle");
            } else {
                cancelTitle = hostActivity.getString(android.R.string.cancel);
            }
            String title = request.getParam("title");
            String message = request.getParam("message");
            String otherButtons = request.getParam("otherButtonTitles");
            String[] otherButtonArray = null;
            if (!TextUtils.isEmpty(otherButtons)) {
                // Titles are split on commas without trimming, so "Yes, No" gives "Yes" and " No".
                // A text made only of commas splits to an empty array.
                otherButtonArray = otherButtons.split(",");
            }
            // otherCount is -1 when there are no other titles, so neither the list branch nor the
            // single-button branch below runs. For example, "Yes,No" gives 2.
            int otherCount = otherButtonArray != null && otherButtonArray.length > 0 ? otherButtonArray.length : -1;

            // Use the SimpleChoiceDialog instead of a native AlertDialog
            // when there is more than one other button and the message text is not empty.
            if (otherCount > 1 && !TextUtils.isEmpty(message)) {
                // The cancel title is appended after the other titles, so "Yes,No" gives Yes, No,
                // cancel, and the last index always means cancel.
                String[] choiceArray = new String[otherButtonArray.length + 1];
                for (int i = 0; i < otherButtonArray.length; i++) {
                    choiceArray[i] = otherButtonArray[i];
                }
                choiceArray[otherButtonArray.length] = cancelTitle;
                // The callback id travels in the fragment arguments under "statusCallback". No
                // listener from this handler is attached to the fragment.
                int callbackId = this.callbackId;
                SimpleChoiceDialog choiceDialog = new SimpleChoiceDialog();
                Bundle args = new Bundle();
                if (!TextUtils.isEmpty(title)) {
                    args.putString("title", title);
                }
                args.putString("message", message);
                // The choice array is stored under SimpleChoiceDialog.TAG as its key. The same
                // string is also used as the fragment tag when the fragment is shown.
                args.putStringArray(SimpleChoiceDialog.TAG, choiceArray);
                args.putInt("statusCallback", callbackId);
                choiceDialog.setArguments(args);
                choiceDialog.show(hostActivity.getSupportFragmentManager(), SimpleChoiceDialog.TAG);
                return;
            }

            AlertDialog.Builder builder = DialogUtils.createAlertDialog(hostActivity, title, message);
            // Cancel reports {"button": cancelTitle}, which is the title text itself, not an
            // index.
            builder.setNegativeButton(cancelTitle,
                    new ButtonClickListener(this, "button", cancelTitle, handler));
            boolean hasDestructive = false;
            if (!TextUtils.isEmpty(request.getParam("destructiveButtonTitle"))) {
                // The destructive button takes the positive slot and reports the fixed string
                // "destructive". This is why a single other button later moves to the neutral
                // slot.
                builder.setPositiveButton(request.getParam("destructiveButtonTitle"),
                        new ButtonClickListener(this, "button", "destructive", handler));
                hasDestructive = true;
            }
            // Two or more other buttons without a message are set as the list items; the
            // click index is returned as a number, not a string.
            if (otherCount > 1) {
                // The anonymous listener keeps the strong handler reference taken at the start of
                // handle, not the weak one.
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int indx) {
                        JSONObject retobj = new JSONObject();
                        try {
                            retobj.put("button", indx);
                            handler.handlePayload(new JavaScriptCallbackPayload(callbackId, retobj));
                            dialog.dismiss();
                        } catch (JSONException e) {
                        }
                    }
                };
                builder.setItems(otherButtonArray, clickListener);
            } else if (otherCount == 1) {
                if (!hasDestructive) {
                    // Without a destructive button, the single other button takes the positive button.
                    builder.setPositiveButton(otherButtonArray[0],
                            new ButtonClickListener(this, "button", "0", handler));
                } else {
                    // the positive button already holds the destructive button, so the single other
                    // button is the neutral one.
                    String otherTitle = otherButtonArray[0];
                    ButtonClickListener otherListener = new ButtonClickListener(this, "button", "0", handler);
                    builder.setNeutralButton(otherTitle, otherListener);
                }
            }
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            Log.e(TAG, "bad parameters for dialog webbridge: " + path);
        }
    }
}
