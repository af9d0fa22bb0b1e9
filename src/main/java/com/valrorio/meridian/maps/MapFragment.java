/*
 * Hosts a map view inside a fragment, configured from the argument bundle that the nested builder
 * writes. It forwards map, marker and directions events to optional app listeners and supplies
 * default handling when none claims them. Directions start by looking up the current location. A
 * fresh fix becomes the source in onSourceResult; otherwise a search screen is launched, and its
 * result comes back through onActivityResult into onSourceResult. If no activity is attached, the
 * destination waits in pendingDestination until onResume. Location, orientation and the current
 * route step feed the orientation detector, whose callbacks show or hide a banner.
 */
package com.valrorio.meridian.maps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.analytics.MeridianAnalytics;
import com.valrorio.meridian.location.DefaultOrientationDetector;
import com.valrorio.meridian.location.LocationRequest;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.location.MeridianOrientation;
import com.valrorio.meridian.location.OrientationDetector;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.directions.Directions;
import com.valrorio.meridian.maps.directions.DirectionsDestination;
import com.valrorio.meridian.maps.directions.DirectionsSource;
import com.valrorio.meridian.maps.directions.Route;
import com.valrorio.meridian.maps.directions.TransportType;
import com.valrorio.meridian.search.SearchActivity;
import com.valrorio.meridian.tags.TagMarker;
import com.valrorio.meridian.util.Strings;

import app.map.handlers.DirectionsListener;

/**
 * Registers itself as its map view's marker, directions and map listener and as the orientation
 * detector's listener, then relays each callback to the matching app-supplied listener when one is
 * set.
 */
public class MapFragment extends Fragment
		implements MapView.MarkerEventListener,
		MapView.DirectionsEventListener,
		MapView.MapEventListener,
		OrientationDetector.Listener {

	public static final MeridianLogger logger = MeridianLogger
			.forTag("MapFragment")
			.andFeature(MeridianLogger.Feature.MAPS);

	/**
	 * Null until onCreate or setMapOptions fills it; getMapOptions and onSaveInstanceState read it
	 * first and fall back to the map view's options only when it is null.
	 */
	public MapOptions options = null;

	public EditorKey appKey;
	public EditorKey mapKey;
	public String placemarkId;
	/**
	 * Restored from saved state and cleared in onDirectionsClosed; checkOrientation does nothing
	 * while it is null.
	 */
	public Route route;
	public DirectionsSource fromSource;
	/**
	 * Holds a destination whose directions could not start yet because no activity was attached;
	 * onResume picks it up again.
	 */
	public DirectionsDestination pendingDestination;
	public MapView.MarkerEventListener markerEventListener;
	public MapView.DirectionsEventListener directionsEventListener;
	public MapView.MapEventListener mapEventListener;
	public OrientationDetector orientationDetector;
	/**
	 * Last orientation and location received; both may still be null when checkOrientation passes
	 * them to the detector.
	 */
	public MeridianOrientation orientation;
	public MeridianLocation location;
	/**
	 * Request code for the search screen, matched again in onActivityResult.
	 */
	public static final int directionsRequestCode = 56;
	/**
	 * The in-flight current-location lookup; while it is running, startDirections returns without
	 * starting anything, and onStop cancels it.
	 */
	public LocationRequest locationRequest;
	/**
	 * Index into route.getSteps() used by checkOrientation; restored from saved state and updated
	 * in onRouteStepIndexChange.
	 */
	public int routeStepIndex = 0;
	/**
	 * Set by onDirectionsReroute, handed to the next Directions build in onSourceResult, then
	 * cleared there.
	 */
	public boolean reroute = false;
	public MapView mapView;
	/**
	 * The current directions calculation; it is cancelled before a new one starts and rebuilt when
	 * the accessibility setting changes.
	 */
	public Directions directions;

	public static class Builder {
		public MapOptions options;
		public EditorKey appKey;
		public EditorKey mapKey;
		public String placemarkId;
		public DirectionsSource source;
		public DirectionsDestination destination;

		public Builder setMapOptions(MapOptions options) {
			this.options = options;
			return this;
		}

		public Builder setAppKey(EditorKey appKey) {
			this.appKey = appKey;
			return this;
		}

		public Builder setMapKey(EditorKey mapKey) {
			this.mapKey = mapKey;
			return this;
		}

		public Builder setPlacemarkId(String id) {
			this.placemarkId = id;
			return this;
		}

		public Builder setSource(DirectionsSource source) {
			this.source = source;
			return this;
		}

		public Builder setDestination(DirectionsDestination destination) {
			this.destination = destination;
			return this;
		}

		/**
		 * Either key is enough. A map key wins and also supplies the app key through its parent.
		 * For example, if both keys are set, the app key passed to the builder is ignored and the
		 * stored app key is mapKey.getParent(). A null or empty placemark id is not stored.
		 */
		public MapFragment build() {
			if (mapKey == null && appKey == null) {
				throw new IllegalStateException("You need to provide a mapKey or appKey");
			}

			MapFragment fragment = new MapFragment();

			// Falls back to a new Bundle when the fresh fragment has no arguments yet.
			Bundle extras = fragment.getArguments();
			if (extras == null) {
				extras = new Bundle();
			}

			if (options == null) {
				options = MapOptions.getDefaultOptions();
			}
			extras.putSerializable("meridian.mapOptions", options);

			if (mapKey != null) {
				extras.putSerializable("meridian.MapKey", mapKey);
				extras.putSerializable("meridian.AppKey", mapKey.getParent());
			} else if (appKey != null) {
				extras.putSerializable("meridian.AppKey", appKey);
			}

			if (!Strings.isNullOrEmpty(placemarkId)) {
				extras.putString("meridian.PlacemarkKey", placemarkId);
			}

			// A source only makes sense with a destination, so a source alone is rejected before
			// anything is stored.
			if (source != null && destination == null) {
				throw new IllegalArgumentException("destination must not be null.");
			}
			if (source != null) {
				extras.putSerializable("meridian.FromKey", source);
			}

			if (destination != null) {
				extras.putSerializable("meridian.PendingDestinationKey", destination);
			}
			fragment.setArguments(extras);

			return fragment;
		}
	}

	public MapOptions getMapOptions() {
		// Order of precedence: a new MapOptions built from the fragment's own options, then the
		// map view's options, then the defaults.
		return (options != null) ? new MapOptions(options) : ((mapView != null) ? mapView.getOptions() : MapOptions.getDefaultOptions());
	}

	public MapView getMapView() {
		return mapView;
	}

	public void setMapOptions(MapOptions options) {
		// Merges the given options into the held ones, creating defaults first if none exist.
		// Options set before onCreate win over the argument bundle, because onCreate reads the
		// bundle only when options is still null.
		if (this.options == null) {
			this.options = MapOptions.getDefaultOptions();
		}
		this.options.set(options);
		if (mapView != null) {
			mapView.setOptions(this.options);
		}
	}

	public void setMarkerEventListener(MapView.MarkerEventListener markerEventListener) {
		this.markerEventListener = markerEventListener;
	}

	public void setDirectionsEventListener(MapView.DirectionsEventListener directionsEventListener) {
		this.directionsEventListener = directionsEventListener;
	}

 	public void setMapEventListener(MapView.MapEventListener mapEventListener) {
		this.mapEventListener = mapEventListener;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		appKey = (EditorKey) getArguments().getSerializable("meridian.AppKey");
		mapKey = (EditorKey) getArguments().getSerializable("meridian.MapKey");
		placemarkId = getArguments().getString("meridian.PlacemarkKey", null);

	    if (options == null) {
		    options = (MapOptions) getArguments().getSerializable("meridian.mapOptions");
	    }
		if (options == null) {
			options = MapOptions.getDefaultOptions();
		}

	    // Options from saved state replace whatever came from arguments or setMapOptions, so a
	    // recreated fragment keeps the options it last saved.
	    if (savedInstanceState != null) {
		    route = (Route) savedInstanceState.getSerializable("meridian.RouteKey");
		    routeStepIndex = savedInstanceState.getInt("meridian.RouteStepKey", 0);
		    reroute = savedInstanceState.getBoolean("meridian.RouteReRoute", false);
		    MapOptions savedOptions = (MapOptions) savedInstanceState.getSerializable("meridian.mapOptions");
		    if (savedOptions != null) {
			    options = savedOptions;
		    }
	    }

	    // Source and destination from the arguments are read only when no route was restored, so a
	    // recreated fragment that already had a route does not start new directions.
	    if (route == null) {
		    if (getArguments().getSerializable("meridian.FromKey") != null) {
			    fromSource = (DirectionsSource) getArguments().getSerializable("meridian.FromKey");
		    }
		    if (getArguments().getSerializable("meridian.PendingDestinationKey") != null) {
			    pendingDestination = (DirectionsDestination) getArguments().getSerializable("meridian.PendingDestinationKey");
		    }
	    }
	    // A new detector is created on every onCreate, with this fragment as its listener.
	    orientationDetector = new DefaultOrientationDetector();
	    orientationDetector.setListener(this);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view;
        try {
			view = inflater.inflate(R.layout.mr_map_fragment, container, false);
        } catch (InflateException e) {
			// Walk down to the root cause of the inflation failure.
			Throwable cause = e;
			while (cause.getCause() != null) {
				cause = cause.getCause();
			}

			// If this failed because of OpenGL, silently vaporize the fragment.
			if (cause instanceof MapView.OpenGLNotSupportedException) {
				// The fragment removes itself and returns no view, so mapView stays null;
				// onResume, onPause and onDestroy all check for that.
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				ft.remove(this);
				ft.commit();
				view = null;
			} else {
				throw e;
			}
        }


		if (view == null) {
			return null;
		}

		// The three listeners are attached before any key or option is pushed, so events raised
		// while the view is being configured already reach this fragment.
		mapView = (MapView)view.findViewById(R.id.mr_mapview);
		mapView.setMapEventListener(this);
        mapView.setDirectionsEventListener(this);
        mapView.setMarkerEventListener(this);

		mapView.setAppKey(appKey);
		if (!Strings.isNullOrEmpty(placemarkId)) {
			mapView.setPlacemarkId(placemarkId);
		}

		// After onCreate, options is non-null, so in that case the fragment's options are pushed
		// to the view; the other branch adopts the view's own options.
		if (options == null) {
			options = mapView.getOptions();
		} else {
			mapView.setOptions(options);
		}

		mapView.setMapKey(mapKey);
		MeridianAnalytics.logScreenEvent("SDK_map_fragment");
		return view;
    }

	@Override
	public void onDestroy() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCalloutClick(Marker marker) {
		// Without a listener, the callout click counts as unhandled.
		return markerEventListener != null
				&& markerEventListener.onCalloutClick(marker);
	}

	@Override
	public boolean onMarkerDeselect(Marker marker) {
		return markerEventListener != null
				&& markerEventListener.onMarkerDeselect(marker);
	}

	@Override
	public boolean onMarkerSelect(Marker marker) {
		// An app listener's answer replaces the default entirely. Otherwise, a placemark that
		// links to another map switches the view to that map and returns true. A placemark without
		// such a link returns false, and any other marker is handled only if it is a cluster.
		if (markerEventListener != null) {
			return markerEventListener.onMarkerSelect(marker);
		}

		Placemark placemark = mapView.getAssociatedPlacemark(marker);
		if (placemark != null) {
			EditorKey mapKey = placemark.getRelatedMapKey();
			if (mapKey != null) {
				getMapView().setMapKey(mapKey);
				return true;
			}

			return false;
		}

		return (marker instanceof ClusteredMarker);
	}

	@Override
	public Marker markerForPlacemark(Placemark placemark) {
		// Returns null when no listener is set.
		return (markerEventListener != null)
				? markerEventListener.markerForPlacemark(placemark)
				: null;
	}

	@Override
	public Marker markerForSelectedMarker(Marker marker) {
		return (markerEventListener != null)
				? markerEventListener.markerForSelectedMarker(marker)
				: null;
	}

	@Override
	public boolean onDirectionsStart() {
		return directionsEventListener != null && directionsEventListener.onDirectionsStart();
	}

	@Override
	public boolean onDirectionsClosed() {
		// The route is cleared and removed from the view even when an app listener then claims the
		// close.
		route = null;
		if (mapView != null) {
			mapView.setRoute(null, 0);
		}
		if (orientationDetector != null) {
			orientationDetector.reset();
			if (mapView != null) {
				mapView.hideBannerMessage(null);
			}
		}
		// Returns true only when a listener exists and handled the close itself.
		return (directionsEventListener != null && directionsEventListener.onDirectionsClosed());
	}

	@Override
	public void onUseAccessiblePathsChange() {
		if (directionsEventListener != null) {
			directionsEventListener.onUseAccessiblePathsChange();
		}
		// The listener is told first. Then any existing directions are rebuilt with the transport
		// type that matches the current accessibility setting and recalculated.
		if (directions != null) {
			TransportType transportType = MapView.isAccessible(getActivity()) ? TransportType.ACCESSIBLE : TransportType.WALKING;
			directions = new Directions.Builder(directions)
					.setTransportType(transportType)
					.build();
			directions.calculate();
		}
	}

	@Override
	public boolean onDirectionsClick(Marker marker) {
		// A listener returning true claims the click. Otherwise the destination is chosen as
		// follows: a valid placemark becomes a point on its parent map at its x and y, an invalid
		// one is looked up by key, a tag marker uses its beacon, and a user marker becomes a point
		// on the current map. The method still returns false after starting directions.
		if (directionsEventListener != null && directionsEventListener.onDirectionsClick(marker)) {
			return true;
		}

		Placemark placemark = mapView.getAssociatedPlacemark(marker);
		if (placemark != null) {
			if (placemark.isInvalid() == false) {
				startDirections(DirectionsDestination.forMapPoint(placemark.getKey().getParent(), new PointF(placemark.getX(), placemark.getY())));
			} else {
				startDirections(DirectionsDestination.forPlacemarkKey(placemark.getKey()));
			}
		} else if (marker instanceof TagMarker) {
			startDirections(DirectionsDestination.forTag(((TagMarker) marker).getTagBeacon()));
		} else if (mapView.getUserMarkers() != null && mapView.getUserMarkers().contains(marker)) {
			startDirections(DirectionsDestination.forMapPoint(mapKey, new PointF(marker.getPosition()[0], marker.getPosition()[1])));
		}

		return false;
	}

	@Override
	public boolean onLocationButtonClick() {
		return mapEventListener != null && mapEventListener.onLocationButtonClick();
	}

	@Override
	public boolean onLongPress() {
		// Long presses are always left to the map view.
		return false;
	}

	@Override
	public void onMapLoadFail(Throwable t) {
		// Without a listener, a dialog is shown, but only while the fragment is added. It falls
		// back to the invalid-map string when the throwable is null or its message is empty.
		if (mapEventListener != null) {
			mapEventListener.onMapLoadFail(t);
		} else if (isAdded()) {
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.mr_error_title))
					.setMessage((t != null && !Strings.isNullOrEmpty(t.getLocalizedMessage())) ? t.getLocalizedMessage() : getString(R.string.mr_error_invalid_map))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(R.string.mr_ok, null)
					.show();
		}
	}

	@Override
	public void onMapLoadFinish() {
		if (mapEventListener != null) {
			mapEventListener.onMapLoadFinish();
		}
	}

	@Override
	public void onMapLoadStart() {
		if (mapEventListener != null) {
			mapEventListener.onMapLoadStart();
		}
	}

	@Override
	public void onLocationUpdated(MeridianLocation location) {
		// The location is stored before checkOrientation so the detector sees the new fix.
		this.location = location;
		checkOrientation();
		if (mapEventListener != null) {
			mapEventListener.onLocationUpdated(location);
		}
	}

	@Override
	public void onMapRenderFinish() {
		if (mapEventListener != null) {
			mapEventListener.onMapRenderFinish();
		}
	}

	@Override
	public void onMapTransformChange(Matrix matrix) {
		if (mapEventListener != null) {
			mapEventListener.onMapTransformChange(matrix);
		}
	}

	@Override
	public void onOrientationUpdated(MeridianOrientation orientation) {
		this.orientation = orientation;
		checkOrientation();
		if (mapEventListener != null) {
			mapEventListener.onOrientationUpdated(orientation);
		}
	}

	@Override
	public void onOrientationRight() {
		// Banners change only while the fragment is visible.
		if (isVisible()) {
			getMapView().hideBannerMessage(getString(R.string.mr_reorient_finished));
		}
	}

	@Override
	public void onOrientationWrong() {
		if (isVisible()) {
			getMapView().showBannerMessage(getString(R.string.mr_reorient_yourself));
		}
	}

	@Override
	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onPlacemarksLoadFinish() {
		if (mapEventListener != null) {
			mapEventListener.onPlacemarksLoadFinish();
		}
	}

	@Override
	public boolean onRouteStepIndexChange(int index) {
		logger.d("Step index changed to %d", index);
		// When a listener claims the change, routeStepIndex keeps its old value and no orientation
		// check runs.
		if (directionsEventListener != null && directionsEventListener.onRouteStepIndexChange(index)) {
			return true;
		}

		routeStepIndex = index;
		checkOrientation();
		return false;
	}

	@Override
	public boolean onDirectionsError(Throwable t) {
		return directionsEventListener != null && directionsEventListener.onDirectionsError(t);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView == null) {
			return;
		}
		mapView.onResume();
		// With a known source, the directions go straight to onSourceResult and skip the location
		// lookup; otherwise they start over through startDirections.
		if (pendingDestination != null) {
			if (fromSource != null) {
				onSourceResult(pendingDestination, fromSource);
			} else {
				startDirections(pendingDestination);
			}
		}
	}

	@Override
	public void onDirectionsReroute() {
		//  re-calculate a new directions
		reroute = true;
		if (directions == null) {
			logger.w("Failed to re-route because directions are not known. This is usually caused by using mapView.setRoute with mapFragment. Use StartDirections instead.");
			return;
		}
		// A friend's destination refreshes its starting position before the route is recalculated.
		if (directions.getDestination() instanceof DirectionsDestination.FriendPoint) {
			((DirectionsDestination.FriendPoint) directions.getDestination()).updateInitialLocation();
		}
		// Restarting goes through startDirections, so a new current-location lookup supplies the
		// source.
		startDirections(directions.getDestination());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == directionsRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				// get pending destination & search result & call onSourceResult.
				DirectionsDestination destination = (DirectionsDestination) data.getSerializableExtra("meridian.PendingDestinationKey");
				Placemark placemark = SearchActivity.getSearchResult(data).getPlacemark();
				DirectionsSource source = (placemark.isInvalid() == false)
						? DirectionsSource.forMapPoint(placemark.getKey().getParent(),
						new PointF(placemark.getX(), placemark.getY()))
						: DirectionsSource.forPlacemarkKey(placemark.getKey());
				onSourceResult(destination, source);
			}

			// Called for every result with this request code, including RESULT_OK, after any
			// directions have been started.
			mapView.onDirectionsRequestCanceled();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The route and step index are taken from the map view, not from the fields, and are saved
		// only when the view has a route.
		if (mapView != null && mapView.getRoute() != null) {
			outState.putSerializable("meridian.RouteKey", mapView.getRoute());
			outState.putInt("meridian.RouteStepKey", mapView.getRouteStepIndex());
			outState.putBoolean("meridian.RouteReRoute", reroute);
		}
		// Null options are saved when neither the fragment nor a view has any; onCreate then keeps
		// the options it already derived.
		MapOptions options = this.options != null ? this.options : (mapView != null ? mapView.getOptions() : null);
		outState.putSerializable("meridian.mapOptions", options);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (locationRequest != null && locationRequest.isRunning()) {
			locationRequest.cancel();
		}
	}

	public final void checkOrientation() {
		// Requires routeStepIndex to be a valid position in the route's steps, otherwise get
		// throws.
		if (orientationDetector != null && route != null) {
			orientationDetector.checkOrientation(location, orientation, route.getSteps().get(routeStepIndex));
		}
	}

	public void onSourceResult(final DirectionsDestination destination, final DirectionsSource source) {
		// Any running calculation is cancelled before checking for an activity. Without an
		// activity, only the destination is parked, and fromSource is left as it was for onResume.
		if (directions != null) {
			directions.cancel();
		}

		if (getActivity() == null) {
			// Without an activity, onResume continues the directions later
			this.pendingDestination = destination;
			return;
		}
		this.pendingDestination = null;

		directions = new Directions.Builder()
				.setAppKey(appKey)
				.setDestination(destination)
				.setListener(new DirectionsListener(this))
				.setTransportType(MapView.isAccessible(getActivity()) ? TransportType.ACCESSIBLE : TransportType.WALKING)
				.setReroute(reroute)
				.setSource(source)
				.build();
		// The reroute flag is consumed here, so only the next calculation after
		// onDirectionsReroute is marked as a reroute.
		reroute = false;
		directions.calculate();
	}

	public void startDirections(final DirectionsDestination destination) {
		if (directions != null) {
			directions.cancel();
		}

		// While a lookup is running, the new destination is dropped; the previous directions have
		// already been cancelled above.
		if (locationRequest != null && locationRequest.isRunning()) {
			return;
		}

		// Clears the source so a later onResume cannot pair this destination with an old source.
		fromSource = null;

		if (getActivity() == null) {
			// Without an activity, onResume continues the directions later
			this.pendingDestination = destination;
			return;
		}

		this.pendingDestination = null;

		// Requires the view to exist; this call is not guarded against a null mapView.
		mapView.onDirectionsRequestStart();

		locationRequest = LocationRequest.requestCurrentLocation(getActivity(), appKey, new LocationRequest.LocationRequestListener() {
			@Override
			public void onError(LocationRequest.ErrorType errorType) {
				// Any error other than CANCELED falls back to letting the user pick a starting
				// point in search.
				if (errorType != LocationRequest.ErrorType.CANCELED) {
					launchSearch(MapFragment.this, destination);
				}
			}

			@Override
			public void onResult(MeridianLocation result) {
				// A location older than 10 seconds is not trusted as the source
				if (result.getAgeMillis() > 10000L) {
					launchSearch(MapFragment.this, destination);
				} else {
					onSourceResult(destination, DirectionsSource.forMapPoint(result.getMapKey(), result.getPoint()));
				}
			}
		});
	}

	public static void launchSearch(MapFragment fragment, DirectionsDestination destination) {
		Context context = fragment.getActivity();
		// The destination's search exclusions are passed to the search screen, and the destination
		// travels in an intent extra that onActivityResult reads back. The fragment must be
		// attached for getActivity and startActivityForResult to work.
		Intent intent = SearchActivity.createIntent(context, fragment.appKey, (destination == null) ? null : destination.getSearchExclusions());
		intent.putExtra("meridian.PendingDestinationKey", destination);
		fragment.startActivityForResult(intent, MapFragment.directionsRequestCode);
	}
}
