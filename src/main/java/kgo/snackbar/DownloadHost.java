package kgo.snackbar;

import com.google.android.material.snackbar.Snackbar;

/**
 * Handle on a message that TransientMessageHelper shows, so its owner can take it down.
 */
public class DownloadHost {
    public final Snackbar snackbar;

    public DownloadHost(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    public void dismiss() {
        snackbar.dismiss();
    }
}
