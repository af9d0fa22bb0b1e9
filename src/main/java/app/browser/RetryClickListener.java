/*
 * Error dialog's retry button: it passes the dialog to SplashFragment.retryLoad, which dismisses
 * it and may start a new Hello request.
 */
package app.browser;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    private final SplashFragment fragment;

    RetryClickListener(SplashFragment splashFragment) {
        this.fragment = splashFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.retryLoad(dialog);
    }
}
