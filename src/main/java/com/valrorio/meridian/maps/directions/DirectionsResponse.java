/*
 * Turns a directions JSON reply into routes: each entry of its "routes" array becomes one Route,
 * in array order, built by Route.fromJSONObject with the same app key, origin and destination.
 */
package com.valrorio.meridian.maps.directions;

import com.valrorio.meridian.editor.EditorKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsResponse {

	public List<Route> routes;

	public List<Route> getRoutes() {
		return routes;
	}

	@SuppressWarnings("SameParameterValue")
	public static DirectionsResponse fromJSONObject(JSONObject json, EditorKey app, DirectionsSource.MapPoint origin, DirectionsDestination.MapPoint destination) throws JSONException {
		DirectionsResponse ret = new DirectionsResponse();
		ret.routes = new ArrayList<>();
		// Throws JSONException when "routes" is absent; an empty array gives an empty list.
		JSONArray routesJSON = json.getJSONArray("routes");
		for (int i = 0; i < routesJSON.length(); i++) {
			JSONObject route = routesJSON.getJSONObject(i);
			Route routeObj = Route.fromJSONObject(route, app, origin, destination);
			ret.routes.add(routeObj);
		}
		return ret;
	}
}
