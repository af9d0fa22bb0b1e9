/*
 * Handles the error dialog's cancel button: it clears AppConfig2's cache and then hands the dialog
 * to the splash fragment's retryLoad, which dismisses it and may start a new Hello request.
 */
package app.browser;

import android.content.DialogInterface;

import app.location4.AppConfig2;

import androidx.appcompat.app.AlertDialog;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    private final SplashFragment fragment;
    private final AlertDialog dialog;

    ErrorDismissListener(SplashFragment splashFragment, AlertDialog alertDialog){
        this.fragment = splashFragment;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppConfig2.clearCache();
        fragment.retryLoad(dialog);
    }
}
