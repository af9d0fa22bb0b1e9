/*
 * PlacemarkLoader.onError posts this through the map view, so it runs later. When run, it hands
 * the stored error to the onMapLoadFail of the listener in callback.this$0.F0, and it does nothing
 * when no listener is set.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.MapView$f;

public class MapLoadFailedRunnable implements Runnable {
    public final MapView$f callback;
    public final Throwable error;

    public MapLoadFailedRunnable(MapView$f callback, Throwable error) {
        this.callback = callback;
        this.error = error;
    }

    @Override
    public void run() {
        MapView.MapEventListener listener = this.callback.this$0.F0;
        if (listener != null) {
            listener.onMapLoadFail(this.error);
        }
    }
}
