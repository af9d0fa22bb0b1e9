// Stand-in for the map SDK's location-sharing request layer (not served): the part that all requests to
// {base}/api/sharing on the map server share: a JSON body, and the current user's key and password as Basic
// auth (like UploadPhotoRequest). The answer is read by the subclass.
package com.valrorio.meridian.locationsharing;

import android.util.Base64;

import com.android.volley.Request;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.requests.MeridianRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

abstract class SharingRequest<T> extends MeridianRequest<T> {
    private final int method;
    private final String path;
    private final JSONObject body;
    private final User user;

    /** Authenticates as user, or as the current user when null. */
    SharingRequest(int method, String path, JSONObject body, User user, Listener<T> listener, ErrorListener errorListener) {
        super(listener, errorListener);
        this.method = method;
        this.path = path;
        this.body = body;
        this.user = user != null ? user : LocationSharing.shared().getCurrentUser();
    }

    /** The current user's own path, /users/{key}. */
    static String userPath() {
        return "/users/" + LocationSharing.shared().getCurrentUser().getKey();
    }

    @Override
    protected String getUrl() {
        return Meridian.getShared().getAPIBaseUri() + "/api/sharing" + path;
    }

    @Override
    protected int getMethod() {
        return method;
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (user != null) {
            headers.put("Authorization", "Basic " + Base64.encodeToString(user.getCredentials().getBytes(), Base64.NO_WRAP));
        }
        return headers;
    }

    static JSONObject json(byte[] data) throws Exception {
        return new JSONObject(text(data));
    }

    /** {"results": [...]} */
    static JSONArray results(byte[] data) throws Exception {
        return json(data).getJSONArray("results");
    }

    /** {"success": true|false} */
    static Boolean success(byte[] data) throws Exception {
        return json(data).getBoolean("success");
    }

    static final int GET = Request.Method.GET;
    static final int POST = Request.Method.POST;
    static final int PUT = Request.Method.PUT;
    static final int DELETE = Request.Method.DELETE;
}
