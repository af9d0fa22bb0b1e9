/*
 * Holds a sharing user's key, name, password and photo URL, converts them to and from JSON, and
 * builds the Basic-auth credential string and an initials avatar bitmap. toJSON writes id,
 * full_name, password and image_url, which fromJSON reads back; fromJSON also accepts first_name
 * and last_name in place of full_name.
 */
package com.valrorio.meridian.locationsharing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.valrorio.meridian.log.MeridianLogger;
import com.valrorio.meridian.util.Strings;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
	public static final MeridianLogger LOGGER = MeridianLogger.forTag("User");
	public String key;
	public String fullName;
	public String password;
	public String photoURL;
	
	public static User fromJSON(String json) throws JSONException {
		JSONObject object = new JSONObject(json);
		return fromJSON(object);
	}
	
	public String getCredentials() {
		// Formatted as key:password; a null field appears as the text null.
		return String.format("%s:%s", key, password);
	}
	
	public String getFullName() {
		return fullName;
	}
	
	/**
	 * Takes up to two letters from the first two space-separated words: "  ada  lovelace byron "
	 * gives AL, "ada" gives A, and an all-space name gives an empty string.
	 */
	public String getInitials() {
		String trimmedName = fullName.trim();
		String[] fullName = trimmedName.split(" +");
		String initials = "";
		if (fullName.length == 1 && !fullName[0].isEmpty()) {
			initials = fullName[0].substring(0, 1).toUpperCase();
		} else if (fullName.length > 1) {
			initials = fullName[0].substring(0, 1).toUpperCase()
					+ fullName[1].substring(0, 1).toUpperCase();
		}
		return initials;
	}

    public Bitmap getInitialsBitmap(int width, int height, int textSize, int bgColor) {
        // Centres white initials on bgColor: width 100 with text 40 wide gives x 30, and height
        // 100 with bounds 30 high puts the baseline at y 65.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.eraseColor(bgColor);
        Canvas bitmapCanvas = new Canvas(result);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        Rect bounds = new Rect();
        textPaint.getTextBounds(this.getInitials(), 0, this.getInitials().length(), bounds);
        int x = (result.getWidth() - bounds.width())/2;
        int y = (result.getHeight() + bounds.height())/2;
        bitmapCanvas.drawText(this.getInitials(), x, y, textPaint);
        return result;
    }

	public String getKey() {
		return key;
	}

	public String getPassword() {
		return password;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setPassword(String login) {
		this.password = login;
	}

	public void setPhotoURL(String photo) {
		this.photoURL = photo;
	}

	public String toJSON() {
		JSONObject jso = new JSONObject();
		// If building fails, the error is logged and whatever fields were already added are still
		// returned.
		try {
			jso.put("id", key);
			jso.put("full_name", fullName);
			jso.put("password", password);
			jso.put("image_url", photoURL);
		} catch (JSONException e) {
			LOGGER.wtf("Error building json", e);
		}
		return jso.toString();
	}
	
	@Override
	public String toString() {
		return "User{" +
				"key='" + key + '\'' +
				", fullName='" + fullName + '\'' +
				", password='" + password + '\'' +
				", photoURL='" + photoURL + '\'' +
				'}';
	}

	public static User fromJSON(JSONObject jso) throws JSONException {
		User newUser = new User();
		newUser.setKey(jso.getString("id"));
		// first_name and last_name take precedence over full_name when first_name is non-empty;
		// last_name must then exist, or getString throws.
		if (!Strings.isNullOrEmpty(jso.optString("first_name"))) {
			newUser.setFullName(jso.getString("first_name") + " " + jso.getString("last_name"));
		} else {
			newUser.setFullName(jso.getString("full_name"));
		}
		// A JSON null or the literal text null leaves photoURL unset; a missing key sets it to an
		// empty string.
		if (!jso.optString("image_url").equals("null")) {
			newUser.setPhotoURL(jso.optString("image_url"));
		}
		// An absent or empty password leaves the field null.
		String password = jso.optString("password", null);
		if (!Strings.isNullOrEmpty(password)) {
			newUser.setPassword(jso.getString("password"));
		}
		return newUser;
	}
	
}
