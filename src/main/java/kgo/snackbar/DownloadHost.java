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
        if (snackbar.isShown()) {
            snackbar.dismiss();
        } else {   // still queued behind another message: Material's queue would show it all the same, so it goes once shown
            snackbar.addCallback(new Snackbar.Callback() {
                @Override
                public void onShown(Snackbar shown) {
                    shown.dismiss();
                }
            });
        }
    }
}
