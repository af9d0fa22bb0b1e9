/*
 * Holds a list of marker pairs plus cluster groups as an invisible marker: it has no bitmap,
 * cannot be selected and shows no callout. The Builder requires a marker list. The constructor
 * wraps each marker in a MarkerPair, stores the creation time and sets a matching-weight collision
 * condition. The lookup methods scan the pairs linearly and compare markers by reference.
 */
package com.valrorio.meridian.maps;

import android.graphics.Bitmap;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A marker without a bitmap that holds a set of highlighted markers. It cannot be selected
 * and shows no callout.
 */
public class HighlightedMarkers extends Marker {
    public static class Builder {
        public ArrayList<Marker> markers;

        public Builder(ArrayList<Marker> markers) {
            if (markers == null) {
                throw new UnsupportedOperationException(
                        "Must pass a non-null markersToHighlight object to HighlightMarkersBuilder()");
            }
            this.markers = markers;
        }

        public HighlightedMarkers build() {
            return new HighlightedMarkers(markers);
        }

        public Builder setHighlightedMarkers(ArrayList<Marker> markers) {
            this.markers = markers;
            return this;
        }
    }

    /**
     * Links a ClusteredMarker to a list of integer indices.
     */
    public class ClusterGroup {
        public ClusteredMarker clusteredMarker;
        public ArrayList<Integer> indices;
        public ClusterGroup(ClusteredMarker clusteredMarker, ArrayList<Integer> indices) {
            this.clusteredMarker = clusteredMarker;
            this.indices = indices;
        }
    }

    public class MarkerPair {
        public Marker marker;
        public Marker highlightedMarker;
        public float alpha;
        public MarkerPair(Marker marker, Marker highlightedMarker) {
            this.marker = marker;
            this.highlightedMarker = null;
            // Records the marker's alpha at the moment the pair is created.
            this.alpha = marker.getAlpha();
        }
    }

    public ArrayList<MarkerPair> pairs = new ArrayList<>();
    /**
     * Iterators of CopyOnWriteArrayList see a snapshot, so groups can be added or removed while
     * another thread iterates.
     */
    public CopyOnWriteArrayList<ClusterGroup> clusterGroups = new CopyOnWriteArrayList<>();
    public long creationTime;

    private HighlightedMarkers(ArrayList<Marker> markersToHighlight) {
        super(-1, -1, 0, 0, 1);
        for (Marker m : markersToHighlight) {
            pairs.add(new MarkerPair(m, null));
        }
        setListener(null);
        setShowsCallout(false);
        setCollisionCondition(CollisionType.MATCHING_WEIGHT);
        // uptimeMillis counts from boot and excludes deep sleep, so it is unaffected by wall-clock
        // changes.
        creationTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean canBeSelected() {
        return false;
    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    /**
     * Compares by reference, not equals, and returns on the first match; an empty pair list gives
     * false.
     */
    public boolean containsHighlightedMarker(Marker marker) {
        for (MarkerPair p : pairs) {
            if (p.highlightedMarker == marker) {
                return true;
            }
        }
        return false;
    }

    public boolean containsMarker(Marker marker) {
        for (MarkerPair p : pairs) {
            if (p.marker == marker) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the marker of the first pair whose highlighted marker is the same object, or null
     * when none matches.
     */
    public Marker markerForHighlightedMarker(Marker highlightedMarker) {
        for (MarkerPair pair : pairs) {
            if (pair.highlightedMarker == highlightedMarker) {
                return pair.marker;
            }
        }
        return null;
    }
}
