/*
 * Image button for map controls that switches between an idle look, with a white background and a
 * grey-tinted icon, and a selected look, with a highlighted background and a white icon.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.valrorio.meridian.R;

import androidx.appcompat.widget.AppCompatImageButton;

public class MapButton extends AppCompatImageButton {
	public final int unselectedTint = Color.argb(255, 120, 120, 120);
	
	public MapButton(Context context, int icon) {
		this(context, null);
		
		setIconResource(icon);
		setPadding(0, 0, 0, 0);
	}
	
	public MapButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    // Setting a background can replace the view's padding with the drawable's own padding, so
	    // padding is zeroed again after each background or image change here and below.
	    setBackgroundResource(R.drawable.mr_map_controls_bg_white);
	    setPadding(0, 0, 0, 0);
	}
	
	public void setIconResource(int icon) {
		// An icon id of 0 or less clears the image.
		if (icon > 0) {
			Context context = getContext();
			setImageDrawable(context.getDrawable(icon));
		} else {
			setImageDrawable(null);
		}
		
		setPadding(0, 0, 0, 0);
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		int tint = unselectedTint;
		if (selected) {
			tint = Color.WHITE;
		}
		
		// SRC_ATOP recolours only the drawable's drawn pixels. An icon set later by
		// setIconResource stays untinted until setSelected runs again.
		if (getDrawable() != null) {
			getDrawable().setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP));
		}
		
		if (selected) {
			setBackgroundResource(R.drawable.mr_map_controls_bg_highlighted);
		} else {
			setBackgroundResource(R.drawable.mr_map_controls_bg_white);
		}
		
		setPadding(0, 0, 0, 0);
	}
}
