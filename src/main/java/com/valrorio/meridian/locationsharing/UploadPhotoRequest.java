/*
 * Uploads a user's photo through Volley to the sharing API's user image endpoint as a multipart
 * form. Builder forms the path from the current LocationSharing user's key. getBody reads the
 * image from its content URI, scales it so its longer side is 500 pixels, encodes it as JPEG and
 * wraps it in a multipart body, whose boundary getBodyContentType then reports. Headers carry the
 * current user's Basic credentials; on success the listener is called with null, and errors are
 * logged and forwarded.
 */
package com.valrorio.meridian.locationsharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.valrorio.meridian.Meridian;
import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.requests.MeridianRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.Buffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class UploadPhotoRequest extends Request {
	public static final MeridianLogger LOGGER = MeridianLogger.forTag("UploadPhotoRequest").andFeature(MeridianLogger.Feature.LOCATION_SHARING);
	
	public Context context;
	public Uri photoUri;
	public MeridianRequest.Listener<String> listener;

	/**
	 * Set by getBody; getBodyContentType reads its boundary, so it must be called after getBody.
	 */
	public MultipartBody smb;
	
	public UploadPhotoRequest(Context context, String url, Uri photoUri, final MeridianRequest.Listener<String> listener, final MeridianRequest.ErrorListener errorListener) {
		// Method code 2 is Volley's PUT. The URL joins the API base, /api/sharing and the user
		// path from the Builder, and the server's error body is logged before forwarding.
		super(2,  Meridian.getShared().getAPIBaseUri() + "/api/sharing" + url, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error.networkResponse != null && error.networkResponse.data != null) {
					LOGGER.e("Error: %s", new String(error.networkResponse.data));
				}

				if (errorListener != null) {
					errorListener.onError(error);
				}
			}
		});
		this.context = context;
		this.photoUri = photoUri;
		this.listener = listener;
	}

	@Override
	public void deliverResponse(Object response) {
		// The parsed response string is not passed on; the listener always receives null.
		if (listener != null) {
			listener.onResponse(null);
		}
	}

    @Override
    public byte[] getBody() throws AuthFailureError {
    	try {
	    	ByteArrayOutputStream bos = new ByteArrayOutputStream();
			Bitmap b = MediaStore.Images.Media.getBitmap(context.getContentResolver(), photoUri);
			// Scales so the longer side becomes 500 and keeps the aspect ratio: 2000x1000 gives
			// scale 0.25 and 500x250, while 250x100 is enlarged to 500x200.
			float maxWidthHeight = 500.f;
			float scale = maxWidthHeight / Math.max(b.getWidth(), b.getHeight());
			int imageWidth = Math.round(scale * b.getWidth());
			int imageHeight = Math.round(scale * b.getHeight());
			Bitmap resized = Bitmap.createScaledBitmap(b, imageWidth, imageHeight, true);
			// Encoded at quality 80; these bytes become the single form part image_url, typed
			// image/jpg.
			resized.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
			smb = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("image_url", null, RequestBody.create(bos.toByteArray(), MediaType.get("image/jpg"))).build();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Serializes the multipart body through an okio Buffer to get the raw bytes that
			// Volley sends.
			Buffer buffer = new Buffer();
			smb.writeTo(buffer);
			outputStream.write(buffer.readByteArray());
			return outputStream.toByteArray();

		} catch (IOException e) {
			// If the image cannot be read, the request fails with an error.
			LOGGER.e("Error reading image");
			// I/O failures surface as AuthFailureError, the only checked exception that getBody
			// declares.
			throw new AuthFailureError("Error reading image", e);
		}
    }

	@Override
    public String getBodyContentType() {
    	return "multipart/form-data; boundary=" + smb.boundary();
    }

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The empty map always takes the branch below, so headers go into a new mutable HashMap.
		Map<String, String>  params = Collections.emptyMap();
        if (params == null || params.isEmpty()) {
            params = new HashMap<String, String>();
        }
        // Basic auth from getCredentials (key:password) encoded in Base64 without line breaks;
        // LocationSharing must have a current user.
        params.put("Authorization", "Basic " + android.util.Base64.encodeToString(LocationSharing.shared().getCurrentUser().getCredentials().getBytes(), Base64.NO_WRAP));
        return params;
	}

	@Override
	public RetryPolicy getRetryPolicy() {
		// Initial timeout 0, at most 2 retries, backoff multiplier 1.
		return new DefaultRetryPolicy(0, 2, 1.0f);
	}

	@Override
    public Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	LOGGER.e("Error parsing response", e);
        	return null;
        }
        return Response.success(parsed, getCacheEntry());
    }

	/**
	 * Reports PUT (2), matching the constructor.
	 */
	@Override
	public int getMethod() {
		return 2;
	}
	
	
	public static class Builder {
		public Context context;
		public Uri photoUri;
		public MeridianRequest.Listener<String> listener;
		public MeridianRequest.ErrorListener errorListener;
		
		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}
		public Builder setPhotoUri(Uri uri) {
			this.photoUri = uri;
			return this;
		}
		public Builder setListener(MeridianRequest.Listener<String> listener) {
			this.listener = listener;
			return this;
		}
		public Builder setErrorListener(MeridianRequest.ErrorListener errorListener) {
			this.errorListener = errorListener;
			return this;
		}
 		public UploadPhotoRequest build() {
			// Replaces the $user_id placeholder with the current user's key, so a current user
			// must be set before build.
			String url = "/users/$user_id/image".replace("$user_id", LocationSharing.shared().getCurrentUser().getKey());
			return new UploadPhotoRequest(context, url, photoUri, listener, errorListener);
		}
	}

	

}
