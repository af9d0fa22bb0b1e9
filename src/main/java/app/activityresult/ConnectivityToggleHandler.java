/*
 * Callback that turns continuous location updates off when the connection is reported up and back
 * on when it is reported down.
 */
package app.activityresult;

import app.location4.GeoLocator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ConnectivityToggleHandler implements Function1 {

    public static final ConnectivityToggleHandler instance = new ConnectivityToggleHandler();

    @Override public final Object invoke(final Object p1) {
        final Boolean connected = (Boolean) p1;
        final String tag = KurogoBaseActivity.TAG;
        // The argument is unboxed here, so a null value throws NullPointerException; true stops
        // updates and false starts them.
        if (connected) {
            GeoLocator.getInstance().stopContinuousUpdates();
        } else {
            GeoLocator.getInstance().startContinuousUpdates();
        }
        return Unit.INSTANCE;
    }
}
