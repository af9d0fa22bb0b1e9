package com.valrorio.meridian.maps;

import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;

import java.io.Serializable;

/**
 * Contains display options which can be applied to {@link PlacemarkMarker} objects.
 */
@SuppressWarnings("SameParameterValue")
public class PlacemarkMarkerOptions implements Serializable {

    /**
     * 0 means no custom icon; PlacemarkMarker only uses ids above 0.
     */
    public int icon;
    public int iconColor;
    /**
     * -1 marks the padding as unset.
     */
    public int iconPadding = -1;
    public int textColor;
    public float textSize;
    public boolean textVisible = true;

    /**
     * Returns a PlacemarkMarkerOptions object associated with this {@link Placemark} object.
     * @param placemark Placemark
     * @return PlacemarkMarkerOptions
     */
    public static PlacemarkMarkerOptions fromPlacemark(Placemark placemark) {
        return new PlacemarkMarkerOptions(placemark);
    }

    /**
     * A null placemark leaves both colors and the text size at 0. Otherwise icon and text take the
     * placemark color, at 12 dp.
     */
    public PlacemarkMarkerOptions(Placemark placemark) {
        if (placemark != null) {
            this.iconColor = placemark.getColor();
            this.textColor = placemark.getColor();
            this.textSize = 12f;
        }
    }

    /**
     * Returns the current icon id.
     * @return resource id
     */
    public int getIcon() {
        return this.icon;
    }

    public int getIconColor() {
        return this.iconColor;
    }

    /**
     * Any negative value, including the -1 default, reads as 4 dp, while 0 stays 0.
     */
    public int getIconPadding() {
        int p = this.iconPadding;
        if (this.iconPadding < 0) {
            p = 4;
        }
        return p;
    }

    public int getTextColor() { return this.textColor; }

    /**
     * Gets the text size of the Placemark on the map
     * @return text size in dp.
     */
    public float getTextSize() {
        return this.textSize;
    }

    /**
     * Set the resource ID of an image drawable to use for the marker icon.
     * @param icon int icon res id
     */
    public void setIcon(int icon) { this.icon = icon; }

    /**
     * Set the color of the background Placemark icon.
     * @param iconColor int color
     */
    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Set the padding inside the icon backing (in dp).
     * @param padding int padding
     */
    public void setIconPadding(int padding) {
        this.iconPadding = padding;
    }

    public void setTextColor(int textColor) { this.textColor = textColor; }

    /**
     * Sets whether the associated {@link Placemark} should show the placemark's text on the map.
     * Note: This applies for all zoom levels.
     * @param showsText Set to false to hide the text.
     */
    public void setShowsTextOnMap(boolean showsText) {
        this.textVisible = showsText;
    }

    /**
     * Sets the size of the marker text in pixels.
     * @param newSize The preferred text size.
     */
    public void setTextSize(float newSize) {
        // Takes pixels and stores dp. The fraction is dropped before conversion, so 30.7f counts
        // as 30 px.
        this.textSize = Dev.get().pixToDp((int) newSize);
    }

    /**
     * Sets the size of the marker text in dp.
     * @param newSize The preferred text size.
     */
    public void setTextSizeInDP(float newSize) {
        this.textSize = newSize;
    }

    /**
     * Returns whether the text should be displayed for markers affected by these options.
     * Note: This is not dependent on the current zoom level.
     * @return True if the text should be displayed
     */
    public boolean showsTextOnMap() { return this.textVisible; }

}
