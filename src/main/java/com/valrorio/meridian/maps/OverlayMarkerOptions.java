package com.valrorio.meridian.maps;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.util.Polygon;

import java.io.Serializable;

/**
 * This class describes a map overlay and offers a static method to create a circle.
 * It also offers a method, <code>fromPlacemark</code>, which converts a Meridian
 * placemark into an overlay.
 */
public class OverlayMarkerOptions implements Serializable {

    public static enum OverlayMarkerCoordinateType {
        /**
         * <p>
         * Denotes that the coordinates for the overlay are set relative to the overlay's x and y
         * position; they are offset by that position when set.
         * </p>
         */
        RELATIVE,

        /**
         * <p>
         * Denotes that the coordinates for the overlay are used as given, in map coordinates.
         * </p>
         */
        ABSOLUTE
    }

    /**
     * These are the anchor for RELATIVE points, and setX and setY move the points along with it.
     */
    public float x;
    public float y;

    public MapInfo.ZoomLevel minZoomLevel;
    public MapInfo.ZoomLevel maxZoomLevel;

    public Placemark placemark;

    public int overlayType;
    /**
     * points[0] holds the point count n, followed by n x, y pairs, 2n + 1 floats in all. A
     * triangle is [3, x0, y0, x1, y1, x2, y2].
     */
    public float[] points;
    public float overlayWidth;
    public int overlayColor;
    public int overlayFillColor;

    /**
     * <p>
     * Creates a set of OverlayMarkerOptions for a circle overlay of 64 points around the given
     * center.
     * </p>
     *
     * <p>
     *     The points array is laid out as follows:<br />
     *
     *     [0]  [1]  [2]  [3]  [4]  ...<br />
     *     +----+----+----+----+----+<br />
     *     | #P |  x |  y |  x |  y |  ...<br />
     * </p>
     *
     * @param x The X coordinate of the center of the circle.
     * @param y The Y coordinate of the center of the circle.
     * @param r The radius of the circle.
     */
    public static OverlayMarkerOptions fromCircle(float x, float y, float r) {
        int tessellations = 64;

        // The angle step is 2π / 64, about 0.098 radians.
        float tes = (float)(2 * Math.PI / tessellations);
        // One count slot plus an x and a y per point gives 64 * 2 + 1 = 129 floats.
        float[] points = new float[(tessellations*2)+1];

        points[0] = tessellations;

        for (int i = 0; i < tessellations; i++) {
            // x uses sine and y uses cosine. With r = 10 around (100, 200) the first point is
            // (100, 210), and the point at i = 16 is (110, 200).
            points[(i*2)+1] = r * (float)Math.sin(i * tes);
            points[(i*2)+2] = r * (float)Math.cos(i * tes);
        }

        // RELATIVE, so the constructor offsets these points by the center.
        OverlayMarkerOptions options = new OverlayMarkerOptions(1,
                x, y, OverlayMarkerCoordinateType.RELATIVE, points);

        return options;
    }

    /**
     * Creates a set of OverlayMarkerOptions from a previously built Meridian Placemark.
     *
     * @return A generated OverlayMarkerOptions object.
     */
    public static OverlayMarkerOptions fromPlacemark(Placemark placemark) {
        return new OverlayMarkerOptions(placemark);
    }

    /**
     * <p>
     * Constructs and sets common defaults for an OverlayMarkerOptions object. The basic constructor
     * sets the following common defaults, which you can change yourself.<br />
     * </p>
     *
     * <p><ul>
     *     <li>minZoomLevel: ZOOM_LEVEL_WORLD</li>
     *     <li>maxZoomLevel: ZOOM_LEVEL_ATOM</li>
     *     <li>lineWidth: 5</li>
     *     <li>color: derived from R.color.mr_placemark_tint with full alpha</li>
     *     <li>fillColor: derived from R.color.mr_placemark_tint with alpha 0x33</li>
     * </ul></p>
     * <p>
     * @param type The overlay type.
     * @param x The X coordinate of the center of the overlay.
     * @param y The Y coordinate of the center of the overlay.
     * @param coordType Tells the generator whether to treat your points as <code>RELATIVE</code> or <code>ABSOLUTE</code>
     * @param points An array of floats that define the points of your overlay, preceded by the
     *               number of points to follow.
     */
    public OverlayMarkerOptions(int type, float x, float y, OverlayMarkerCoordinateType coordType, float[] points) {
        super();

        this.x = x;
        this.y = y;
        this.minZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_WORLD;
        this.maxZoomLevel = MapInfo.ZoomLevel.ZOOM_LEVEL_ATOM;
        this.placemark = null;

        this.overlayType = type;
        // Must follow the x and y assignments, because RELATIVE points are offset by this.x and
        // this.y.
        this.setPoints(points, coordType);
        this.overlayWidth = 5.0f;
        // Both colors keep the low 24 RGB bits and replace the alpha: 0xFF for the stroke, and
        // 0x33 (51 of 255, about 20%) for the fill.
        this.overlayColor = (R.color.mr_placemark_tint & 0x00FFFFFF) | 0xFF000000;
        this.overlayFillColor = (R.color.mr_placemark_tint & 0x00FFFFFF) | 0x33000000;
    }

    /**
     * Creates a new OverlayMarkerOptions out of a previously built placemark.
     *
     * @param placemark
     */
    public OverlayMarkerOptions(Placemark placemark) {
        this.updateFromPlacemark(placemark);
    }

    /**
     * <p>
     * Creates a copy of an OverlayMarkerOptions object.
     * </p>
     *
     * @param options The OverlayMarkerOptions object to copy.
     */
    public OverlayMarkerOptions(OverlayMarkerOptions options) {
        super();

        this.x = options.x;
        this.y = options.y;
        this.minZoomLevel = options.minZoomLevel;
        this.maxZoomLevel = options.maxZoomLevel;
        this.placemark = options.placemark;
        this.overlayType = options.overlayType;
        // ABSOLUTE copies the already offset points without shifting them a second time. The
        // placemark reference is shared, not copied.
        this.setPoints(options.points, OverlayMarkerCoordinateType.ABSOLUTE);
        this.overlayWidth = options.overlayWidth;
        this.overlayColor = options.overlayColor;
        this.overlayFillColor = options.overlayFillColor;
    }

    /**
     * Adds dx to every x value and does nothing when there are no points. For [2, 1, 2, 3, 4],
     * offsetX(10) gives [2, 11, 2, 13, 4].
     */
    public final void offsetX(float dx) {
        if (this.points == null)
            return;

        // The count is truncated to int. A count larger than (length - 1) / 2 throws
        // ArrayIndexOutOfBoundsException.
        int orig_count = (int)this.points[0];

        for (int i = 0; i < orig_count; i++) {
            this.points[(i * 2) + 1] += dx;
        }
    }

    public final void offsetY(float dy) {
        if (this.points == null)
            return;

        int orig_count = (int)this.points[0];

        for (int i = 0; i < orig_count; i++) {
            this.points[(i * 2) + 2] += dy;
        }
    }

    /**
     * <p>
     * Returns the maximum zoom level an overlay should be visible at.
     * </p>
     *
     * @return A Zoom level object containing the max zoom level
     */
    public MapInfo.ZoomLevel getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * <p>
     * Returns the minimum zoom level an overlay should be visible at.
     * </p>
     *
     * @return A ZoomLevel object containing the minimum zoom level
     */
    public MapInfo.ZoomLevel getMinZoomLevel() {
        return minZoomLevel;
    }

    /**
     * <p>
     * Returns the ARGB color value the overlay should be rendered in.
     * </p>
     *
     * @return The ARGB color value of the overlay.
     */
    public int getOverlayColor() {
        return this.overlayColor;
    }

    /**
     * <p>
     * Returns the ARGB fill color value.
     * </p>
     *
     * @return An int corresponding to the ARGB color value. You can use the Android <code>Color</code>
     *         class to parse the red, green, blue, and alpha values.
     */
    public int getOverlayFillColor() {
        return this.overlayFillColor;
    }

    /**
     * <p>
     * Returns the type of Overlay this object is.
     * </p>
     *
     * @return An int describing the type of overlay this object is.
     */
    public int getOverlayType() {
        return overlayType;
    }

    /**
     * <p>
     * Returns the brush width of this overlay when rendered.
     * </p>
     *
     * @return A float value representing the brush width.
     */
    public float getOverlayWidth() {
        return overlayWidth;
    }

    /**
     * <p>
     * Returns a reference to this object's Placemark, or <code>null</code> if
     * this object was not built on a Placemark.
     * </p>
     *
     * @return The builder Placemark.
     */
    public Placemark getPlacemark() {
        return placemark;
    }

    /**
     * <p>
     * Returns a reference to the points of the overlay. Do not alter the value of points[0]; it
     * denotes the number of points after index 0 to access.
     * </p>
     *
     * @return A float array containing the x and y point coordinates, with the length descriptor in 0
     */
    public float[] getPoints() {
        return points;
    }

    /**
     * <p>
     * Gets this marker's x coordinate in the map.
     * </p>
     *
     * @return The x position of this marker relative to the map bitmap.
     */
    public float getX() {
        return x;
    }

    /**
     * <p>
     * Gets this marker's y coordinate in the map.
     * </p>
     *
     * @return The y position of this marker relative to the map bitmap.
     */
    public float getY() {
        return y;
    }

    /**
     * <p>
     * Sets the ARGB color value to render the overlay in. You can use the Android
     * <code>Color</code> class to specify the color on your own if exact values are unavailable.
     * </p>
     *
     * @param color An int corresponding to the ARGB color value.
     */
    public void setOverlayColor(int color) {
        this.overlayColor = color;
    }

    /**
     * <p>
     * Sets the ARGB fill color value.
     * </p>
     *
     * @param color An int corresponding to the ARGB color value. You can use the Android
     *              <code>Color</code> class to parse the red, green, blue, and alpha values.
     */
    public void setOverlayFillColor(int color) {
        this.overlayFillColor = color;
    }

    /**
     * <p>
     * Sets the type of overlay.
     * </p>
     *
     * @param type The overlay type value.
     */
    public void setOverlayType(int type) {
        this.overlayType = type;
    }

    /**
     * <p>
     * Sets the brush width to draw the overlay stroke with.
     * </p>
     *
     * @param width The line width.
     */
    public void setOverlayWidth(float width) {
        this.overlayWidth = width;
    }

    /**
     * <p>
     * Sets the raw points of the overlay. Each point is described as an x float value
     * and then a y float value. The first value in the points array should be an integer
     * number indicating the number of points that follow. The array is copied; relative
     * points are offset by this object's x and y position.
     * </p>
     *
     * @param points A set of points in the above described format.
     */
    public void setPoints(float[] points, OverlayMarkerCoordinateType coordType) {
        // With null points the current array is kept, and RELATIVE still offsets it again.
        if (points != null) {
            // The length comes from the count in points[0], so a count of 3 gives 7 floats. A
            // shorter source throws IndexOutOfBoundsException in arraycopy, and values past that
            // length are dropped.
            int incoming_array_length = ((int)points[0] * 2) + 1;
            this.points = new float[incoming_array_length];

            System.arraycopy(points, 0, this.points, 0, incoming_array_length);
        }

        // The offset is applied once here, so stored points are always in map coordinates after
        // this.
        if (coordType == OverlayMarkerCoordinateType.RELATIVE) {
            this.offsetX(this.x);
            this.offsetY(this.y);
        }
    }

    /**
     * <p>
     * Updates this object's marker's x coordinate. Setting either this or y will
     * change the relative point position of all lines in the overlay.
     * </p>
     *
     * @param x The x position of this marker relative to the map bitmap.
     */
    public void setX(float x) {
        // The delta uses the old x, so it must be computed before the field changes. Moving x from
        // 100 to 120 shifts every point by 20.
        this.offsetX(x - this.x);
        this.x = x;
    }

    /**
     * <p>
     * Updates this object's marker's y coordinate. Setting either this or x will
     * change the relative point position of all lines in the overlay.
     * </p>
     *
     * @param y The y position of this marker relative to the map bitmap.
     */
    public void setY(float y) {
        // This follows the same order as setX, for the y values.
        this.offsetY(y - this.y);
        this.y = y;
    }

    /**
     * This updates the OverlayMarkerOptions object with the values of the new Placemark.
     */
    public void updateFromPlacemark(Placemark placemark) {
        // A null placemark leaves every field unchanged, which through the Placemark constructor
        // means zeros and nulls.
        if (placemark != null) {
            this.x = placemark.getX();
            this.y = placemark.getY();
            this.minZoomLevel = placemark.getMinZoomLevel();
            this.maxZoomLevel = placemark.getMaxZoomLevel();
            this.placemark = placemark;

            // This is the same overlay type 1 that fromCircle passes.
            this.overlayType = 1;
            this.overlayWidth = 5.0f;
            // This uses the same alpha masking as the constructor, applied to the placemark color.
            this.overlayColor = (placemark.getColor() & 0x00FFFFFF) | 0xFF000000;
            this.overlayFillColor = (placemark.getColor() & 0x00FFFFFF) | 0x33000000;

            // Without an area the previous points are kept, and they are not shifted to the new x
            // and y as setX would do. An object built from such a placemark has null points.
            if (placemark.getArea() != null) {
                this.points = Polygon.getPolygonAsPoints(placemark.getArea());
            }
        }
    }
}
