package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;

import java.io.Serializable;

/**
 * Base type for the start of a directions request. Subclasses hold either a map point or a
 * placemark key.
 */
public class DirectionsSource implements Serializable {

	/**
	 * Create a DirectionsSource instance for a specific point on a map.
	 *
	 * @param mapKey EditorKey of a map. Must not be null.
	 * @param point  a point on the map.  Must not be null and must not contain NaN values.
	 */
	public static DirectionsSource forMapPoint(EditorKey mapKey, PointF point) {
		if (mapKey == null) {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
		// Only NaN is rejected here; every other float value is accepted as given.
		if (point == null || Float.isNaN(point.x) || Float.isNaN(point.y)) {
			throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
		}
		MapPoint ret = new MapPoint();
		ret.setPoint(point);
		ret.setMapKey(mapKey);
		return ret;
	}

	/**
	 * Create a DirectionsSource instance for a placemark.
	 *
	 * @param placemarkKey an EditorKey referring to a placemark. Must not be null.
	 */
	public static DirectionsSource forPlacemarkKey(EditorKey placemarkKey) {
		if (placemarkKey == null) {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}
		PlacemarkKey ret = new PlacemarkKey();
		ret.setPlacemarkKey(placemarkKey);
		return ret;
	}

	/**
	 * Stored as two floats rather than a PointF so the class stays Serializable. getPoint returns
	 * a new PointF each call.
	 */
	public static class MapPoint extends DirectionsSource {

		public EditorKey mapKey;
		public float pointX;
		public float pointY;

		public EditorKey getMapKey() {
			return mapKey;
		}

		public PointF getPoint() {
			return new PointF(pointX, pointY);
		}

		public void setMapKey(EditorKey mapKey) {
			this.mapKey = mapKey;
		}

		public void setPoint(PointF point) {
			this.pointX = point.x;
			this.pointY = point.y;
		}
	}

	/**
	 * Unlike the destination's placemark key, this sets no search exclusions.
	 */
	public static class PlacemarkKey extends DirectionsSource {
		public EditorKey placemarkKey;

		public EditorKey getPlacemarkKey() {
			return placemarkKey;
		}

		public void setPlacemarkKey(EditorKey placemarkKey) {
			this.placemarkKey = placemarkKey;
		}
	}
}
