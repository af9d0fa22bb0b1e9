// Stand-in for the map SDK's request layer (not served): one HTTP GET (or other method) to the map server through
// Volley, with the editor token as Authorization header; the body is parsed off the main thread and the result
// is handed to the listener on the main thread.
package com.valrorio.meridian.requests;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.editor.EditorKey;

import java.util.HashMap;
import java.util.Map;

public abstract class MeridianRequest<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onError(Throwable error);
    }

    /** Gets one onResponse per page, then onComplete after the last page. */
    public interface PageListener<T> extends Listener<T> {
        void onComplete();
    }

    protected Listener<T> listener;
    protected ErrorListener errorListener;
    private Request<T> call;

    protected MeridianRequest(Listener<T> listener, ErrorListener errorListener) {
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /** {base}/api/locations/{appId}/{path}. */
    protected static String apiUrl(EditorKey appKey, String path) {
        return Meridian.getShared().getAPIBaseUri().buildUpon()
                .appendEncodedPath("api/locations/" + Uri.encode(appKey.getId()) + "/" + path).build().toString();
    }

    protected abstract String getUrl();

    protected int getMethod() {
        return Request.Method.GET;
    }

    protected byte[] getBody() {
        return null;
    }

    /** The editor token as Authorization header. */
    protected Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        String token = Meridian.getShared().getEditorToken();
        if (token != null) headers.put("Authorization", "Token " + token);
        return headers;
    }

    /** Runs on Volley's network thread. */
    protected abstract T parse(byte[] data) throws Exception;

    protected void deliver(T response) {
        if (listener != null) listener.onResponse(response);
    }

    protected void fail(Throwable error) {
        if (errorListener != null) errorListener.onError(error);
    }

    public void sendRequest() {
        sendRequest(getUrl());
    }

    protected void sendRequest(String url) {
        call = new Request<T>(getMethod(), url, error -> fail(error)) {
            @Override
            protected Response<T> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(parse(response.data), null);
                } catch (Exception e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(T response) {
                deliver(response);
            }

            @Override
            public Map<String, String> getHeaders() {
                return MeridianRequest.this.getHeaders();
            }

            @Override
            public byte[] getBody() {
                return MeridianRequest.this.getBody();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        call.setShouldCache(false);
        Meridian.getShared().getRequestQueue().add(call);
    }

    public void cancel() {
        if (call != null) call.cancel();
    }

    protected static String text(byte[] data) {
        return new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }

}
