// Stand-in for the map SDK's JSON request (not served): a JSON object answer, or pages of the form
// {"results":[...], "next": url-or-null}, each page handed on by itself; a PageListener gets onComplete after the last.
package com.valrorio.meridian.requests;

import org.json.JSONObject;

public abstract class MeridianJSONRequest<T> extends MeridianRequest<T> {
    private volatile boolean lastPage;
    private volatile String nextUrl;

    protected MeridianJSONRequest(Listener<T> listener, ErrorListener errorListener) {
        super(listener, errorListener);
    }

    protected abstract T parseJSON(JSONObject json) throws Exception;

    @Override
    protected T parse(byte[] data) throws Exception {
        JSONObject json = new JSONObject(text(data));
        nextUrl = json.has("results") && !json.isNull("next") ? json.optString("next", null) : null;
        return parseJSON(json);
    }

    /** True once the page being handed on has no next page. */
    public boolean isLastPage() {
        return lastPage;
    }

    @Override
    protected void deliver(T response) {
        String next = nextUrl;
        lastPage = next == null;
        super.deliver(response);
        if (next != null) {
            sendRequest(next);
        } else if (listener instanceof PageListener) {
            ((PageListener<T>) listener).onComplete();
        }
    }
}
