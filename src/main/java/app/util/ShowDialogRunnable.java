package app.util;

import android.app.Dialog;

/**
 * Shows a dialog; posted to the UI thread by code that builds the dialog elsewhere.
 */
public class ShowDialogRunnable implements Runnable {
    public final Dialog dialog;

    public ShowDialogRunnable(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.show();
    }
}
