// Stand-in for the map SDK's geometry helper (not served).
package com.valrorio.meridian.internal.util;

import android.graphics.PointF;

public class Geom {
    public static double distanceBetweenTwoPoints(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    /** The point of segment a-b nearest to p. */
    public static PointF closestPointAlongLineToPoint(PointF a, PointF b, PointF p) {
        float dx = b.x - a.x, dy = b.y - a.y;
        float len2 = dx * dx + dy * dy;
        if (len2 == 0) return new PointF(a.x, a.y);
        float t = Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / len2));
        return new PointF(a.x + t * dx, a.y + t * dy);
    }
}
