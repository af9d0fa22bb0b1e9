/*
 * Dialog button listener that abandons a request to enable location services: it clears the
 * requester's stored dialog result and then resumes the waiting caller with Unit.
 */
package app.activityresult;

import android.content.DialogInterface;

import app.concurrent.PendingResult;

import kotlin.Unit;

import welbemex.kurogo.activity.EnableLocationServiceRequester;

public final class LocationDialogCancelListener implements DialogInterface.OnClickListener {
    public final EnableLocationServiceRequester requester;

    public final PendingResult continuation;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        EnableLocationServiceRequester requester = this.requester;
        PendingResult continuation = this.continuation;
        // The stored result is reset before the continuation completes, so the reset has already
        // happened when the waiting code resumes.
        requester.dialogResult = null;
        continuation.complete(Unit.INSTANCE);
    }

    public LocationDialogCancelListener(EnableLocationServiceRequester requester, PendingResult continuation) {
        this.requester = requester;
        this.continuation = continuation;
    }
}
