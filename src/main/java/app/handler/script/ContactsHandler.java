/*
 * Turns a people /add link into an ACTION_INSERT intent for a new contact and starts it through
 * the JavaScript callback handler with request code 8. The name, email, phone and job title extras
 * come from the link's parameters. When the contacts screen returns RESULT_OK while both weak
 * references are live, {"added": true} is sent back under this handler's callbackId.
 */
package app.handler.script;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.util.Log;

import app.renvitro.Link;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This WebBridge handler executes the contacts URL and creates a new contact entry based on the
 * parameters.
 */
public class ContactsHandler extends WebBridgeHandler {
    public static final String TAG = "e";

    public ContactsHandler(Link request, AppCompatActivity activity, JavaScriptCallbackHandler callback) {
        super(request, activity, callback);
    }

    @Override
    public void handle() {
        final JavaScriptCallbackHandler handler = callbackRef.get();
        // Only the callback reference is needed to start the insert. The activity reference is
        // checked later, when the result arrives.
        if (handler == null) {
            Log.w(TAG, "chrome client activity reference is null");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (request.hasParam("name")) {
            intent.putExtra(ContactsContract.Intents.Insert.NAME, request.getParam("name"));
        } else {
            // Without a "name" parameter, the name is built from firstname and lastname. For
            // example, "Ada" and "Lovelace" give "Ada Lovelace", and "Ada" alone gives "Ada".
            String fname = request.getParam("firstname");
            String lname = request.getParam("lastname");
            if (fname != null) {
                if (lname != null) {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            fname + " " + lname);
                } else {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME, fname);
                }
            } else {
                // With no firstname, the lastname is used as it is, which is null when neither
                // parameter is present.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, lname);
            }
        }
        if (request.hasParam("email")) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, request.getParam("email"));
        }
        if (request.hasParam("phone")) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, request.getParam("phone"));
        }
        if (request.hasParam("title")) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, request.getParam("title"));
        }
        // Asks the contacts editor to finish once the contact is saved, so the result comes back
        // to this handler.
        intent.putExtra("finishActivityOnSaveCompleted", true);
        handler.startActivityForHandler(intent, this, 8);
    }

    @Override public void onActivityResult(int resultCode, Intent data) {
        // if the user creates the contact, we will return the success value to the js handler.
        final JavaScriptCallbackHandler handler = callbackRef.get();
        // A cancelled edit, or an activity or callback that has been collected, sends nothing
        // back.
        if (resultCode == Activity.RESULT_OK && activityRef.get() != null && handler != null) {
            JSONObject retobj = new JSONObject();
            try {
                retobj.put("added", true);
                handler.handlePayload(new JavaScriptCallbackPayload(callbackId, retobj));
            } catch (JSONException e) {
            }
        }
    }
}
