/*
 * Retry action after a network error: it hides the network alert, clears the screen's error state
 * and then restores content in one of several ways. An open app settings dialog is dismissed and
 * navigation reset. With no current fragment, navigation is reset. A visible fragment is reloaded,
 * and a hidden one is left as it is.
 */
package app.activityresult;

import android.app.Dialog;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.browser.LoginFragment;
import app.webview.KgoWebViewClient;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.network.NetworkStatus;

public final class NetworkRetryTask implements Runnable {

    public final ModuleActivity activity;

    public NetworkRetryTask(final ModuleActivity activity) {
        this.activity = activity;
    }

    @Override public final void run() {
        final ModuleActivity activity = this.activity;
        KurogoBaseActivity.hideNetworkAlert();
        activity.clearNetworkError();
        final BaseWebFragment fragment = activity.getCurrentFragment();
        // The settings dialog lives on the application singleton, so it is checked whichever
        // screen runs the retry.
        final Dialog dialog = KurogoApplication.instance.appSettings;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            activity.resetNavigation();
        } else if (fragment == null) {
            activity.resetNavigation();
        } else if (fragment.isVisible()) {
            if (fragment instanceof KgoFragment) {
                final KgoFragment fragment2 = (KgoFragment) fragment;
                final KgoWebViewClient webClient = fragment2.webClient;
                // A page load starts only when the web client exists and is not already loading,
                // so a retry during a load leaves that load running.
                if (webClient != null && !webClient.loading) {
                    fragment2.startPageLoad(null, true);
                }
            } else {
                final NetworkStatus status = KurogoApplication.instance.networkMonitor.status;
                // Only a login page with an unblocked connection reloads conditionally
                if (fragment instanceof LoginFragment && status instanceof NetworkStatus.Connected
                        && ((NetworkStatus.Connected) status).getReason() == NetworkStatus.Connected.Reason.UNBLOCKED) {
                    final LoginFragment loginFragment = (LoginFragment) fragment;
                    final KgoWebViewClient webViewClient = loginFragment.webViewClient;
                    if (webViewClient != null && !webViewClient.loading) {
                        loginFragment.onIntentLoaded(null);
                    }
                } else {
                    // Other fragments, and login fragments without an unblocked connection, reload
                    // without a loading check.
                    fragment.onIntentLoaded(null);
                }
            }
        }
    }
}
