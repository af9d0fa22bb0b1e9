// Stand-in for the map SDK's location value (not served): a point on a map and when it was measured.
package com.valrorio.meridian.location;

import android.graphics.PointF;
import android.os.SystemClock;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

public class MeridianLocation implements Serializable {
    private final EditorKey mapKey;
    private final float x;
    private final float y;
    private final long timestamp;

    public MeridianLocation(EditorKey mapKey, PointF point) {
        this.mapKey = mapKey;
        this.x = point.x;
        this.y = point.y;
        this.timestamp = SystemClock.elapsedRealtime();
    }

    public MeridianLocation(MeridianLocation other) {
        this.mapKey = other.mapKey;
        this.x = other.x;
        this.y = other.y;
        this.timestamp = other.timestamp;
    }

    public EditorKey getMapKey() { return mapKey; }
    public PointF getPoint() { return new PointF(x, y); }
    public long getAgeMillis() { return SystemClock.elapsedRealtime() - timestamp; }

    /** Distance in map units; infinite between different maps. */
    public double distanceTo(MeridianLocation other) {
        if (other == null || mapKey == null || !mapKey.equals(other.mapKey)) return Double.POSITIVE_INFINITY;
        return Math.hypot(x - other.x, y - other.y);
    }
}
