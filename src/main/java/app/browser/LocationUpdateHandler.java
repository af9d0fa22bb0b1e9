/*
 * Receives a location fix and starts a LocateSiteTask for the splash fragment's activity. The task
 * is built from GeoLocator's current location parameters, not from the Location passed in. A
 * LoginCallback registered before execute handles the task's outcome.
 */
package app.browser;

import android.location.Location;

import java.util.Objects;

import app.location4.GeoLocator;
import app.pagerefresh.LocateSiteTask;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import welbemex.kurogo.activity.ModuleActivity;

public final class LocationUpdateHandler implements Function1 {
    public final SplashFragment owner;

    public LocationUpdateHandler(SplashFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        SplashFragment fragment = this.owner;
        Location location = (Location) obj;
        Objects.requireNonNull(fragment);
        LocateSiteTask locateSiteTask = new LocateSiteTask((ModuleActivity) fragment.getActivity(), GeoLocator.getInstance().getLocationParams(), false);
        // Registered before execute, so the callback is in place before the task can report.
        locateSiteTask.listeners.observe(new LoginCallback(fragment, locateSiteTask));
        locateSiteTask.execute(new Void[0]);
        return Unit.INSTANCE;
    }
}
