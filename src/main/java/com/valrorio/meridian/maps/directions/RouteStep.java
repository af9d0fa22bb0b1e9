package com.valrorio.meridian.maps.directions;

import android.graphics.RectF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a step in a route plan
 */
public class RouteStep implements Serializable {
	/**
	 * Fixed id; changing it makes previously serialized steps fail to deserialize.
	 */
	private static final long serialVersionUID = 0L;

	public EditorKey mapKey;
	public float distance;
	public String instructions;
	public float[] pathPoints;
	/**
	 * Transient, so readObject rebuilds it from pathPoints after deserialization.
	 */
	public transient RectF pathRect;
	public String icon;

	public float updatingDistance;

	public String getNotice() {
		return null;
	}

	/**
	 * @return key for map this step appears on.
	 */
	public EditorKey getMapKey() {
		return mapKey;
	}

	/**
	 * @return length of this step.
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * @return heading of this step in radians.
	 */
	public float getHeading() {
		// Fewer than four floats means fewer than two points, so there is no direction and the
		// heading is 0.
		if (pathPoints.length < 4) return 0f;
		float x0 = pathPoints[0];
		float y0 = pathPoints[1];
		double x1 = pathPoints[pathPoints.length - 2];
		double y1 = pathPoints[pathPoints.length - 1];

		// Uses only the first and last points. E.g. a path along +x (dx=1, dy=0) gives -(π/2 + 0)
		// = -π/2; along +y gives -π.
		double angle = -(Math.PI / 2 + Math.atan2(y1 - y0, x1 - x0));
		return (float) angle;
	}

	/**
	 * @return instructions for this step.
	 */
	public String getInstructions() {
		return instructions;
	}

	/**
	 * Gets the coordinates of every point in this step's path
	 * in a [x1,y1,x2,y2,...] format.
	 *
	 * @return path points.
	 */
	public float[] getPathPoints() {
		return pathPoints;
	}

	public RectF getPathRect() {
		return pathRect;
	}

	/**
	 * @return number of segments in this step's path.
	 */
	public int getPathSegmentCount() {
		// Points are x,y pairs. E.g. 6 floats = 3 points = 2 segments; an empty array gives -1.
		return getPathPoints().length / 2 - 1;
	}

	/**
	 * @return the updating distance of this step.
	 */
	public float getUpdatingDistance() {
		return updatingDistance;
	}

	/**
	 * Set the updating distance.
	 *
	 * @param dist new updating distance.
	 */
	public void setUpdatingDistance(float dist) {
		updatingDistance = dist;
	}

	public String getIcon() {
		return icon;
	}

	public static RouteStep fromJSONObject(JSONObject dataobj, EditorKey parent) throws JSONException {
		RouteStep ret = new RouteStep();
		String map_id = dataobj.getString("map_id");
		ret.mapKey = new EditorKey(map_id, parent);
		ret.instructions = dataobj.getString("text");
		String strPoints = dataobj.getString("points");
		// "points" holds comma-separated floats alternating x and y; any non-numeric item makes
		// parseFloat throw NumberFormatException.
		String[] strPointsArr = strPoints.split(",");
		float[] points = new float[strPointsArr.length];
		for (int i = 0, len = strPointsArr.length; i < len; i++) {
			points[i] = Float.parseFloat(strPointsArr[i]);
		}
		ret.pathPoints = points;
		ret.pathRect = computeBounds(ret.pathPoints);
		ret.distance = (float) dataobj.getDouble("distance");
		// Starts at the full step length; later updates go through setUpdatingDistance.
		ret.updatingDistance = ret.distance;
		// isNull is true both for a missing key and for JSON null, so either gives a null icon.
		ret.icon = dataobj.isNull("icon") ? null : dataobj.getString("icon");

		return ret;
	}

	/**
	 * Reads values in x,y pairs. With no pairs, the result keeps left/top at Float.MAX_VALUE and
	 * right/bottom at 0.
	 */
	public static RectF computeBounds(float[] points) {
		float max_x = 0f;
		float min_x = Float.MAX_VALUE;
		float max_y = 0f;
		float min_y = Float.MAX_VALUE;

		// The bound length - 1 skips a trailing unpaired value.
		for (int i = 0; i < points.length - 1; i += 2) {
			float x = points[i];
			float y = points[i + 1];
			if (x > max_x) {
				max_x = x;
			}
			if (y > max_y) {
				max_y = y;
			}
			if (x < min_x) {
				min_x = x;
			}
			if (y < min_y) {
				min_y = y;
			}
		}

		return new RectF(min_x, min_y, max_x, max_y);
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		pathRect = computeBounds(pathPoints);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}
}
