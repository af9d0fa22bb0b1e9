/*
 * Callback that receives a ConnectivityDialogFragment and starts a version check with the
 * activity's version helper, passing a VersionCheckResultHandler that closes the dialog and acts
 * on the result. The argument must be a ConnectivityDialogFragment or the cast throws, and the
 * return value is always Unit.
 */
package app.activityresult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.content.VersionCheckActivityHelper;
import app.browser.ConnectivityDialogFragment;

public final class VersionCheckCallback implements Function1 {
    public final ModuleActivity activity;

    public VersionCheckCallback(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object pass) {
        ModuleActivity moduleActivity = this.activity;
        ConnectivityDialogFragment dialogFragment = (ConnectivityDialogFragment) pass;
        VersionCheckActivityHelper versionHelper = moduleActivity.appComponent.getVersionCheckHelper();
        welbemex.kurogo.R.style.checkVersionAndRun(versionHelper, moduleActivity, new VersionCheckResultHandler(moduleActivity, dialogFragment, versionHelper));
        return Unit.INSTANCE;
    }
}
