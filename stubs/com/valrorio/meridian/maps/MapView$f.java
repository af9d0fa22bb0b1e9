// Stand-in for the map SDK's placemark-loader callback of its map view (the class is named MapView$f by the code
// that uses it). It hands marker changes to the renderer stand-in and tells the map view when a map's markers are in.
package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.EditorKey;

import app.map.handlers.PlacemarkLoader;

public class MapView$f implements PlacemarkLoader.PlacemarkLoadCallback {
    public final MapView this$0;

    public MapView$f(MapView mapView) {
        this$0 = mapView;
    }

    /** A marker changed. */
    public void a(Transaction tr) {
        this$0.i1.addTransaction(tr);
    }

    /** All markers of the map are loaded. */
    public void b(EditorKey mapKey) {
        this$0.post(() -> this$0.onMarkersLoaded(mapKey));
    }
}
