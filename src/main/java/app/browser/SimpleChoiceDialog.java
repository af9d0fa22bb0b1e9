/*
 * Shows a list of string choices taken from the arguments, under the key TAG, with an optional
 * title and message. Tapping a choice sends {"button": index} to the host activity as a
 * JavaScriptCallbackPayload, tagged with the "statusCallback" argument, then closes the dialog.
 * The host activity must implement JavaScriptCallbackHandler.
 */
package app.browser;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welbemex.imodo.R;

import welbemex.kurogo.application.KurogoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import app.handler.script.JavaScriptCallbackHandler;
import app.handler.script.JavaScriptCallbackPayload;

public class SimpleChoiceDialog
        extends AppCompatDialogFragment
        implements AdapterView.OnItemClickListener {


    public static final String TAG = SimpleChoiceDialog.class.getSimpleName();

    /**
     * A plain ArrayAdapter with no overrides; each row shows one choice string.
     */
    public class ChoiceAdapter
            extends ArrayAdapter<String> {

        public ChoiceAdapter(Context context, int resId, String[] choices) {
            super(context, resId, choices);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        super.onCreateDialog(savedState);

        Bundle args = getArguments();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.fragment_simple_dialog, null, false);
        ListView listView = dialogView.findViewById(R.id.dlg_choices);

        FragmentActivity activity = getActivity();
        // When not attached yet, the dialog is built on the application's current activity.
        if (activity == null)
            activity = KurogoApplication.instance.currentActivity;

        // Without arguments no adapter is set, so the list is empty.
        if (args != null) {
            ChoiceAdapter adapter = new ChoiceAdapter(getContext(),
                    android.R.layout.simple_selectable_list_item,
                    args.getStringArray(TAG));
            listView.setAdapter(adapter);
        }
        String title = null;
        String message = null;
        if (args != null) {
            title = args.getString("title");
            message = args.getString("message");
        }
        listView.setOnItemClickListener(this);
        // The title is left out when null; the message may still be null, and then no message is
        // shown.
        if (title != null)
            return new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setView(dialogView)
                    .create();
        else
            return new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setCancelable(true)
                    .setView(dialogView)
                    .create();

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
        // send the chosen index back to the web content
        JSONObject buttonPayload = new JSONObject();
        try {
            // The index is the tapped row's position, so tapping the third choice sends
            // {"button":2}.
            buttonPayload.put("button", index);
            // With no activity or no arguments, no callback is sent, but the dialog is still
            // dismissed.
            if (getActivity() != null && getArguments() != null) {
                // A host that does not implement JavaScriptCallbackHandler makes this cast throw
                // ClassCastException.
                JavaScriptCallbackHandler activity = (JavaScriptCallbackHandler) getActivity();
                activity.handlePayload(new JavaScriptCallbackPayload(
                        getArguments().getInt("statusCallback"),
                        buttonPayload));
            }
            // Skipped if put throws, because the catch only swallows the JSONException, so the
            // dialog then stays open.
            dismiss();
        } catch (JSONException je) {
            // ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is kept across configuration changes and styled with AppTheme instead of
        // the default dialog theme.
        setRetainInstance(true);
        int themeId = R.style.AppTheme;
        setStyle(DialogFragment.STYLE_NORMAL, themeId);
    }
}
