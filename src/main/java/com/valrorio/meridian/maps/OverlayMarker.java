/*
 * Shows an overlay shape on the map as a marker. It has no bitmap and answers every overlay query
 * from its own copy of an OverlayMarkerOptions. Its position comes from the options' x and y, with
 * a centered anchor and weight 1. The Builder rejects a null context or null options before
 * building.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;

public class OverlayMarker extends Marker {

    public OverlayMarkerOptions options;

    public OverlayMarker(Context context, OverlayMarkerOptions options) {
        this(context, options, null);
    }

    public OverlayMarker(Context context, OverlayMarkerOptions options, MarkerListener listener) {
        super(options.getX(), options.getY(), 0.5f, 0.5f, 1.0f);

        // The copy treats the points as ABSOLUTE, so points already offset by x and y are not
        // shifted again. The copy also gets its own points array, so later changes to the caller's
        // options have no effect.
        this.options = new OverlayMarkerOptions(options);

        setListener(listener);

        setMaxZoomLevel(options.getMaxZoomLevel());
        setMinZoomLevel(options.getMinZoomLevel());
    }

    @Override
    public Bitmap getBitmap() { return null; }

    @Override
    public int getOverlayColor() {
        return options.getOverlayColor();
    }

    @Override
    public int getOverlayFillColor() {
        return options.getOverlayFillColor();
    }

    public OverlayMarkerOptions getOverlayMarkerOptions() {
        return options;
    }

    @Override
    public float[] getOverlayPoints() {
        // Returns the stored array itself: index 0 holds the point count, followed by x,y pairs.
        return options.getPoints();
    }

    @Override
    public int getOverlayType() {
        return options.getOverlayType();
    }

    @Override
    public float getOverlayWidth() {
        return options.getOverlayWidth();
    }

    public void setOverlayMarkerOptions(OverlayMarkerOptions options) {
        this.options = new OverlayMarkerOptions(options);
    }

    static public class Builder {

        public Context context;
        public OverlayMarkerOptions options;

        public Builder(Context context, OverlayMarkerOptions options) {
            super();

            if (context == null) {
                throw new UnsupportedOperationException("Must pass a non-null Context object to OverlayMarkerBuilder()");
            }

            if (options == null) {
                throw new UnsupportedOperationException("Must pass a non-null OverlayMarkerOptions object to OverlayMarkerBuilder()");
            }

            this.context = context;
            this.options = options;
        }

        public OverlayMarker build() {
            // Each call makes a new marker from the same options, with no tap listener.
            return new OverlayMarker(this.context, this.options);
        }

        public Builder setOverlayMarkerOptions(OverlayMarkerOptions options) {
            this.options = options;

            return this;
        }
    }
}
