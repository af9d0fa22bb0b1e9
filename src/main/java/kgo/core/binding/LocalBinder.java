package kgo.core.binding;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of a service that runs in the app's own process: a bound client reaches the service itself.
 */
public class LocalBinder extends Binder {
    public final Service service;

    public LocalBinder(Service service) {
        this.service = service;
    }

    public Service getService() {
        return service;
    }
}
