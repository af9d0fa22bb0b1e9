/*
 * Callback that receives a Boolean and holds a splash fragment, a version-check helper and the
 * activity. On true it starts the content activity with the current intent and clears the cached
 * AppConfig fields and AppConfig2. It then removes the activity from the AppConfig2 and SiteTheme
 * lists and finishes it. On false it has the fragment show a connection error on the UI thread. It
 * always returns Unit.
 */
package app.browser;

import java.util.Objects;

import app.location4.AppConfig2;
import app.location4.SiteTheme;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.content.VersionCheckActivityHelper;

public final class ConnectionResetHandler implements Function1 {
    public final SplashFragment owner;
    public final VersionCheckActivityHelper versionHelper;
    public final ModuleActivity activity;

    public ConnectionResetHandler(SplashFragment fragment, VersionCheckActivityHelper versionCheckActivityHelper, ModuleActivity moduleActivity) {
        this.owner = fragment;
        this.versionHelper = versionCheckActivityHelper;
        this.activity = moduleActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        SplashFragment fragment = this.owner;
        VersionCheckActivityHelper versionCheckActivityHelper = this.versionHelper;
        ModuleActivity moduleActivity = this.activity;
        Boolean it = (Boolean) obj;
        Objects.requireNonNull(fragment);
        if (it.booleanValue()) {
            // The next activity is started before the cached values are cleared and this activity
            // is finished.
            versionCheckActivityHelper.startContentActivity(moduleActivity, moduleActivity.getIntent());
            AppConfig.lastAppUrl = null;
            AppConfig.serverVersion = null;
            AppConfig.useLegacyNavigation = null;
            AppConfig.cachedAppVersion = null;
            AppConfig.siteIdsJson = null;
            AppConfig.rootServer = null;
            AppConfig2.reset();
            // The finishing activity is taken out of both lists after the reset, so neither list
            // holds it once it closes.
            AppConfig2.activities.remove(moduleActivity);
            SiteTheme.listeners.remove(moduleActivity);
            moduleActivity.finish();
        } else {
            // runOnUiThread puts the error view on the main thread whichever thread delivers the
            // result.
            moduleActivity.runOnUiThread(() -> fragment.showConnectionError());
        }
        return Unit.INSTANCE;
    }
}
