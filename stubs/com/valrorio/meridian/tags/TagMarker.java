// Stand-in for the map SDK's tag marker (a renderer piece, not served): a marker at a tag's location; it draws nothing.
package com.valrorio.meridian.tags;

import android.graphics.Bitmap;

import com.valrorio.meridian.maps.Marker;

public class TagMarker extends Marker {
    private final TagBeacon tagBeacon;

    public TagMarker(TagBeacon tagBeacon) {
        super(tagBeacon.getLocation().getPoint().x, tagBeacon.getLocation().getPoint().y);
        this.tagBeacon = tagBeacon;
    }

    public TagBeacon getTagBeacon() {
        return tagBeacon;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }
}
