/*
 * Draws the current-location dot on the map: a white, shadowed ring around a filled circle whose
 * colour depends on the location source State. The constructor sizes the marker from screen
 * density and configures the two paints, and getBitmap renders a fresh bitmap with them on each
 * call. Per-state colours can be overridden or reset, but they reach the fill paint only through
 * setState or the constructor.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valrorio.meridian.R;

public class LocationMarker extends Marker {
	public static final int strokeColor = Color.parseColor("#FFFFFFFF");
	/**
	 * Both paints are static, so every LocationMarker shares them; each constructor and each
	 * setState call overwrites their settings for all instances.
	 */
	public static final Paint strokePaint = new Paint();
	public static final Paint fillPaint = new Paint();
	
	public final int defaultBluetoothColor = Color.parseColor("#FF157dfb");
	public final int defaultWifiColor = Color.argb(255, 0, 255, 0);
	public final int defaultSimulatedColor = Color.argb(255, 255, 0, 255);
	public final int defaultOldColor = Color.argb(255, 175, 175, 175);
	
	/**
	 * Per-state colours start at the defaults; setCustomColor and clearCustomColor change them,
	 * and colorForState reads them.
	 */
	public int bluetoothColor = defaultBluetoothColor;
	public int wifiColor = defaultWifiColor;
	public int simulatedColor = defaultSimulatedColor;
	public int oldColor = defaultOldColor;
	
	public enum State {
		BLUETOOTH,
		WIFI,
		SIMULATED,
		OLD
	}
	
	
	public LocationMarker(Context context, State state) {
		super(0f, 0f);
		
		setName(context.getString(R.string.mr_location_current_location));
		
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(strokeColor);
		strokePaint.setShadowLayer(4, 0, 0, Color.DKGRAY);
		
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(colorForState(state));
		
		// Marker size scales with screen density and is kept even
		int width = (int) Math.ceil(context.getResources().getDisplayMetrics().xdpi / 8.5);
		// For example, xdpi 300 gives ceil(35.29) = 36, which is already even; an odd result such
		// as 37 becomes 38.
		if ((width%2) != 0) width++;
		int height = width;
		setSize(width, height);
		
		// Ring width is about a ninth of the marker, at least 2 px, and rounded up to even; for a
		// width of 36 this gives ceil(3.79) = 4.
		float strokeWidth = (int)Math.max(
				Math.ceil(getSize()[0] / 9.5),
				2.0
		);
		if (strokeWidth % 2 != 0) {
			strokeWidth += 1;
		}
		strokePaint.setStrokeWidth(strokeWidth);
	}
	
	@Override
	public Bitmap getBitmap() {
		int[] markerSize = getSize();
		
		Bitmap bmp = Bitmap.createBitmap(markerSize[0], markerSize[1], Bitmap.Config.ARGB_8888);
		
		// Circles are centred in a box 2 px smaller than the bitmap, so the centre sits 1 px up
		// and left of the bitmap's own centre.
		markerSize[0] -= 2;
		markerSize[1] -= 2;
		
		Canvas c = new Canvas(bmp);
		
		float fillRadius = (markerSize[0]/2f) - (strokePaint.getStrokeWidth()) - 0.5f;
		
		// The ring is drawn first, with its centre line half a stroke inside the box edge; the
		// fill is drawn over it and ends at the ring's inner edge. With size 38 and stroke 4: box
		// 36, centre 18, ring radius 15.5, fill radius 13.5.
		c.drawCircle(markerSize[0]/2f, markerSize[1]/2f, markerSize[0]/2f -  (strokePaint.getStrokeWidth()/2) - 0.5f, strokePaint);
		c.drawCircle(markerSize[0]/2f, markerSize[1]/2f, fillRadius, fillPaint);
		
		return bmp;
	}
	
	@Override
	public boolean canBeSelected() {
		return false;
	}

	public void setState(State state) {
		fillPaint.setColor(colorForState(state));
	}
	
	/**
	 * Only stores the colour; the visible fill changes when setState or a new marker picks it up
	 * through colorForState.
	 */
	public void setCustomColor(State state, int color) {
		switch (state) {
		case BLUETOOTH:
			bluetoothColor = color;
			break;
		case WIFI:
			wifiColor = color;
			break;
		case SIMULATED:
			simulatedColor = color;
			break;
		case OLD:
			oldColor = color;
			break;
		}
	}
	
	/**
	 * Restores one state's default, with the same deferred effect as setCustomColor.
	 */
	public void clearCustomColor(State state) {
		switch (state) {
		case BLUETOOTH:
			bluetoothColor = defaultBluetoothColor;
			break;
		case WIFI:
			wifiColor = defaultWifiColor;
			break;
		case SIMULATED:
			simulatedColor = defaultSimulatedColor;
			break;
		case OLD:
			oldColor = defaultOldColor;
			break;
		}
	}
	
	/**
	 * The four states each have a case, so the default branch is not reached; a null state throws
	 * NullPointerException at the switch.
	 */
	public int colorForState(LocationMarker.State state) {
		switch (state) {
		case BLUETOOTH:
			return bluetoothColor;
		case SIMULATED:
			return simulatedColor;
		case WIFI:
			return wifiColor;
		case OLD:
			return oldColor;
		default:
			return defaultOldColor;
		}
	}
}
