/*
 * Holds one shared location: a map key, an optional point on that map, travel distance and time as
 * strings, a sharing flag, debug text and a timestamp. fromJSON builds an instance from a JSON
 * object through the setters, so any field it skips stays null. toString prints the map id and
 * point for logging. The public fields and the getter and setter pairs read and write the same
 * state.
 */
package com.valrorio.meridian.locationsharing;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.log.MeridianLogger;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>A Location represents a place in the world best described by a <i>map</i> and a
 *    single <i>point</i> on that map.</p>
 * <br/>
 * <p>Locations also contain travel distance and time, a sharing flag, debug information
 *    and a timestamp.</p>
 */

public class Location implements Serializable {
    /**
     * Being static, LOG is not part of the serialized form.
     */
    @SuppressWarnings("unused")
    private static final MeridianLogger LOG = MeridianLogger.forTag("Location").andFeature(MeridianLogger.Feature.LOCATION_SHARING);

    public EditorKey mapKey;
    /**
     * The boxed Integer types let an absent coordinate stay null.
     */
    public Integer pointX;
    public Integer pointY;

    public String distance;
    public String time;

    public String debug;
    public Date timestamp;
    public Boolean sharing;

    /**
     * The keys map_id, app_id, debug and sharing are read with the throwing getters, so if any is
     * missing a JSONException escapes and no Location is returned.
     */
    public static Location fromJSON(JSONObject json) throws JSONException {
        Location ret = new Location();

        // A missing or empty timestamp string leaves timestamp null and is never passed to
        // parseDate.
        if (json.has("timestamp") && !LocationSharingUtils.isNullOrEmpty(json.getString("timestamp"))) {
            ret.setTimestamp(LocationSharingUtils.parseDate(json.getString("timestamp")));
        }

        ret.setMapKey(EditorKey.forMap(json.getString("map_id"), json.getString("app_id")));

        // x is first read as a string for the emptiness check and only then read as an int.
        if (json.has("x") && !LocationSharingUtils.isNullOrEmpty(json.getString("x"))) {
            ret.setX(json.getInt("x"));
        }

        if (json.has("y") && !LocationSharingUtils.isNullOrEmpty(json.getString("y"))) {
            ret.setY(json.getInt("y"));
        }
        ret.setDebug(json.getString("debug"));

        // optString gives an empty string for a missing distance, so the value is set only when
        // travel actually carries one.
        if (json.has("travel") && (!LocationSharingUtils.isNullOrEmpty(json.getJSONObject("travel").optString("distance")))) {
            ret.setDistance(json.getJSONObject("travel").optString("distance"));
        }

        if (json.has("travel") && (!LocationSharingUtils.isNullOrEmpty(json.getJSONObject("travel").optString("time")))) {
            ret.setTime(json.getJSONObject("travel").optString("time"));
        }

        ret.setSharing(json.getBoolean("sharing"));

        return ret;
    }

    public Location(){}

    public String getDebug() {
        return debug;
    }

    public String getDistance() {
        return distance;
    }

    public EditorKey getMapKey() {
        return mapKey;
    }

    public Boolean getSharing() {
        return sharing;
    }

    public String getTime() {
        return time;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Integer getX() {
        return pointX;
    }

    public Integer getY() {
        return pointY;
    }

    public void setDebug(final String debug) {
        this.debug = debug;
    }

    public void setDistance(final String distance) {
        this.distance = distance;
    }

    public void setMapKey(final EditorKey key) {
        this.mapKey = key;
    }

    public void setSharing(final Boolean sharing) {
        this.sharing = sharing;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setTimestamp(final Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setX(final Integer x) {
        this.pointX = x;
    }

    public void setY(final Integer y) {
        this.pointY = y;
    }

    @Override
    public String toString() {
        String kid = "<null>";
        if (mapKey != null) {
            kid = mapKey.getId();
        }
        // Null coordinates format as "null" under %d, so a null mapKey with pointX 3 and pointY
        // null prints "<Location: map=<null>, point=(3, null)>".
        return String.format(Locale.getDefault(), "<Location: map=%s, point=(%d, %d)>", kid, pointX, pointY);
    }
}
