// Stand-in for the map SDK's directions request (not served): GET {base}/api/locations/{app}/directions with the
// source (from_map, from_x, from_y or from_placemark), the destination (to_map, to_x, to_y, to_placemark or
// to_type) and the transport type; the answer {"routes":[...]} becomes a DirectionsResponse.
package com.valrorio.meridian.requests;

import android.graphics.PointF;
import android.net.Uri;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsResponse;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.TransportType;

import org.json.JSONObject;

public class DirectionsRequest extends MeridianJSONRequest<DirectionsResponse> {
    private final EditorKey appKey;
    private final DirectionsSource source;
    private final DirectionsDestination destination;
    private final TransportType transportType;

    private DirectionsRequest(Builder b) {
        super(b.listener, b.errorListener);
        appKey = b.appKey;
        source = b.source;
        destination = b.destination;
        transportType = b.transportType;
    }

    @Override
    protected String getUrl() {
        Uri.Builder u = Uri.parse(apiUrl(appKey, "directions")).buildUpon();
        if (source instanceof DirectionsSource.MapPoint) {
            DirectionsSource.MapPoint s = (DirectionsSource.MapPoint) source;
            PointF p = s.getPoint();
            u.appendQueryParameter("from_map", s.getMapKey().getId())
                    .appendQueryParameter("from_x", String.valueOf(p.x)).appendQueryParameter("from_y", String.valueOf(p.y));
        } else if (source instanceof DirectionsSource.PlacemarkKey) {
            u.appendQueryParameter("from_placemark", ((DirectionsSource.PlacemarkKey) source).getPlacemarkKey().getId());
        }
        if (destination instanceof DirectionsDestination.MapPoint) {
            DirectionsDestination.MapPoint d = (DirectionsDestination.MapPoint) destination;
            PointF p = d.getPointF();
            u.appendQueryParameter("to_map", d.getMapKey().getId())
                    .appendQueryParameter("to_x", String.valueOf(p.x)).appendQueryParameter("to_y", String.valueOf(p.y));
        } else if (destination instanceof DirectionsDestination.PlacemarkKey) {
            u.appendQueryParameter("to_placemark", ((DirectionsDestination.PlacemarkKey) destination).getPlacemarkKey().getId());
        } else if (destination instanceof DirectionsDestination.PlacemarkType) {
            u.appendQueryParameter("to_type", ((DirectionsDestination.PlacemarkType) destination).getPlacemarkType());
        }
        u.appendQueryParameter("transport", transportType == TransportType.ACCESSIBLE ? "accessible" : "walking");
        return u.build().toString();
    }

    @Override
    protected DirectionsResponse parseJSON(JSONObject json) throws Exception {
        return DirectionsResponse.fromJSONObject(json, appKey,
                source instanceof DirectionsSource.MapPoint ? (DirectionsSource.MapPoint) source : null,
                destination instanceof DirectionsDestination.MapPoint ? (DirectionsDestination.MapPoint) destination : null);
    }

    public static class Builder {
        private EditorKey appKey;
        private DirectionsSource source;
        private DirectionsDestination destination;
        private TransportType transportType = TransportType.WALKING;
        private Listener<DirectionsResponse> listener;
        private ErrorListener errorListener;

        public Builder setAppKey(EditorKey appKey) { this.appKey = appKey; return this; }
        public Builder setSource(DirectionsSource source) { this.source = source; return this; }
        public Builder setDestination(DirectionsDestination destination) { this.destination = destination; return this; }
        public Builder setTransportType(TransportType transportType) { this.transportType = transportType; return this; }
        public Builder setListener(Listener<DirectionsResponse> listener) { this.listener = listener; return this; }
        public Builder setErrorListener(ErrorListener errorListener) { this.errorListener = errorListener; return this; }

        public DirectionsRequest build() {
            return new DirectionsRequest(this);
        }
    }
}
