package com.valrorio.meridian.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;

import com.valrorio.meridian.util.Strings;

import java.util.HashMap;

/**
 * Draws the MeridianSDK Icon font on a Drawable.  Respects sizing.
 */
public class MeridianIconDrawable extends Drawable {

	/**
	 * Shared by every instance and created once, from the assets of whichever context constructs
	 * the first drawable. Every icon string in TypeHandler is a glyph of this font.
	 */
	public static Typeface typeface;

	public final int iconWidth;
	public final int iconHeight;
	public final TextPaint paint;
	public final String iconText;

	// We change the size and scalex of the text to get it to
	// draw in the correct size and shape, but then the baseline
	// is wrong (by the descent), so we adjust for that in the draw call.
	public int textOffsetY;

	// I don't believe there will ever be a need to center the icon horizontally (it takes
	// up the same horizontal space as other fonts do, we're just narrowing the x axis) but the
	// left side of the text may be a bit squished in, so we should get a kerning to make sure we can
	// see it inside its box.
	public int textOffsetX;

	public MeridianIconDrawable(Context context, TextPaint paint, String iconText) {
		if (MeridianIconDrawable.typeface == null) {
			MeridianIconDrawable.typeface = Typeface.createFromAsset(context.getAssets(), "map-icons.ttf");
		}

		// Copies the caller's paint so that the size and scale changes below never reach the
		// caller's TextPaint.
		this.paint = new TextPaint();
		this.paint.set(paint);
		this.paint.setAntiAlias(true);
		// With LEFT alignment, the x passed to drawText is the glyph's left edge, which draw()
		// shifts by textOffsetX.
		this.paint.setTextAlign(Paint.Align.LEFT);
		this.paint.setTypeface(typeface);
		this.iconText = iconText;
		this.textOffsetY = 0;

		int desiredSize = (int)this.paint.getTextSize();
		Rect bounds = new Rect(0, 0, desiredSize, desiredSize);
		// The glyph height is fitted to the requested size first. The real glyph box is then
		// measured to see whether it also fits across.
		fitTextToRect(bounds);
		this.paint.getTextBounds(this.iconText, 0, this.iconText.length(), bounds);
		if (bounds.width() > bounds.height()) {
			// Even if we make the icon as big as possible, it will be wider than it is tall.  We need to
			// knock the width down to match the height and draw a square.
			int newHeight = bounds.height();
			// Refitting to a height of h*h/w brings the width down to the old height. A 30x20
			// glyph refits to height 13 (integer division), and its width drops to about 20. Width
			// exceeds height here, so the divisor is never zero.
			int newWidth = newHeight*newHeight/bounds.width();
			bounds.set(0, 0, newWidth, newWidth);
			fitTextToRect(bounds);
			this.paint.getTextBounds(this.iconText, 0, this.iconText.length(), bounds);
		}
		iconHeight = bounds.height();
		iconWidth = bounds.width();
	}

	/**
	 * Returns null for an unmapped type or an empty mapping. The default size is 12dp, converted
	 * to pixels for the current display.
	 */
	public static MeridianIconDrawable getDrawableForType(Context context, String type) {
		String iconText = TypeHandler.getStringForType(type);
		if (Strings.isNullOrEmpty(iconText)) {
			return null;
		}

		TextPaint paint = new TextPaint();
		paint.setStyle(TextPaint.Style.FILL);
		int desiredSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		paint.setTextSize(desiredSize);

		return new MeridianIconDrawable(context, paint, iconText);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		// The y passed to drawText is the baseline. Lifting it by textOffsetY keeps the glyph's
		// descent inside the bounds and centres it vertically.
		canvas.drawText(this.iconText, bounds.left-this.textOffsetX, bounds.bottom-this.textOffsetY, this.paint);
	}

	@Override
	public int getIntrinsicHeight() {
		return this.iconHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return this.iconWidth;
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);

		// The height is fitted first. Then the width is measured at scale 1 and stretched or
		// squeezed to fill the bounds. Bounds of 40x20 with a glyph 30 wide at that height give a
		// scaleX of about 1.33.
		fitTextToRect(bounds);
		Rect textBounds = new Rect();
		this.paint.setTextScaleX(1f);
		this.paint.getTextBounds(iconText, 0, this.iconText.length(), textBounds);
		float desiredScaleX = (float)bounds.width()/(float)textBounds.width();
		this.paint.setTextScaleX(desiredScaleX);
		this.paint.getTextBounds(this.iconText, 0, this.iconText.length(), textBounds);
		textOffsetX = textBounds.left;  // This can be non-zero.  I'm not sure if it ever is non-negative.
		// The descent below the baseline plus half the spare height. For a bounds height of 20, a
		// text height of 18 and a bottom of 3, the offset is 3 + 1 = 4.
		textOffsetY = (int)(textBounds.bottom + (bounds.height() - textBounds.height())/2f);
	}

	/**
	 * Sets the text size so that the glyph's pixel height matches bounds.height(), relying on the
	 * glyph height growing linearly with the text size. For a target of 20, if the glyph measures
	 * 16 at size 20, the size becomes 25. This resets scaleX to 1, so callers must re-measure and
	 * re-apply any horizontal scale afterwards.
	 */
	public final void fitTextToRect(Rect bounds) {
		float desiredSize = bounds.height();
		Rect textBounds = new Rect();
		this.paint.setTextSize(desiredSize);
		this.paint.setTextScaleX(1f);
		this.paint.getTextBounds(iconText, 0, this.iconText.length(), textBounds);
		float trueSize = desiredSize*desiredSize/(float)textBounds.height();
		this.paint.setTextSize(trueSize);
	}

	@Override
	public void setAlpha(int alpha) {
		this.paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		this.paint.setColorFilter(cf);
	}

	public static class TypeHandler {

		/**
		 * Filled lazily on the first lookup and shared by all callers. Several types share one
		 * glyph, for example cafe, cafeteria and restaurant. GENERIC names the "generic" key.
		 */
		public static HashMap<String, String> glyphsByType;

		public static final String GENERIC = "generic";

		public static String getStringForType(String type) {
			if (glyphsByType == null) {
				glyphsByType = new HashMap<>();
				// These values are characters of the icon font, and they render as icons only with
				// its typeface.
				glyphsByType.put("location_beacon", "\uE624");
				glyphsByType.put("proximity_beacon", "\uE62E");

				glyphsByType.put("garden", "\uE600");

				glyphsByType.put("tours", "^");
				glyphsByType.put("baggage_carts", "_");
				glyphsByType.put("shoe_shine", "`");
				glyphsByType.put("rental_cars", "a");
				glyphsByType.put("mailbox", "b");
				glyphsByType.put("lost_found", "c");
				glyphsByType.put("global_entry_office", "d");
				glyphsByType.put("currency_exchange", "e");
				glyphsByType.put("baggage", "f");
				glyphsByType.put("pet_relief", "g");

				glyphsByType.put("restroom_women_ada", "@");
				glyphsByType.put("restroom_men_ada", "[");
				glyphsByType.put("restroom_ada", "]");
				glyphsByType.put("charging_station", "?");
				glyphsByType.put("valet", "9");
				glyphsByType.put("security", ":");
				glyphsByType.put("rewards", ";");
				glyphsByType.put("registration", "<");
				glyphsByType.put("kiosk", "=");
				glyphsByType.put("cashier", ">");
				glyphsByType.put("exhibit", ")");

				glyphsByType.put("club", "5");
				glyphsByType.put("fountain", "&");
				glyphsByType.put("gate", "#");
				glyphsByType.put("stadium", "\"");
				glyphsByType.put("museum", "X");
				glyphsByType.put("bank", "X");
				glyphsByType.put("pharmacy", "U");
				glyphsByType.put("first_aid", "(");
				glyphsByType.put("customer_service", "Z");
				glyphsByType.put("lounge", "Y");
				glyphsByType.put("ticketing", "4");
				glyphsByType.put("coat_check", "0");
				glyphsByType.put("cafeteria", "Q");
				glyphsByType.put("cafe", "Q");
				glyphsByType.put("changing_station", "1");
				glyphsByType.put("emergency_dept", "-");
				glyphsByType.put("water_fountain", "B");
				glyphsByType.put("aed", "8");
				glyphsByType.put("training", "D");
				glyphsByType.put("spa", "K");
				glyphsByType.put("bus", "3");
				glyphsByType.put("taxi", "G");
				glyphsByType.put("security_checkpoint", "M");
				glyphsByType.put("elevator", ".");
				glyphsByType.put("amusement_park", "7");
				glyphsByType.put("attraction", ")");
				glyphsByType.put("exit", "*");
				glyphsByType.put("vending_machines", "C");
				glyphsByType.put("laptop_lounge", "2");
				glyphsByType.put("phone", "T");
				glyphsByType.put("paging_phone", "T");
				glyphsByType.put("train", "E");
				glyphsByType.put("wedding", "A");
				glyphsByType.put("stairs", "I");
				glyphsByType.put("bar", "5");
				glyphsByType.put("shop", "L");
				glyphsByType.put("play_area", "S");
				glyphsByType.put("fitness_center", "'");
				glyphsByType.put("parking", "V");
				glyphsByType.put("information", "Z");

				glyphsByType.put("nursing_station", "W");
				glyphsByType.put("generic", "\"");
				glyphsByType.put("gaming", "$");
				glyphsByType.put("printer", "R");
				glyphsByType.put("handicap", "!");
				glyphsByType.put("gallery", "%");
				glyphsByType.put("escalator", "+");
				glyphsByType.put("theater", "F");
				glyphsByType.put("restaurant", "Q");
				glyphsByType.put("atm", "6");
				glyphsByType.put("restroom_men", "P");
				glyphsByType.put("restroom_women", "O");
				glyphsByType.put("restroom", "N");
				glyphsByType.put("swimming_pool", "H");
				glyphsByType.put("conference_room", "/");

				glyphsByType.put("clinic", "\uE900");
				glyphsByType.put("lab", "\uE901");
				glyphsByType.put("operating_room", "\uE902");
				glyphsByType.put("restroom_family", "\uE903");
				glyphsByType.put("changing_room", "\uE904");
				glyphsByType.put("tag", "\uE905");
				glyphsByType.put("desk", "\uE906");
				glyphsByType.put("device_charging", "\uE907");
			}

			return glyphsByType.get(type);
		}
	}
}
