/*
 * Sends a one-entry JSON object {key: value} to the JavaScript callback when an alert dialog
 * button is clicked, and then dismisses the dialog. The reply goes out under the owning
 * DialogHandler's callbackId. DialogHandler builds one listener per button, for example key
 * "button" with value "destructive".
 */
package app.handler.script;

import android.content.DialogInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This button listener returns the given key and value for a button of a JavaScript alert dialog.
 */
public class ButtonClickListener implements DialogInterface.OnClickListener {
    public final String key;
    public final String value;
    public final DialogHandler dialog;
    public final JavaScriptCallbackHandler callback;

    public ButtonClickListener(DialogHandler dialog,
                        String k,
                        String val,
                        JavaScriptCallbackHandler callback) {
        this.dialog = dialog;
        this.key = k;
        this.value = val;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            JSONObject retobj = new JSONObject();
            retobj.put(key, value);
            callback.handlePayload(new JavaScriptCallbackPayload(dialog.callbackId, retobj));
            dialogInterface.dismiss();
        } catch (JSONException e) {
        }
    }
}
