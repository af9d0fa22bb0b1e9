package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

/**
 * The device's last known position for analytics. updateLocation() reads it and emits this client on updates; a
 * subscriber that comes after the update still receives it. Without a fix or a location permission the position
 * stays 0, 0.
 */
public class LocationClient {
    public final Context context;
    public double latitude;
    public double longitude;
    private final BehaviorSubject<LocationClient> subject = BehaviorSubject.create();
    public final Observable<LocationClient> updates = subject;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void updateLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager != null) {
            for (String provider : manager.getProviders(true)) {
                try {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                } catch (SecurityException e) {
                    e.toString();
                }
            }
        }
        if (best != null) {
            latitude = best.getLatitude();
            longitude = best.getLongitude();
        }
        subject.onNext(this);
    }
}
