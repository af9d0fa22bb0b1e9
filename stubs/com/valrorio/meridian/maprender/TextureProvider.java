// Stand-in for the map SDK's renderer texture base (a renderer piece, not served): something the GL map draws,
// a bitmap of a given size or an overlay shape.
package com.valrorio.meridian.maprender;

import android.graphics.Bitmap;

public abstract class TextureProvider {
    public static final int OVERLAY_NONE = 0;

    private final int[] size = new int[2];

    public abstract Bitmap getBitmap();

    /** The live size array: callers may change it. */
    public int[] getSize() {
        return size;
    }

    public void setSize(int width, int height) {
        size[0] = width;
        size[1] = height;
    }

    public int getOverlayColor() { return 0; }
    public int getOverlayFillColor() { return 0; }
    public float[] getOverlayPoints() { return null; }
    public int getOverlayType() { return OVERLAY_NONE; }
    public float getOverlayWidth() { return 0; }
}
