package app.content;

import d.s.w;

import welbemex.kurogo.content.KurogoContentActivity;

/**
 * Updates the offline snackbar of the activity whenever the connection status changes.
 */
public final class ConnectionObserver implements w {
    public final KurogoContentActivity activity;

    public ConnectionObserver(KurogoContentActivity act) {
        activity = act;
    }

    @Override
    public final void d(Object obj) {
        KurogoContentActivity activity = this.activity;
        // A null value throws NullPointerException when the if unboxes it. True calls show(3) and
        // false calls hide.
        Boolean connected = (Boolean) obj;
        if (connected) {
            ((ContentSnackbar) activity.offlineSnackbar.getValue()).show(3);
        } else {
            ((ContentSnackbar) activity.offlineSnackbar.getValue()).hide();
        }
    }
}
