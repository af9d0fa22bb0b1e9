// Stand-in for the map SDK's location-sharing invite (not served): an invitation to a user's circle of
// friends, read from the server's JSON {"key", ...}; another user accepts it by its key.
package com.valrorio.meridian.locationsharing;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class Invite implements Serializable {
    private String key;

    public static Invite fromJSON(JSONObject json) throws JSONException {
        Invite invite = new Invite();
        invite.key = json.getString("key");
        return invite;
    }

    public String getKey() {
        return key;
    }
}
