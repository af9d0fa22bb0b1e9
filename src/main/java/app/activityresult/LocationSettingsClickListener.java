/*
 * Dialog button listener for the settings choice when asking to enable location services. A click
 * starts a coroutine in the captured scope that runs the requester's settings step with the
 * pending result passed along.
 */
package app.activityresult;

import android.content.DialogInterface;

import app.concurrent.LaunchScope;
import app.concurrent.PendingResult;

import kotlin.comparisons.ComparisonsKt___ComparisonsJvmKt;

import welbemex.kurogo.activity.EnableLocationServiceRequester;
import welbemex.kurogo.activity.EnableLocationServiceRequester$showDialogToEnableLocationServiceInSettings$2$1$1$1;

public final class LocationSettingsClickListener implements DialogInterface.OnClickListener {
    public final EnableLocationServiceRequester requester;

    public final PendingResult continuation;

    public final LaunchScope scope;

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        LaunchScope scope = this.scope;
        EnableLocationServiceRequester requester = this.requester;
        PendingResult continuation = this.continuation;
        // The mask 3 and the trailing null follow Kotlin's default-argument calling form: bits 1
        // and 2 mark the two null arguments as left at their defaults.
        ComparisonsKt___ComparisonsJvmKt.launch(scope, null, null, new EnableLocationServiceRequester$showDialogToEnableLocationServiceInSettings$2$1$1$1(requester, continuation, null), 3, null);
    }

    public LocationSettingsClickListener(LaunchScope scope, EnableLocationServiceRequester requester, PendingResult continuation) {
        this.scope = scope;
        this.requester = requester;
        this.continuation = continuation;
    }
}
