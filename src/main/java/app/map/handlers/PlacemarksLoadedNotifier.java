/*
 * When run, tells the listener in callback.this$0.F0 that placemark loading has finished. With no
 * listener set, it does nothing.
 */
package app.map.handlers;

import com.valrorio.meridian.maps.MapView;
import com.valrorio.meridian.maps.MapView$f;

public class PlacemarksLoadedNotifier implements Runnable {
    public final MapView$f callback;

    public PlacemarksLoadedNotifier(MapView$f callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        MapView.MapEventListener listener = this.callback.this$0.F0;
        if (listener != null) {
            listener.onPlacemarksLoadFinish();
        }
    }
}
