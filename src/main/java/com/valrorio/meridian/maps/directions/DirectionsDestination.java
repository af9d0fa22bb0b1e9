package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.locationsharing.Friend;
import com.valrorio.meridian.tags.TagBeacon;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Base type for directions targets. Subclasses hold the concrete target, and the factory methods
 * below validate their input before building one.
 */
public class DirectionsDestination implements Serializable {

	/**
	 * Create a DirectionsDestination instance for a placemark.
	 *
	 * @param placemarkKey an EditorKey referring to a placemark. Must not be null.
	 */
	public static DirectionsDestination forPlacemarkKey(EditorKey placemarkKey) {
		if (placemarkKey == null) {
			throw new IllegalArgumentException("placemarkKey parameter must not be null.");
		}
		PlacemarkKey ret = new PlacemarkKey();
		ret.setPlacemarkKey(placemarkKey);
		// The exclusion list holds exactly the target key. singletonList is immutable, so to
		// change it, replace the list through setSearchExclusions rather than adding to it.
		ret.setSearchExclusions(Collections.singletonList(placemarkKey));
		return ret;
	}

	/**
	 * Results keep the collection's iteration order. Duplicate keys give separate destinations,
	 * and a null element fails in forPlacemarkKey.
	 */
	public static List<DirectionsDestination> forPlacemarkKeys(Collection<EditorKey> placemarkKeys) {
		if (placemarkKeys == null || placemarkKeys.size() <= 0) {
			throw new IllegalArgumentException("placemarkKeys parameter must not be null or of zero size.");
		}
		List<DirectionsDestination> ret = new ArrayList<>();
		for (EditorKey placemarkKey : placemarkKeys) {
			ret.add(forPlacemarkKey(placemarkKey));
		}
		return ret;
	}

	/**
	 * Create a DirectionsDestination instance for a specific point on a map.
	 *
	 * @param mapKey EditorKey of a map. Must not be null.
	 * @param point  a point on the map.  Must not be null and must not contain NaN values.
	 */
	public static DirectionsDestination forMapPoint(EditorKey mapKey, PointF point) {
		if (mapKey == null) {
			throw new IllegalArgumentException("mapKey parameter must not be null.");
		}
		// Only NaN is rejected here; every other float value is accepted as given.
		if (point == null || Float.isNaN(point.x) || Float.isNaN(point.y)) {
			throw new IllegalArgumentException("point parameter must not be null and must have real numbers.");
		}
		MapPoint ret = new MapPoint();
		ret.setMapKey(mapKey);
		ret.setPointF(point);
		return ret;
	}

	/**
	 * Create a DirectionsDestination instance for a friend.
	 *
	 * @param friend A friend on the map
	 */
	public static DirectionsDestination forFriend(Friend friend) {
		if (friend == null) {
			throw new IllegalArgumentException("friend parameter must not be null.");
		}
		com.valrorio.meridian.locationsharing.Location loc = friend.getLocation();
		// setFriend takes the map key and point from this location, so a friend with no location
		// or no map key is refused here.
		if (loc == null || loc.getMapKey() == null) {
			throw new IllegalArgumentException("friend must have a valid location.");
		}
		FriendPoint ret = new FriendPoint();
		ret.setFriend(friend);
		return ret;
	}

	/**
	 * Create a DirectionsDestination instance for a tag.
	 *
	 * @param tag a tag with a valid location
	 */
	public static DirectionsDestination forTag(TagBeacon tag) {
		if (tag == null) {
			throw new IllegalArgumentException("tag parameter must not be null.");
		}
		MeridianLocation loc = tag.getLocation();
		if (loc == null || loc.getMapKey() == null) {
			throw new IllegalArgumentException("tag must have a valid location.");
		}
		TagPoint ret = new TagPoint();
		ret.setTag(tag);
		return ret;
	}

	/**
	 * Create a DirectionsDestination instance for a placemark type.
	 *
	 * @param placemarkType the placemark type. Must not be null or empty.
	 */
	public static DirectionsDestination forPlacemarkType(String placemarkType) {
		if (Strings.isNullOrEmpty(placemarkType)) {
			throw new IllegalArgumentException("placemarkType parameter must not be null or empty.");
		}
		PlacemarkType ret = new PlacemarkType();
		ret.setPlacemarkType(placemarkType);
		return ret;
	}

	/**
	 * Set only by forPlacemarkKey among the factories; other destinations leave it null.
	 */
	public List<EditorKey> searchExclusions;

	public List<EditorKey> getSearchExclusions() {
		return searchExclusions;
	}

	public void setSearchExclusions(List<EditorKey> searchExclusions) {
		this.searchExclusions = searchExclusions;
	}

	/**
	 * Keeps the point as two floats rather than a PointF so the class stays Serializable.
	 */
	public static class MapPoint extends DirectionsDestination {

		public EditorKey mapKey;
		public float pointX;
		public float pointY;

		public EditorKey getMapKey() {
			return mapKey;
		}

		/**
		 * Returns a new PointF each call, so changing the result does not move this destination.
		 */
		public PointF getPointF() {
			return new PointF(pointX, pointY);
		}

		public void setMapKey(EditorKey mapKey) {
			this.mapKey = mapKey;
		}

		public void setPointF(PointF pointF) {
			this.pointX = pointF.x;
			this.pointY = pointF.y;
		}
	}

	/**
	 * A destination that follows a friend. The routed map point is taken from the friend's
	 * location at the time it is captured.
	 */
	public static class FriendPoint extends MapPoint {

		public Friend friend;
		public com.valrorio.meridian.locationsharing.Location initialLocation;

		public Friend getFriend() { return friend; }

		public com.valrorio.meridian.locationsharing.Location getInitialLocation() {
			return initialLocation;
		}

		public void setFriend(Friend friend) {
			this.friend = friend;
			// Snapshots the friend's location. Route.AutoAdvanceInfo compares later locations
			// against this one to decide on rerouting.
			initialLocation = friend.getLocation();
			if (initialLocation != null) {
				setMapKey(initialLocation.getMapKey());
				// Coordinates go through intValue(), so the stored point has whole-number values
				// only.
				setPointF(new PointF(initialLocation.getX().intValue(), initialLocation.getY().intValue()));
			}
		}

		/**
		 * Updates the initial location to the current location of the friend.
		 */
		public void updateInitialLocation() {
			// If the friend has no location now, initialLocation becomes null while the map key
			// and point keep their previous values.
			initialLocation = friend.getLocation();
			if (initialLocation != null) {
				setMapKey(initialLocation.getMapKey());
				setPointF(new PointF(initialLocation.getX().intValue(), initialLocation.getY().intValue()));
			}
		}
	}

	/**
	 * A destination that follows a tag. initialLocation is what the route was built to, and
	 * currentLocation is the latest position passed to updateLocation.
	 */
	public static class TagPoint extends MapPoint {

		public TagBeacon tag;
		public MeridianLocation initialLocation;
		public MeridianLocation currentLocation;

		public MeridianLocation getCurrentLocation() { return currentLocation; }

		public MeridianLocation getInitialLocation() {
			return initialLocation;
		}

		public TagBeacon getTag() { return tag; }

		public void setTag(TagBeacon tag) {
			this.tag = tag;
			// The location's getPoint() must be non-null here, because setPointF reads its x and y
			// directly.
			initialLocation = tag.getLocation();
			if (initialLocation != null) {
				setMapKey(initialLocation.getMapKey());
				setPointF(initialLocation.getPoint());
			}
		}

		/**
		 * Updates the initial location for the tag to the location set by updateLocation(),
		 * or to the tag's own location if none was set.
		 */
		public void updateInitialLocation() {
			// Before any updateLocation call, currentLocation is null, so this falls back to the
			// tag's own location.
			initialLocation = currentLocation != null ? currentLocation : tag.getLocation();
			if (initialLocation != null) {
				setMapKey(initialLocation.getMapKey());
				setPointF(initialLocation.getPoint());
			}
		}

		/**
		 * Updates the current location for the tag
		 */
		public void updateLocation(MeridianLocation newLocation) {
			// Does not move the routed point. Route.AutoAdvanceInfo only compares this value with
			// initialLocation to decide on rerouting.
			currentLocation = newLocation;
		}
	}

	public static class PlacemarkKey extends DirectionsDestination {

		public EditorKey placemarkKey;

		public EditorKey getPlacemarkKey() {
			return placemarkKey;
		}

		public void setPlacemarkKey(EditorKey placemarkKey) {
			this.placemarkKey = placemarkKey;
		}
	}

	public static class PlacemarkType extends DirectionsDestination {

		public String placemarkType;

		public String getPlacemarkType() {
			return placemarkType;
		}

		public void setPlacemarkType(String placemarkType) {
			this.placemarkType = placemarkType;
		}
	}
}
