/*
 * Builds an alert from a map of prompt strings and shows it on whatever activity the application
 * reports as current. The "message" key is required, and each button is added only when both its
 * title and URL keys are present. Tapping a button hands its URL to UrlNavigator.
 * DialogUtils.isShowing is set under the DialogUtils class lock just before show and cleared by
 * the dismiss listener, so other code that reads the flag sees the dialog as up for its whole
 * life.
 */
package app.util;

import androidx.appcompat.app.AppCompatActivity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.util.HashMap;

import app.launch.UrlNavigator;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Shows the prompt of a locate-site answer on the current activity (runs on the UI thread): its
 * message, with a button for each of confirm and cancel that has a title and a URL to open.
 */
public class PromptUpdateRunnable implements Runnable {
    private final HashMap<String, String> prompts;

    public PromptUpdateRunnable(HashMap<String, String> prompts) {
        this.prompts = prompts;
    }

    @Override
    public void run() {
        final AppCompatActivity activity = KurogoApplication.instance.currentActivity;
        String message = prompts.get("message");
        // Nothing is shown when there is no activity, when the activity is finishing and the
        // dialog could not attach to it, or when there is no message.
        if (activity == null || activity.isFinishing() || message == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
        final String confirmTitle = prompts.get("confirmButtonTitle");
        final String confirmUrl = prompts.get("confirmButtonWebURL");
        if (confirmTitle != null && confirmUrl != null) {
            builder.setPositiveButton(confirmTitle, (dialog, which) -> UrlNavigator.openUrl(activity, confirmUrl));
        }
        final String cancelTitle = prompts.get("cancelButtonTitle");
        final String cancelUrl = prompts.get("cancelButtonURL");
        if (cancelTitle != null && cancelUrl != null) {
            builder.setNegativeButton(cancelTitle, (dialog, which) -> UrlNavigator.openUrl(activity, cancelUrl));
        }
        // The listener is set before show, so the flag is reset however the dialog closes, whether
        // by a button or by cancelling.
        builder.setOnDismissListener((DialogInterface dialog) -> {
            synchronized (DialogUtils.class) {
                DialogUtils.isShowing = false;
            }
        });
        synchronized (DialogUtils.class) {
            DialogUtils.isShowing = true;
        }
        builder.show();
    }
}
