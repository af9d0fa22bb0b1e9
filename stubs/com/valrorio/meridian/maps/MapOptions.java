// Stand-in for the map SDK's MapOptions (not served): display options handed from MapFragment to the map view.
package com.valrorio.meridian.maps;

import android.graphics.Color;

import java.io.Serializable;

public class MapOptions implements Serializable {
    public int ACCENT_COLOR = Color.rgb(0, 120, 200);
    public float PLACEMARK_FONT_SIZE = 12.0f;
    public boolean HIDE_LEVELS_CONTROL = false;

    public MapOptions() {
    }

    public MapOptions(MapOptions other) {
        set(other);
    }

    public static MapOptions getDefaultOptions() {
        return new MapOptions();
    }

    public void set(MapOptions other) {
        if (other == null) return;
        ACCENT_COLOR = other.ACCENT_COLOR;
        PLACEMARK_FONT_SIZE = other.PLACEMARK_FONT_SIZE;
        HIDE_LEVELS_CONTROL = other.HIDE_LEVELS_CONTROL;
    }
}
