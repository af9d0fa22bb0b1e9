// Stand-in for the map SDK's polygon helper (not served): a placemark's area as [n, x0, y0, x1, y1, ...].
package com.valrorio.meridian.util;

import android.graphics.PointF;

import java.util.List;

public class Polygon {
    public static float[] getPolygonAsPoints(List<PointF> area) {
        float[] points = new float[1 + area.size() * 2];
        points[0] = area.size();
        for (int i = 0; i < area.size(); i++) {
            points[1 + 2 * i] = area.get(i).x;
            points[2 + 2 * i] = area.get(i).y;
        }
        return points;
    }
}
