package com.valrorio.meridian.maps.directions;

import android.graphics.PointF;

import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Geom;
import com.valrorio.meridian.location.MeridianLocation;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.maps.MapInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A walkable route made of ordered steps. Path points are flat x,y float pairs in map units, and
 * distances are converted to meters by dividing by MapInfo.getUnitsPerMeter().
 */
public class Route implements Serializable {

    private final static MeridianLogger logger = MeridianLogger.forTag("Route").andFeature(MeridianLogger.Feature.DIRECTIONS);

    private static final long serialVersionUID = 0L;

    public final static int defaultIndex = 0;

    /**
     * Get the distance of this route.
     *
     * @return route distance
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Get the expected travel time of this route.
     *
     * @return expected travel time to walk this route.
     */
    public double getExpectedTravelTime() {
        return expectedTravelTime;
    }

    /**
     * Get all the steps of this route.
     *
     * @return list of RouteSteps, in order of walking progression.
     */
    public List<RouteStep> getSteps() {
        return steps;
    }

    /**
     * @return transport type used for route
     */
    public TransportType getTransportType() {
        return transportType;
    }

    // the distance of this route
    public float distance;

    // the expected travel time of this route
    public double expectedTravelTime;

    // transport type used in this route
    public TransportType transportType;

    // ordered list of the steps that make up the route
    public List<RouteStep> steps;

    // directionsSource used in this route
    public DirectionsSource.MapPoint originInfo;

    // directionsDestination used in this route
    public DirectionsDestination.MapPoint destinationInfo;

    public EditorKey sourceMap;
    public EditorKey destinationMap;

    public Placemark nearestPlacemarkToOrigin;
    public Placemark nearestPlacemarkToDestination;

    /**
     * @param step step for which the range of indexes is required
     * @return array of integer representing the start and end index of that step within the route.
     */
    public int[] getIndexesForStep(RouteStep step) {
        return getIndexesForStepInRoute(step, this);
    }

    /**
     * @param step  step for which the range of indexes is required
     * @param route route computed for step
     * @return array of integer representing the start and end index of that step within the route.
     */
    public static int[] getIndexesForStepInRoute(RouteStep step, Route route) {
        // Calculate index range for current step
        int previousIndex = defaultIndex, lastIndex = defaultIndex;
        EditorKey lastEditorKey = null;
        // Index ranges restart at 0 whenever the map changes. Example: steps A (map M, 3 segments)
        // and B (map M, 2 segments) give [3, 5] for B. If B is on map N instead, it gets [0, 2].
        for (RouteStep s : route.getSteps()) {

            if (s == step) {
                // Reset the previous index only if the previous step is on a different map.
                // Otherwise it's already set to the last index of the previous step.
                if (lastEditorKey != null && !lastEditorKey.equals(s.getMapKey())) {
                    previousIndex = defaultIndex;
                }

                // lastIndex is still 0 at this point, so the end index is the start index plus
                // this step's segment count.
                lastIndex += (previousIndex + s.getPathSegmentCount());
                break;
            }

            // Restart the previous index if the current step is on a different map than the previous one.
            if (lastEditorKey != null && !lastEditorKey.equals(s.getMapKey())) {
                previousIndex = s.getPathSegmentCount();
            } else {
                previousIndex += s.getPathSegmentCount();
            }

            lastEditorKey = s.getMapKey();
        }

        // Returns null when the step is not in the route, or when it is first on its map and has
        // zero segments.
        if (lastIndex == 0) return null;
        else return new int[]{previousIndex, lastIndex};
    }

    /**
     * @param map get an array of points that define paths on just this map
     * @return array of points that define path on just this map
     */
    public float[] getPointsFor(EditorKey map) {
        List<RouteStep> routeSteps = getStepsForMapKey(map);

        // getStepsForMapKey returns null, not an empty list, when no step is on this map.
        if (routeSteps == null) return new float[]{};

        int totalRawCoordinatesNumber = 0;
        for (RouteStep step : routeSteps) {
            totalRawCoordinatesNumber += step.getPathPoints().length;
        }

        // Fill the array with the path coordinates
        int filledArrayIndex = 0;
        // Each later step drops its first x,y pair. Example: steps with 6 and 4 floats give 6 + 4
        // - 2 = 8 floats.
        float[] points = new float[totalRawCoordinatesNumber - ((routeSteps.size() - 1) * 2)]; // the first two coordinates of every step after the first are skipped
        for (int i = 0; i < routeSteps.size(); i++) {
            RouteStep step = routeSteps.get(i);
            for (int j = 0; j < step.getPathPoints().length; j++) {
                // Skip the first couple of coordinates of every step except the first one in the list.
                if (i == 0 || j >= 2) {
                    points[filledArrayIndex++] = step.getPathPoints()[j];
                }
            }
        }
        return points;
    }

    /**
     * @return segmentedPoints a float[][] (matrix) where each element in matrix[i] holds the path points of step i.
     * The values for steps that aren't on the indicated map are null.
     */
    public float[][] getSegmentedPointsFor(EditorKey map) {
    	// The map must not be null. The result has one slot per step, so indexes line up with
    	// getSteps().
    	float[][] segmentedPoints = new float[steps.size()][];
    	for (int i = 0; i < steps.size(); i++) {
        	RouteStep step = steps.get(i);
        	if (map.equals(step.getMapKey())) {
                // Copied, so the caller can change the returned arrays without altering the step's
                // own points.
                segmentedPoints[i] = Arrays.copyOf(step.getPathPoints(), step.getPathPoints().length);
        	} else {
        		segmentedPoints[i] = null;
        	}
        }
        return segmentedPoints;
    }

    /**
     * @param map EditorKey for map requested
     * @return a list of steps for a specific map
     */
    public List<RouteStep> getStepsForMapKey(EditorKey map) {
        List<RouteStep> steps = new ArrayList<>();
        for (RouteStep step : getSteps()) {
            // Every step must have a non-null map key here.
            if (step.getMapKey().equals(map)) {
                steps.add(step);
            }
        }
        return steps.size() > 0 ? steps : null;
    }

    /**
     * Snaps a location to the closest point on a single path
     */
    public static class PathSnapper {

        public PointF closestPoint = new PointF(0, 0);
        public double distance = Double.MAX_VALUE;
        public double distanceAlongPath = 0;
        public double totalLength = 0;

        /**
         * distance and totalLength are in the path's own units, not meters. If no segment or point
         * applies, distance stays at Double.MAX_VALUE.
         */
        public PathSnapper(PointF location, float[] pathPoints) {
            if (pathPoints.length > 3) {
                PointF lineStart = new PointF(0, 0);
                PointF lineEnd = new PointF(0, 0);

                // Each pass covers one segment, from pair (i-3, i-2) to pair (i-1, i). For
                // example, 6 floats give the segments p0-p1 and p1-p2.
                for (int i = 3; i < pathPoints.length; i += 2) {
                    lineStart.set(pathPoints[i - 3], pathPoints[i - 2]);
                    lineEnd.set(pathPoints[i - 1], pathPoints[i]);

                    PointF closest = Geom.closestPointAlongLineToPoint(lineStart, lineEnd, location);
                    double currentDist = Geom.distanceBetweenTwoPoints(location, closest);

                    // Strict comparison, so on a tie the earlier segment wins.
                    if (currentDist < distance) {
                        closestPoint.set(closest);
                        distance = currentDist;
                        // totalLength is added only after this, so here it still holds the length
                        // of the earlier segments. The offset into the current segment is added on
                        // top.
                        distanceAlongPath = totalLength + Geom.distanceBetweenTwoPoints(lineStart, closestPoint);
                    }

                    totalLength += Geom.distanceBetweenTwoPoints(lineStart, lineEnd);
                }
            } else if (pathPoints.length == 2) {
                // A single point: distanceAlongPath and totalLength stay 0.
                closestPoint.set(pathPoints[0], pathPoints[1]);
                distance = Geom.distanceBetweenTwoPoints(location, new PointF(pathPoints[0], pathPoints[1]));
            }
        }
    }

    /**
     * Used to give auto-advancement point for you to progress along route, and information on when you've strayed too far from the route
     */
    public static class AutoAdvanceInfo {

        private final PointF snappedPoint = new PointF(0, 0);
        private int autoAdvanceIndex = 0;
        private Boolean shouldReroute = false;
        private final ArrayList<Double> distanceToStepTransitions;

        public PointF getPoint() {
            return snappedPoint;
        }

        /**
         * @return index for the step along the path dealing with the current position
         */
        public int getAutoAdvanceIndex() {
            return autoAdvanceIndex;
        }

        public Boolean getShouldReroute() {
            return shouldReroute;
        }

        public double getDistanceToStepTransition(int step) {
            return distanceToStepTransitions.get(step);
        }

        private AutoAdvanceInfo(MeridianLocation meridianLocation, List<RouteStep> steps, MapInfo mapInfo, DirectionsSource.MapPoint originInfo, DirectionsDestination.MapPoint destinationInfo) {
            // One zero entry per step, so getDistanceToStepTransition works for every step index
            // even after the early return below.
            distanceToStepTransitions = new ArrayList<>(Collections.nCopies(steps.size(), 0.0));
            // On early return: index 0, snapped point (0, 0), no reroute.
            if (meridianLocation.getMapKey() == null || meridianLocation.getPoint() == null) {
                // bad data, nothing to do
                return;
            }

            snappedPoint.set(meridianLocation.getPoint());
            double currentMinDist = Double.MAX_VALUE;
            for (RouteStep step : steps) {
                // Only steps on the location's map are considered. If none match, currentMinDist
                // stays at Double.MAX_VALUE, and the reroute check below then fires.
                if (step.getMapKey() != null && step.getMapKey().equals(meridianLocation.getMapKey())) {
                    PathSnapper snapper = new PathSnapper(meridianLocation.getPoint(), step.getPathPoints());

                    double splatDist = snapper.distance / mapInfo.getUnitsPerMeter();

                    // "<=" lets a later step win a tie, so progress moves forward along the route.
                    if (splatDist <= currentMinDist) {
                        autoAdvanceIndex = steps.indexOf(step);

                        // The step is chosen even when it is too far away to snap. The point and
                        // remaining distance are only updated inside the snap distance.
                        if (splatDist < Meridian.getShared().getRouteSnapDistance()) {
                            snappedPoint.set(snapper.closestPoint);
                            // Remaining distance to the end of this step, in map units rather than
                            // meters.
                            distanceToStepTransitions.set(steps.indexOf(step), (snapper.totalLength - snapper.distanceAlongPath));
                        }

                        currentMinDist = splatDist;
                    }
                }
            }

            // if we're really close to the next step, force an auto advance
			// (at most 6.1 meters, about 20 feet)
            float DISTANCE_TO_COMPLETE_BUT_NOT_AUTOADVANCE = 6.1f;
            if (autoAdvanceIndex + 1 < steps.size()) {
                RouteStep nextStep = steps.get(autoAdvanceIndex + 1);
                RouteStep currentStep = steps.get(autoAdvanceIndex);

                // Pull out the first point of the next step's path
                float[] pathPointsOfNextStep = nextStep.getPathPoints();
                // The next step's path needs at least one x,y pair, because it is read before the
                // map check.
                PointF startLocationOfNextStep = new PointF(pathPointsOfNextStep[0], pathPointsOfNextStep[1]);

                if (nextStep.getMapKey() == null || !nextStep.getMapKey().equals(currentStep.getMapKey())) {
                    // these steps aren't on the same map, so stop trying
                } else {
                    float distToForceAutoAdvance = (float) (Geom.distanceBetweenTwoPoints(meridianLocation.getPoint(), startLocationOfNextStep) / mapInfo.getUnitsPerMeter());
                    // The threshold is the smaller of 15% of the step distance and 6.1. For
                    // example, a 20 step gives 3, and a 100 step gives 6.1.
                    if (distToForceAutoAdvance < Math.min(currentStep.getDistance() * 0.15f, DISTANCE_TO_COMPLETE_BUT_NOT_AUTOADVANCE)) {
                        autoAdvanceIndex++;
                        snappedPoint.set(startLocationOfNextStep);
                    }
                }
            }

            if (currentMinDist > Meridian.getShared().getRerouteDistance()) {
                shouldReroute = true;

                // steps must be non-empty here.
                RouteStep nextStep = steps.get(0);
                float[] pathPointsOfNextStep = nextStep.getPathPoints();
                PointF startLocationOfNextStep = new PointF(pathPointsOfNextStep[0], pathPointsOfNextStep[1]);

                // Reroute is cancelled while the user is on the origin's map and within reroute
                // distance of the line from the origin to the route's first point.
                if (meridianLocation.getMapKey() != null && meridianLocation.getMapKey().equals(originInfo.getMapKey())
                        && meridianLocation.getMapKey().equals(nextStep.getMapKey())) {
                    PointF startLocation = originInfo.getPoint();
                    PointF location = meridianLocation.getPoint();
                    PointF line0 = Geom.closestPointAlongLineToPoint(startLocation, startLocationOfNextStep, location);
                    double splatDist = Geom.distanceBetweenTwoPoints(line0, location) / mapInfo.getUnitsPerMeter();
                    if (splatDist <= Meridian.getShared().getRerouteDistance()) {
                        shouldReroute = false;
                    }
                }
            }

            // Moving destinations trigger a reroute on a floor change, or on a move beyond the
            // reroute distance from where the route was built.
            if (destinationInfo instanceof DirectionsDestination.FriendPoint) {
                DirectionsDestination.FriendPoint friendInfo = (DirectionsDestination.FriendPoint) destinationInfo;
                com.valrorio.meridian.locationsharing.Location initialLoc = friendInfo.getInitialLocation();
                com.valrorio.meridian.locationsharing.Location newLoc = friendInfo.getFriend().getLocation();
                if (newLoc != null && newLoc.getMapKey() != null) {
                    // Relies on initialLocation having a map key, as the forFriend and forTag
                    // checks ensure at capture time.
                    if (!initialLoc.getMapKey().equals(newLoc.getMapKey())) {
                        // Destination changed floors, reroute
                        shouldReroute = true;
                    } else {
                        // Whole-number coordinates, matching how FriendPoint stores its point.
                        PointF initialPoint = new PointF(initialLoc.getX().intValue(), initialLoc.getY().intValue());
                        PointF newPoint = new PointF(newLoc.getX().intValue(), newLoc.getY().intValue());
                        double splatDist = Geom.distanceBetweenTwoPoints(initialPoint, newPoint);
                        splatDist /= mapInfo.getUnitsPerMeter();
                        if (splatDist > Meridian.getShared().getRerouteDistance()) {
                            // Destination changed position, reroute
                            shouldReroute = true;
                        }
                    }
                }
            } else if (destinationInfo instanceof DirectionsDestination.TagPoint) {
                DirectionsDestination.TagPoint tagInfo = (DirectionsDestination.TagPoint) destinationInfo;
                MeridianLocation initialLoc = tagInfo.getInitialLocation();
                // Stays null until updateLocation is called, so until then a tag destination never
                // causes a reroute here.
                MeridianLocation newLoc = tagInfo.getCurrentLocation();
                if (newLoc != null && newLoc.getMapKey() != null) {
                    if (!initialLoc.getMapKey().equals(newLoc.getMapKey())) {
                        // Destination changed floors, reroute
                        shouldReroute = true;
                    } else {
                        double splatDist = Geom.distanceBetweenTwoPoints(initialLoc.getPoint(), newLoc.getPoint());
                        splatDist /= mapInfo.getUnitsPerMeter();
                        if (splatDist > Meridian.getShared().getRerouteDistance()) {
                            // Destination changed position, reroute
                            shouldReroute = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * @param meridianLocation coord location where autoadvancement should be started from.
     * @param mapInfo          map info used to convert map units to meters
     * @return autoAdvanceInfo for route
     */
    public AutoAdvanceInfo getAutoAdvanceInfo(MeridianLocation meridianLocation, MapInfo mapInfo) {
        // The first location passed in becomes the route's origin for good. Later calls reuse it.
        if (originInfo == null) {
            originInfo = new DirectionsSource.MapPoint();
            originInfo.setMapKey(meridianLocation.getMapKey());
            originInfo.setPoint(meridianLocation.getPoint());
        }
        return new AutoAdvanceInfo(meridianLocation, steps, mapInfo, originInfo, destinationInfo);
    }

    /**
     * Gives you the nearest placemark to the source of the route.
     * @return nearest placemark from source map point (or null if none exists).
     */
    public Placemark getNearestPlacemarkToOrigin() {
        return nearestPlacemarkToOrigin;
    }

    /**
     * Gives you the nearest placemark to the destination of the route.
     * @return nearest placemark from destination map point (or null if none exists).
     */
    public Placemark getNearestPlacemarkToDestination() {
        return nearestPlacemarkToDestination;
    }

    /**
     * Used for getting instance variables from a JSON object
     */
    @SuppressWarnings("SameParameterValue")
    public static Route fromJSONObject(JSONObject json, EditorKey app, DirectionsSource.MapPoint originInfo, DirectionsDestination.MapPoint destinationInfo) throws JSONException {
        Route ret = new Route();
        // getDouble and getString throw JSONException when "distance", "time" or "type" is
        // missing.
        ret.distance = (float)json.getDouble("distance");
        ret.expectedTravelTime = json.getDouble("time");

        // Any value other than "walking" or "accessible" leaves transportType null.
        String transportType = json.getString("type");
        if (transportType.equals("walking")) {
            ret.transportType = TransportType.WALKING;
        } else if (transportType.equals("accessible")) {
            ret.transportType = TransportType.ACCESSIBLE;
        }
        ret.originInfo = originInfo;
        ret.destinationInfo = destinationInfo;

        ret.steps = new ArrayList<>();
        JSONArray stepsJSON = json.getJSONArray("steps");
        for (int i = 0; i < stepsJSON.length(); i++) {
            JSONObject step = stepsJSON.getJSONObject(i);
            RouteStep stepObj = RouteStep.fromJSONObject(step, app);
            ret.steps.add(stepObj);
        }

        // With no steps, sourceMap, destinationMap and both nearest placemarks stay null.
        if(ret.steps.size() > 0) {
            ret.sourceMap = ret.steps.get(0).getMapKey();

            if (json.has("from_placemark_id")) {
                ret.nearestPlacemarkToOrigin = new Placemark();

                String placemarkOriginId = json.optString("from_placemark_id");
                // Placemark keys are tied to the map of the first step, and for the destination to
                // the map of the last step. A missing name becomes "".
                ret.nearestPlacemarkToOrigin.setKey(EditorKey.forPlacemark(placemarkOriginId, ret.sourceMap));
                ret.nearestPlacemarkToOrigin.setName(json.optString("from_placemark_name", ""));
            }

            ret.destinationMap = ret.steps.get(ret.steps.size() - 1).getMapKey();

            if(json.has("to_placemark_id")){
                ret.nearestPlacemarkToDestination = new Placemark();

                String placemarkDestinationId = json.optString("to_placemark_id");
                ret.nearestPlacemarkToDestination.setKey(EditorKey.forPlacemark(placemarkDestinationId, ret.destinationMap));
                ret.nearestPlacemarkToDestination.setName(json.optString("to_placemark_name", ""));
            }
        }
        return ret;
    }

    public DirectionsSource.MapPoint getOriginInfo() {
        return originInfo;
    }

    public DirectionsDestination.MapPoint getDestinationInfo() {
        return destinationInfo;
    }

    /**
     * Gives you the source map of where the route starts
     * @return source map for route
     */
    public EditorKey getSourceMap() {
        return sourceMap;
    }

    /**
     * Gives you the destination map where the route ends
     * @return destination map for route
     */
    public EditorKey getDestinationMap() {
        return destinationMap;
    }
}
