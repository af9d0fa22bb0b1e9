// Stand-in for the map SDK's location-sharing friend (not served): another user and the location they share,
// read from the server's JSON {"id","full_name","image_url","location":{...}}.
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Friend implements Serializable {
    private String key;
    private String fullName;
    private String photoUrl;
    private Location location;

    public static Friend fromJSON(JSONObject json) throws JSONException {
        Friend f = new Friend();
        f.key = json.getString("id");
        f.fullName = json.optString("full_name", null);
        f.photoUrl = json.isNull("image_url") ? null : json.optString("image_url", null);
        JSONObject loc = json.optJSONObject("location");
        f.location = loc != null ? Location.fromJSON(loc) : null;
        return f;
    }

    public String getKey() { return key; }
    public String getFullName() { return fullName; }
    public String getPhotoUrl() { return photoUrl; }
    public Location getLocation() { return location; }
}
