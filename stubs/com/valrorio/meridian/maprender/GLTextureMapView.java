// Stand-in for the map SDK's OpenGL map renderer (not served; a renderer is not rebuilt). It draws nothing: it
// holds the markers that transactions hand it, in map coordinates shown 1:1 in view pixels, and turns a tap on
// the view into a tap on the marker whose bitmap lies under it.
package com.valrorio.meridian.maprender;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valrorio.meridian.maps.Marker;
import com.valrorio.meridian.maps.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GLTextureMapView extends View {
    public interface TapListener {
        void onMarkerTapped(Marker marker);
        void onMapTapped(float x, float y);
        void onMapLongPressed(float x, float y);
    }

    private final List<Marker> markers = new CopyOnWriteArrayList<>();
    private final GestureDetector gestures;
    private TapListener tapListener;

    public GLTextureMapView(Context context) {
        super(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (tapListener != null) {
                    if (marker != null) tapListener.onMarkerTapped(marker);
                    else tapListener.onMapTapped(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (tapListener != null) tapListener.onMapLongPressed(e.getX(), e.getY());
            }
        });
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void addTransaction(Transaction tr) {
        Marker[] changed = tr.getMarkers();
        if (changed != null) {
            for (Marker m : changed) {
                if (tr.getType() == Transaction.Type.REMOVE) markers.remove(m);
                else if (!markers.contains(m)) markers.add(m);
            }
        }
        post(() -> {
            if (tr.getListener() != null) tr.getListener().onTransactionComplete();
        });
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    /** The top-most selectable marker whose texture, placed at its anchor, holds the point. */
    public Marker markerAt(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            if (!m.canBeSelected()) continue;
            int[] size = m.getSize();
            float w = Math.max(size[0], 24), h = Math.max(size[1], 24);
            float left = m.getPosition()[0] - m.getAnchor()[0] * w, top = m.getPosition()[1] - m.getAnchor()[1] * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h) return m;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
