/*
 * Callback for a version check result. It dismisses the connectivity dialog first, then either
 * hands the activity's intent to the helper's content activity and finishes this activity, or
 * posts LaunchIntentHandler to route the intent in place.
 */
package app.activityresult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.content.VersionCheckActivityHelper;
import app.browser.ConnectivityDialogFragment;

public final class VersionCheckResultHandler implements Function1 {
    public final ModuleActivity activity;
    public final ConnectivityDialogFragment dialogFragment;
    public final VersionCheckActivityHelper versionHelper;

    public VersionCheckResultHandler(ModuleActivity activity2, ConnectivityDialogFragment dialogFragment2, VersionCheckActivityHelper versionHelper2) {
        this.activity = activity2;
        this.dialogFragment = dialogFragment2;
        this.versionHelper = versionHelper2;
    }

    @Override
    public final Object invoke(Object pass) {
        ModuleActivity moduleActivity = this.activity;
        ConnectivityDialogFragment dialogFragment = this.dialogFragment;
        VersionCheckActivityHelper versionHelper = this.versionHelper;
        Boolean result = (Boolean) pass;
        dialogFragment.dismiss();
        // A null result throws NullPointerException here, after the dialog has already been
        // dismissed.
        if (result.booleanValue()) {
            versionHelper.startContentActivity(moduleActivity, moduleActivity.getIntent());
            // Finishing after starting the content activity takes this activity off the back
            // stack, so Back does not return to it.
            moduleActivity.finish();
        } else {
            moduleActivity.runOnUiThread(new LaunchIntentHandler(moduleActivity));
        }
        return Unit.INSTANCE;
    }
}
