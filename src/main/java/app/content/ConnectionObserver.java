package app.content;

import androidx.lifecycle.Observer;

import welbemex.kurogo.content.KurogoContentActivity;

/**
 * Updates the offline snackbar of the activity whenever the connection status changes.
 */
public final class ConnectionObserver implements Observer<Boolean> {
    public final KurogoContentActivity activity;

    public ConnectionObserver(KurogoContentActivity act) {
        activity = act;
    }

    @Override
    public final void onChanged(Boolean connected) {
        KurogoContentActivity activity = this.activity;
        // A null value throws NullPointerException when the if unboxes it. Connected dismisses
        // the offline bar; disconnected shows it.
        if (connected) {
            activity.getOfflineSnackbar().dismiss();
        } else {
            activity.getOfflineSnackbar().show();
        }
    }
}
