package app.browser;

import android.content.DialogInterface;

import app.location4.AppConfig2;

import d.b.c.h_2;

/**
 * Cancel button of the error dialog. It clears the AppConfig2 cache, then takes the same retryLoad
 * path as Retry with the stored dialog.
 */
class ErrorDismissListener implements DialogInterface.OnClickListener {
    private final SplashFragment fragment;
    private final h_2 dialog;

    ErrorDismissListener(SplashFragment splashFragment, h_2 alertDialog){
        this.fragment = splashFragment;
        this.dialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppConfig2.clearCache();
        fragment.retryLoad(dialog);
    }
}
