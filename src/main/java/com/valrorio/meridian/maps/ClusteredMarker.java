/*
 * A map marker standing for a group of markers: it draws a tinted pin backing with the group's
 * count in white on top. The Builder collects the context, highlight set, marker list, position
 * and tint. The private constructor then copies the list, sizes the marker to the backing drawable
 * and applies the tint. getBitmap renders once and reuses the bitmap until it is recycled, and
 * getMarkers maps the grouped markers back through the HighlightedMarkers set.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.valrorio.meridian.R;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.log.MeridianLogger;

import java.util.ArrayList;

public class ClusteredMarker extends Marker {
    static {
        MeridianLogger.forTag("ClusteredMarkers").andFeature(MeridianLogger.Feature.MAPS);
    }

    /**
     * Shared by every instance and loaded from the app assets by the first constructor call that
     * finds it unset.
     */
    public static Typeface typeface = null;

    public Bitmap bitmap;

    public int tintColor;

    public final Drawable backing;

    /**
     * A copy owned by this marker, so later changes to the list passed to the builder do not
     * change its count.
     */
    public ArrayList<Marker> clusteredMarkers;

    public HighlightedMarkers highlightedMarkers;

    public final String countLabel() {
        // Counts above 99 are shown as "99", so the label is at most two digits wide.
        return clusteredMarkers.size() > 99 ? "99" : "" + clusteredMarkers.size();
    }

    private ClusteredMarker(
            Context context,
            HighlightedMarkers highlightedMarkers,
            ArrayList<Marker> clusteredMarkers,
            float x,
            float y,
            int tintColor) {
        super(x, y, 0.5f, 0.05f);
        setCollision(false);
        setWeight(Float.MAX_VALUE);
        setShowsCallout(false);

        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-SemiBold.ttf");
        }

        // The backing's intrinsic size becomes both its draw bounds and the marker size, so the
        // bitmap built later is exactly as large as the pin.
        backing = context.getDrawable(R.drawable.mr_pin_marker_backing);
        if (backing != null) {
            Rect s = new Rect(0, 0, backing.getIntrinsicWidth(), backing.getIntrinsicHeight());
            backing.setBounds(s);
            setSize(s.width(), s.height());
        }
        setTintColor(tintColor);

        this.clusteredMarkers = new ArrayList<>();
        this.clusteredMarkers.addAll(clusteredMarkers);
        this.highlightedMarkers = highlightedMarkers;
    }

    @Override
    public Bitmap getBitmap() {
        // The bitmap is built once and reused; it is rebuilt only when missing or recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            int[] size = getSize();
            if (size[0] > 0 || size[1] > 0) {
                try {
                    bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return null;
                }

                Canvas canvas = new Canvas(bitmap);
                backing.draw(canvas);

                Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                textPaint.setColor(Color.WHITE);
                textPaint.setTypeface(typeface);
                textPaint.setTextSize(Dev.get().dpToPix(24f));
                Rect bounds = new Rect();
                textPaint.getTextBounds(countLabel(), 0, countLabel().length(), bounds);
                // The text is centred horizontally. Its baseline is placed at the vertical centre
                // plus half the text height, then raised by 9.375% of the bitmap height: for a
                // 100-pixel bitmap and 30-pixel-tall text, y is 65 - 9 = 56.
                int x = (bitmap.getWidth() - bounds.width()) / 2;
                int y = (bitmap.getHeight() + bounds.height()) / 2 - (int) (bitmap.getHeight() * .1875f/2);
                canvas.drawText(countLabel(), x, y, textPaint);
            }
        }
        return bitmap;
    }

    public ArrayList<Marker> getClusteredMarkers() {
        return clusteredMarkers;
    }

    /**
     * Returns, in order, the source marker paired with each clustered marker, skipping any without
     * a pair; the result is empty when no highlight set is attached.
     */
    public ArrayList<Marker> getMarkers() {
        ArrayList<Marker> markers = new ArrayList<>();
        for (Marker m : clusteredMarkers) {
            if (highlightedMarkers != null) {
                Marker actual = highlightedMarkers.markerForHighlightedMarker(m);
                if (actual != null) {
                    markers.add(actual);
                }
            }
        }
        return markers;
    }

    public int getTintColor() {
        return tintColor;
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        // BlendModeColorFilter exists only from API 29, so older devices use the PorterDuff
        // overload. SRC_IN keeps the backing's alpha shape and replaces its colour with the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backing.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            backing.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        // Invalidation is requested only once a bitmap has been built; the constructor's call
        // comes before that and only stores the filter.
        if (bitmap != null) {
            invalidate(true);
        }
    }

    @Override
    public String toString() {
        return "ClusteredMarker: X:" + getPosition()[0] + " Y:" + getPosition()[1];
    }

    /** Builder for ClusteredMarkers **/
    public static class Builder {
        public final Context context;
        public ArrayList<Marker> markersToCluster;
        public HighlightedMarkers highlightedMarkers;
        public Integer tintColor = null;
        public float positionX = 0;
        public float positionY = 0;

        public Builder(
                Context context,
                HighlightedMarkers highlightedMarkers,
                ArrayList<Marker> markersToCluster) {
            if (markersToCluster == null) {
                throw new UnsupportedOperationException(
                        "Must pass a non-null markersToCluster object to ClusteredMarkersBuilder()");
            }
            this.markersToCluster = markersToCluster;
            this.highlightedMarkers = highlightedMarkers;
            this.context = context;
        }

        public ClusteredMarker build() {
            // Without an explicit tint, the resource colour is read at build time and then kept in
            // the builder for later builds.
            if (tintColor == null) {
                tintColor = context.getColor(R.color.mr_placemark_tint);
            }
            return new ClusteredMarker(
                    context,
                    highlightedMarkers,
                    markersToCluster,
                    positionX,
                    positionY,
                    tintColor);
        }

        public Builder setClusteredMarkers(ArrayList<Marker> markersToCluster) {
            this.markersToCluster = markersToCluster;
            return this;
        }

        public Builder setPosition(float x, float y) {
            this.positionX = x;
            this.positionY = y;
            return this;
        }

        public Builder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }
    }
}
