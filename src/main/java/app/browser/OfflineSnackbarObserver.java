/*
 * Maps a connection Boolean onto one snackbar: true dismisses it and false shows it. So the notice
 * is up only while the observed value reports no connection.
 */
package app.browser;

import androidx.lifecycle.Observer;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import app.content.ContentSnackbar;

public final class OfflineSnackbarObserver implements Observer {
    public final ContentSnackbar offlineSnackbar;

    public OfflineSnackbarObserver(ContentSnackbar contentSnackbar) {
        this.offlineSnackbar = contentSnackbar;
    }

    @Override
    public final void onChanged(Object t) {
        BaseTransientBottomBar offlineSnackbar = this.offlineSnackbar;
        Boolean connected = (Boolean) t;
        if (connected.booleanValue()) {
            offlineSnackbar.dismiss();
        } else {
            offlineSnackbar.show();
        }
    }
}
