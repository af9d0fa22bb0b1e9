package kgo.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;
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
        dismiss(snackbar);
    }

    /** Takes a message down, also one still queued behind another: Material's queue would show it all the same, so it goes once shown. */
    public static <B extends BaseTransientBottomBar<B>> void dismiss(B message) {
        if (message.isShown()) {
            message.dismiss();
        } else {
            message.addCallback(new BaseTransientBottomBar.BaseCallback<B>() {
                @Override
                public void onShown(B shown) {
                    shown.dismiss();
                }
            });
        }
    }
}
