package com.valrorio.meridian.maps;

import com.valrorio.meridian.maprender.TextureProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * This abstract class represents a Texture provider for a marker on a map.
 * </p>
 */
public abstract class Marker extends TextureProvider {


    /**
     * Marker Collision Type
     */
    public enum CollisionType {
        /**
         * Collides with all other markers and POI
         */
        DEFAULT(0),
        /**
         * Markers only collide with other markers that share the same weight
         */
        MATCHING_WEIGHT(1);


        public int value;

        CollisionType(int value)
        {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Invalidation Listener
     *
     * Notified when a marker is invalidated and needs to be redrawn.
     */
    public interface InvalidationListener {
        /**
         * This method is invoked whenever the marker is invalidated.
         *
         * @param marker the marker that changed
         * @param changedAnchor the flag passed to {@link Marker#invalidate(boolean)}
         */
        void onInvalidate(Marker marker, boolean changedAnchor);
    }

    public interface MarkerListener {
        /**
         * Called when the marker is tapped.
         *
         * @param marker the marker tapped
         */
        void onMarkerTapped(Marker marker);
    }

    // The x and y position on the map. This is in map coordinates so there is
    // no guarantee that a conversion to pixels is simple.
    public final float[] position = new float[2];

    // Anchor describes the point in the bitmap that should be anchored at the position
    // This will default to the center of the texture
    public final float[] anchor = new float[2];

    // Title of the marker
    public String name;

    // Details of the marker
    public String details;

    // Determines if the callout should be drawn or not
    public boolean calloutEnabled = true;

    // Determines if the marker is disabled
    public boolean disabled;

    // Determines if the marker should allow collisions or not
    public boolean collisionEnabled = true;
    public CollisionType collisionCondition = CollisionType.DEFAULT;
    public float weight = 1.0f;

    /**
     * The defaults span every level from WORLD to ATOM, so a new marker is not hidden by zoom.
     */
    public MapInfo.ZoomLevel minZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_WORLD;
    public MapInfo.ZoomLevel maxZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_ATOM;

    public boolean scaleFixedToMap = false;
    public boolean rotationFixedToMap = false;
    public float alpha = 1.0f;
    public float xScale = 1.0f;
    public float yScale = 1.0f;

    public MarkerListener listener = null;

    /**
     * Constructor with the anchor at the center and a default weight
     */
    public Marker(float x, float y) {
        // The anchor is a fraction of the texture, so (0.5, 0.5) is its center and a 64 by 32
        // bitmap is anchored at pixel (32, 16).
        this(x, y, 0.5f, 0.5f);
    }

    /**
     * Constructor to set position and anchor with a default weight
     */
    public Marker(float x, float y, float anchorx, float anchory) {
        this(x, y, anchorx, anchory, 1.0f);
    }

    /**
     * These setters can be overridden, and an override runs before the subclass's own fields are
     * initialized.
     */
    public Marker(float x, float y, float anchorx, float anchory, float weight) {
        setPosition(x, y);
        setAnchor(anchorx, anchory);
        setWeight(weight);
    }

    /**
     * invalidate walks this list with a for-each loop, so adding or removing a listener from
     * inside onInvalidate throws ConcurrentModificationException.
     */
    public List<InvalidationListener> invalidationListeners = new ArrayList<InvalidationListener>();

    public boolean canBeSelected() { return true; }

    public float getAlpha() {
        return alpha;
    }

    /**
     * This is also the live array, and the same rule as getPosition applies.
     */
    public float[] getAnchor() {
        return anchor;
    }

    /**
     * Callout text falls back to name and details unless a subclass overrides these.
     */
    public String getCalloutDetails() {
        return getDetails();
    }

    public String getCalloutTitle() {
        return getName();
    }

    public boolean getCollision() { return collisionEnabled; }

    public CollisionType getCollisionCondition() { return collisionCondition; }

    public String getDetails() {
        return details;
    }

    public MapInfo.ZoomLevel getMaxZoomLevel() { return maxZoomLevel; }

    public MapInfo.ZoomLevel getMinZoomLevel() {
        return minZoomLevel;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live array, not a copy, so writing into it moves the marker without any
     * invalidation.
     */
    public float[] getPosition() {
        return position;
    }

    public boolean getRotationFixedToMap() {
        return rotationFixedToMap;
    }

    public boolean getScaleFixedToMap() {
        return scaleFixedToMap;
    }

    public float getWeight() {
        return weight;
    }

    public float getXScale() {
        return xScale;
    }

    public float getYScale() {
        return yScale;
    }

    /**
     * Listeners run in list order on the calling thread. None of the setters here call this, so
     * after changing fields a caller must invalidate itself, passing true when the anchor moved.
     */
    public void invalidate(boolean anchorChanged) {
        for (InvalidationListener listener : invalidationListeners) {
            listener.onInvalidate(this, anchorChanged);
        }
    }

    public void invalidate() {
        invalidate(false);
    }

    public boolean isDisabled() { return disabled; }

    public void onTapped() {
        // The field is read once so the null check and the call see the same listener, even if
        // setListener runs in between.
        MarkerListener listener = this.listener;
        if (listener != null) {
            listener.onMarkerTapped(this);
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setAnchor(float x, float y) {
        anchor[0] = x;
        anchor[1] = y;
    }

    public void setCollision(boolean value) { collisionEnabled = value; }

    public void setCollisionCondition(CollisionType value) { collisionCondition = value; }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setDisabled(boolean value) { disabled = value; }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public void setMaxZoomLevel(MapInfo.ZoomLevel value) { this.maxZoomLevel = value; }

    public void setMinZoomLevel(MapInfo.ZoomLevel minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(float x, float y) {
        position[0] = x;
        position[1] = y;
    }

    public void setRotationFixedToMap(boolean rotationFixedToMap) {
        this.rotationFixedToMap = rotationFixedToMap;
    }

    public void setScaleFixedToMap(boolean scaleFixedToMap) {
        this.scaleFixedToMap = scaleFixedToMap;
    }

    public void setShowsCallout(boolean value) {
        calloutEnabled = value;
    }

    /**
     * Per CollisionType, weight matters only when collisionCondition is MATCHING_WEIGHT and
     * collisions are enabled.
     */
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setXScale(float value) { xScale = value; }

    public void setYScale(float value) { yScale = value; }

    public boolean showsCallout() {
        return calloutEnabled;
    }

    /**
     * @return whether a pin marker is shown for this marker
     */
    public boolean showsPinMarker() { return true; }
}
