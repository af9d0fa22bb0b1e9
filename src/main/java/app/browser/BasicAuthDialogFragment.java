/*
 * Asks the user for a username and password for an HTTP basic-auth challenge and hands the result
 * to a CredentialStore callback. onCreateDialog builds the message from the "host" and optional
 * "realm" arguments and inflates the form. Cancel stores null credentials, and OK stores the
 * trimmed entries. onCreate retains the instance across configuration changes, so the authCallback
 * field outlives a rotation. onDismiss hides the activity's loader and resumes the visible web
 * fragment.
 */
package app.browser;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.welbemex.imodo.R;

import app.pagerefresh.CredentialStore;
import app.util.DialogUtils;
import welbemex.kurogo.activity.ModuleActivity;

public class BasicAuthDialogFragment extends AppCompatDialogFragment {
    public static final String TAG = BasicAuthDialogFragment.class.getSimpleName();
    /**
     * Set by whoever shows the dialog. Both buttons pass it to CredentialStore.storeCredentials as
     * given, so it must be assigned before the user can press either one.
     */
    public CredentialStore.CredentialCallback authCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message;
        super.onCreateDialog(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment has to be created with an arguments Bundle; without one this dereference
        // throws.
        String host = arguments.getString("host");
        String realm = null;
        if (arguments.containsKey("realm")) {
            realm = arguments.getString("realm");
        }
        // A host value H gives the append_credentials string, a space, then H. A missing or empty
        // host falls back to the plain credentials string.
        if (TextUtils.isEmpty(host)) {
            message = getString(R.string.credentials);
        } else {
            message = getString(R.string.append_credentials) + " " + host;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // A non-empty realm becomes the title, and the message is set in both branches.
        if (!TextUtils.isEmpty(realm)) {
            builder.setTitle(realm);
            builder.setMessage(message);
        } else {
            builder.setMessage(message);
        }
        View formView = LayoutInflater.from(getContext()).inflate(R.layout.basic_auth_form, null);
        builder.setView(formView);
        // Captured by both button listeners, which cast it as a ModuleActivity and use it after
        // the dialog is shown.
        ModuleActivity activity = (ModuleActivity) getActivity();
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String tag = BasicAuthDialogFragment.TAG;
                // Resumes the fragment in content_frame only if it is laid out or visible and
                // already has a WebView. Then it reports the cancel as all-null credentials.
                BaseWebFragment currentFragment = (BaseWebFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
                if (currentFragment != null && (currentFragment.isInLayout() || currentFragment.isVisible()) && currentFragment.webView != null) {
                    currentFragment.onResume();
                }
                CredentialStore.storeCredentials(null, null, null, BasicAuthDialogFragment.this.authCallback);
                BasicAuthDialogFragment.this.dismiss();
            }
        });
        // Kept in a variable so the OnShowListener below can call the same logic from the
        // replacement click handler.
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username = ((EditText) formView.findViewById(R.id.basic_auth_username_text)).getText().toString().trim();
                String password = ((EditText) formView.findViewById(R.id.basic_auth_password_text)).getText().toString().trim();
                // Both fields must be non-empty after trimming. Otherwise a message is shown and
                // the dialog stays open for another try.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
                    CredentialStore.storeCredentials(activity, username, password, BasicAuthDialogFragment.this.authCallback);
                    BasicAuthDialogFragment.this.dismiss();
                    return;
                }
                DialogUtils.showMessage(BasicAuthDialogFragment.this.getString(R.string.credentials), 0);
            }
        };
        builder.setPositiveButton(android.R.string.ok, positiveListener);
        AlertDialog alertDialog = builder.create();
        // AlertDialog dismisses itself after a standard button listener runs, so the positive
        // button's click handler is swapped out once the dialog shows. That way a failed check
        // keeps the dialog up. getButton returns the button only after the dialog is shown, which
        // is why the swap happens in onShow.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return alertDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Keeps the normal dialog frame and applies the fragment's current theme.
        setStyle(DialogFragment.STYLE_NORMAL, getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ModuleActivity activity = (ModuleActivity) getActivity();
        // Skipped while the activity is finishing, so no loader or fragment work touches a closing
        // screen.
        if (activity != null && !activity.isFinishing()) {
            activity.setLoaderVisible(false);
            BaseWebFragment currentFragment = activity.getCurrentFragment();
            if (currentFragment != null && currentFragment.isVisible()) {
                currentFragment.onResume();
            }
        }
    }
}
