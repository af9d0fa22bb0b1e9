/*
 * Builds a map marker image: a tinted backing shape with an icon inset near its top and an
 * optional outlined text label below it, drawn once into a cached bitmap. The Builder collects
 * position, tint, icon and text, either directly or from a Placemark, and the private constructor
 * reads colors and dimensions and then calls setTintColor, setText and setIconType in that order.
 * Both setText and setIconType finish by calling layoutMarker, which places the backing and icon,
 * reserves room for the label and sets the marker's size and anchor. getBitmap paints from that
 * layout, and each setter calls invalidate(true) once a bitmap has been cached.
 */
package com.valrorio.meridian.maps;

import androidx.core.math.MathUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

public class SelectedPinMarker extends Marker {



	private final int textColor;
	private final int outlineColor;
	private final float fontSize;
	private final Drawable backingDrawable;
	private final int borderSize;
	private final float maxTextWidth;

	// computed
	private String iconType;
	private String text;
	private StaticLayout strokeLayout;
	private StaticLayout fillLayout;
	private Rect labelBounds;
	private Drawable iconDrawable;

	private int tintColor;

	private Bitmap cachedBitmap;

	public static Typeface labelTypeface;

	private SelectedPinMarker(Context context, float x, float y, int tintColor, String iconType, int iconId, String text, String name, boolean disabled) {
		// The last two arguments are the starting anchor; layoutMarker raises the second one by
		// the label's share of the total height whenever a label is present.
		super(x, y, 0.5f, 0.05f);
		setWeight(Float.MAX_VALUE);
		setShowsCallout(false);
		setName(name);
		setDisabled(disabled);
		if (disabled) {
			setDetails(context.getString(R.string.mr_disabled_text));
		}
		// The typeface is static, so the first marker built loads it from assets and every later
		// marker reuses it.
		if (labelTypeface == null) {
			labelTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-SemiBold.ttf");
		}

		// isDisabled already reflects the setDisabled call above, so disabled markers get the
		// disabled text color.
		if (isDisabled()) {
			textColor = context.getColor(R.color.mr_disabled_tint);
		} else {
			textColor = context.getColor(R.color.mr_placemark_text_tint);
		}
		outlineColor = context.getColor(R.color.mr_placemark_outline_tint);

		// These are pixel sizes. They must be read before setText, which measures text with
		// fontSize, borderSize and maxTextWidth and clamps against backingDrawable.
		fontSize		= context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_pin_font_size);
		borderSize 	= context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_border_size);
		maxTextWidth 	= context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_pin_text_max_width);
		backingDrawable = context.getDrawable(R.drawable.mr_pin_marker_backing);

		// A disabled marker ignores the requested tint.
		if (isDisabled()) {
			setTintColor(context.getColor(R.color.mr_disabled_tint));
		} else {
			setTintColor(tintColor);
		}
		// Order matters: during construction setText's layoutMarker returns early because no icon
		// exists yet, and setIconType then lays out with the label already built.
		setText(text);
		setIconType(context, iconType, iconId);
	}

	/**
	 * Example: a 40x60 backing and a 100x30 label give a 100x90 interior, an anchor y of 0.05 +
	 * 30/90 ≈ 0.383, and a backing shifted right by (100-40)/2 = 30 so it is centred over the
	 * label.
	 */
	private void layoutMarker() {
		// marker isn't ready yet
		if (iconDrawable == null)
			return;

		int backingWidth		= backingDrawable.getIntrinsicWidth();
		int backingHeight	= backingDrawable.getIntrinsicHeight();
		Rect interiorBounds 	= new Rect(0, 0, backingWidth, backingHeight);

		// setText sets or clears fillLayout and strokeLayout together, so checking one covers
		// both.
		if (fillLayout != null) {
			int top = interiorBounds.bottom;
			// The label width is the wrapping width chosen in setText, not the width of the
			// longest line.
			int right = strokeLayout.getWidth();
			int bottom = interiorBounds.bottom + strokeLayout.getHeight();
			labelBounds = new Rect(0, top, right, bottom);
			interiorBounds.union(labelBounds);
			setAnchor(0.5f, 0.05f + (float) labelBounds.height() / interiorBounds.height());
		} else {
			labelBounds = null;
		}

		int interiorWidth 	= backingDrawable.getIntrinsicWidth();
		int interiorHeight 	= backingDrawable.getIntrinsicHeight();

		Rect backingBounds 		= new Rect(0, 0, interiorWidth, interiorHeight);
		Rect iconBounds 		= new Rect();

		// The backing is only shifted when the label is wider than it, which centres it
		// horizontally.
		if (interiorBounds.width() > backingBounds.width()) {
			float deltaX = (interiorBounds.width() - backingBounds.width()) / 2.0f;
			backingBounds.offset((int) deltaX, 0);
		}

		// The viewport is a square whose side is the backing width, placed at the top of the
		// backing. Insetting by 0.1875 on each side leaves 62.5% of that side: for a 40px backing,
		// a 25px square from 7.5 to 32.5.
		RectF iconViewport = new RectF(0, 0, backingDrawable.getIntrinsicWidth(), backingDrawable.getIntrinsicWidth());
		iconViewport.inset(iconViewport.width() * 0.1875f, iconViewport.width() * 0.1875f);
		iconViewport.offset(backingBounds.left, 0);

		RectF iconBoundsF = new RectF(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
		Matrix m = new Matrix();
		// CENTER keeps the icon's aspect ratio and centres it in the viewport; roundOut then
		// rounds outward to whole pixels.
		m.setRectToRect(iconBoundsF, iconViewport, Matrix.ScaleToFit.CENTER);
		m.mapRect(iconBoundsF);
		iconBoundsF.roundOut(iconBounds);

		backingDrawable.setBounds(backingBounds);
		iconDrawable.setBounds(iconBounds);
		// post-layout stuff
		int width  = interiorBounds.width() + borderSize * 4;
		int height = interiorBounds.height() + borderSize *4;
		setSize(width, height);
	}

	@Override
	public boolean canBeSelected() {
		return false;
	}

	@Override
	public Bitmap getBitmap() {
		// A new bitmap is drawn only when none is cached or the cached one has been recycled, at
		// the size layoutMarker last set.
		if (cachedBitmap == null || cachedBitmap.isRecycled()) {
			int[] dim = getSize();
			Bitmap bitmap = Bitmap.createBitmap(dim[0], dim[1], Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bitmap);
			c.save();
			c.translate(borderSize * 2, borderSize * 2);
			backingDrawable.draw(c);
			iconDrawable.draw(c);
			if (fillLayout != null) {
				c.save();
				c.translate(labelBounds.left, labelBounds.top);
				// The outline is drawn first and the fill on top, so only the part of the stroke
				// outside the glyphs stays visible.
				strokeLayout.draw(c);
				fillLayout.draw(c);
				c.restore();
			}
			c.restore();
			cachedBitmap = bitmap;
		}
		return cachedBitmap;
	}

	public String getIconType() {
		return iconType;
	}

	public String getText() {
		return text;
	}

	public int getTintColor() {
		return tintColor;
	}

	/**
	 * The icon is chosen in this order: the generic icon in translucent white when disabled, then
	 * the resource id if it is positive, then the type string, falling back to generic when the
	 * type is unknown.
	 */
	public void setIconType(Context context, String type, int resId) {
		iconType = type;
		TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		p.setColor(0xFFFFFFFF);
		p.setTextSize(1200.0f);
		if (isDisabled()) {
			p.setColor(0x66FFFFFF);
			// Overwriting iconType means getIconType reports "generic" for a disabled marker
			// whatever type was passed.
			iconType = "generic";
			iconDrawable = new MeridianIconDrawable(context, p, MeridianIconDrawable.TypeHandler.getStringForType("generic"));
		} else if (resId > 0){
			Resources r = context.getResources();
			iconDrawable = r.getDrawable(resId, null);
		} else {
			String t = MeridianIconDrawable.TypeHandler.getStringForType(type);
			if (t == null) {
				t = MeridianIconDrawable.TypeHandler.getStringForType("generic");
			}
			iconDrawable = new MeridianIconDrawable(context, p, t);
		}
		layoutMarker();
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	/**
	 * A null or empty string removes the label. Otherwise two layouts of the same text and width
	 * are built, an outline and a fill.
	 */
	public void setText(String text) {
		this.text = text;
		if (!Strings.isNullOrEmpty(text)) {
			TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			labelPaint.setTextSize(fontSize);
			labelPaint.setTypeface(labelTypeface);
			labelPaint.setStyle(Paint.Style.STROKE);
			labelPaint.setStrokeJoin(Paint.Join.ROUND);
			// The stroke is centred on the glyph edges, so a width of borderSize*2 puts an outline
			// borderSize thick outside the fill.
			labelPaint.setStrokeWidth(borderSize * 2);
			labelPaint.setColor(outlineColor);

			// The single-line width is clamped between the backing width and maxTextWidth. For
			// example, with a 40px backing and a 120px maximum, text measuring 150px is laid out
			// 120px wide and wraps to more lines.
			int strokeLayoutWidth = (int) Math.ceil(labelPaint.measureText(text));
			strokeLayoutWidth = (int) MathUtils.clamp(strokeLayoutWidth, backingDrawable.getIntrinsicWidth(), maxTextWidth);
			strokeLayout = StaticLayout.Builder.obtain(text, 0, text.length(), labelPaint, strokeLayoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0.f, 1.f)
					.setIncludePad(true)
					.build();

			TextPaint fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			fillPaint.setTextSize(fontSize);
			fillPaint.setTypeface(labelTypeface);
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(textColor);
			// Using the same width and settings as strokeLayout makes both layouts break lines in
			// the same places, so the fill sits exactly over the outline.
			fillLayout = StaticLayout.Builder.obtain(text, 0, text.length(), fillPaint, strokeLayoutWidth)
					.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
					.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
					.setAlignment(Layout.Alignment.ALIGN_CENTER)
					.setLineSpacing(0.f, 1.f)
					.setIncludePad(true)
					.build();
		} else {
			strokeLayout = null;
			fillLayout = null;
		}
		layoutMarker();
		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	/**
	 * With SRC_IN, the backing keeps its own alpha shape and takes the given color. Android Q and
	 * later use BlendModeColorFilter; older versions use the PorterDuff overload. Size does not
	 * change, so no relayout is needed.
	 */
	public void setTintColor(int color) {
		tintColor = color;

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			backingDrawable.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
		} else {
			backingDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}

		if (cachedBitmap != null) {
			invalidate(true);
		}
	}

	public static class Builder {

		private final Context context;
		private float positionX = 0;
		private float positionY = 0;
		/**
		 * A null value means no tint was set, and build substitutes the default pin tint.
		 */
		private Integer tintColor = null;
		private String iconType = null;
		private int iconId = 0;
		private String text = null;
		private String name = null;
		private boolean disabled;

		public Builder(Context context){
			this.context = context;
		}

		public Builder setPosition(float x, float y) {
			positionX = x;
			positionY = y;
			return this;
		}

		public Builder setTintColor(int tintColor) {
			this.tintColor = tintColor;
			return this;
		}

		public Builder setIconType(String iconType) {
			this.iconType = iconType;
			return this;
		}

		public Builder setIconId(int iconId) {
			this.iconId = iconId;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDisabled(boolean disabled) {
			this.disabled = disabled;
			return this;
		}

		/**
		 * A null placemark changes nothing. Otherwise position, tint, type, disabled state, text
		 * and name are overwritten, and iconId keeps its earlier value.
		 */
		public Builder setPlacemark(Placemark placemark) {
			if (placemark == null) { return this; }

			positionX = placemark.getX();
			positionY = placemark.getY();
			tintColor = placemark.getColor();
			iconType  = placemark.getType();
			disabled  = placemark.isDisabled();

			text = placemark.getName();
			// The display name falls back to the placemark's type name when the placemark has no
			// name.
			name = Strings.isNullOrEmpty(text) ? placemark.getTypeName() : text;
			// Text for types starting with "label_" is shown in upper case.
			if (!Strings.isNullOrEmpty(placemark.getType()) && placemark.getType().startsWith("label_") && text != null) {
				text = text.toUpperCase();
			}

			return this;
		}

		public SelectedPinMarker build() {
			if (tintColor == null) {
				tintColor = context.getColor(R.color.mr_placemark_pin_tint);
			}
			return new SelectedPinMarker(context, positionX, positionY, tintColor, iconType, iconId, text, name, disabled);
		}
	}
}
