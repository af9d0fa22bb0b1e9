/*
 * Builds a map marker whose bitmap shows a tinted backing shape with an icon on it and the
 * placemark's name centred below, outlined by drawing the same text twice: once with a stroke
 * paint and once with a fill paint. The Builder collects a Context, Placemark, options and text
 * colour, and the constructor sets up both TextPaints with a typeface that is loaded once and
 * shared. getBitmap measures the icon and text layouts only while bitmapWidth is 0 and stores the
 * results in fields, but it renders a new bitmap on every call. setPlacemarkMarkerOptions sets
 * bitmapWidth back to 0 so the next getBitmap measures again. The static helpers find and tint
 * backing drawables and decide whether a placemark has anything to show.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;

import com.valrorio.meridian.R;
import com.valrorio.meridian.editor.Placemark;
import com.valrorio.meridian.internal.util.Dev;
import com.valrorio.meridian.util.Strings;
import com.valrorio.meridian.views.MeridianIconDrawable;

/**
 * Specialized Marker class for a Placemark
 */
public class PlacemarkMarker extends Marker {

    /**
     * Option setters change the options object made from the placemark, whose icon and text
     * colours start as the placemark colour and whose text size starts at 12 dp.
     * setPlacemarkMarkerOptions replaces that object, so any option setter called before it is
     * lost. textColor stays 0 unless set, and the constructor treats 0 as "use the default text
     * colour resource".
     */
    public static class Builder {
        public Context context;
        public Placemark placemark;
        public PlacemarkMarkerOptions options;
        public int textColor;

        /**
         * A null argument throws UnsupportedOperationException here, before any options are
         * created.
         */
        public Builder(Context context, Placemark placemark) {
            if (context == null) {
                throw new UnsupportedOperationException("Must pass a non-null Context object to PlacemarkMarkerBuilder()");
            }
            if (placemark == null) {
                throw new UnsupportedOperationException("Must pass a non-null Placemark object to PlacemarkMarkerBuilder()");
            }
            this.context = context;
            this.placemark = placemark;
            this.options = PlacemarkMarkerOptions.fromPlacemark(placemark);
        }
        public PlacemarkMarker build() { return new PlacemarkMarker(this.context, this.textColor, this.placemark, this.options); }
        public Builder setIcon(int icon) { this.options.setIcon(icon); return this; }
        public Builder setIconColor(int color) { this.options.setIconColor(color); return this; }
        public Builder setIconPadding(int padding) { this.options.setIconPadding(padding); return this; }
        public Builder setPlacemarkMarkerOptions(PlacemarkMarkerOptions options) { this.options = options; return this; }
        public Builder setShowsTextOnMap(boolean showsTextOnMap) { this.options.setShowsTextOnMap(showsTextOnMap); return this; }
        public Builder setTextSize(float textSize) { this.options.setTextSize(textSize); return this; }
        public Builder setTextSizeInDP(float textSize) { this.options.setTextSizeInDP(textSize); return this; }
        /**
         * The text colour is kept on the builder, not in the options, and only this value reaches
         * the fill paint; the colour stored in the options is not read by the marker.
         */
        public Builder setTextColor(int textColor) { this.textColor = textColor; return this; }
    }

    public final Placemark placemark;
    /**
     * fillPaint draws the coloured glyphs; strokePaint draws an outline behind them in the outline
     * tint.
     */
    public final TextPaint fillPaint;
    public final TextPaint strokePaint;

    public Drawable icon;
    public Drawable iconBacking;
    public int iconSize;
    public Context context;
    public DynamicLayout labelLayout;
    public DynamicLayout strokeLayout;
    public int borderPadding;
    /**
     * Loaded from assets by the first constructor call and then reused by every marker.
     */
    public static Typeface typeface;
    /**
     * A width of 0 means the icon size and layouts have not been measured yet, so getBitmap
     * measures them before drawing.
     */
    public int bitmapWidth = 0;
    public int bitmapHeight = 0;
    public PlacemarkMarkerOptions options;

    /**
     * Each colour channel is scaled to a third and the target channel value is added, while alpha
     * passes through unchanged. For example, with target (200, 40, 0), a white pixel becomes (285
     * clamped to 255, 125, 85) and a black pixel becomes exactly (200, 40, 0). The same drawable
     * is changed and returned, and null gives null.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        float red = (float) Color.red(color);
        float green = (float) Color.green(color);
        float blue = (float) Color.blue(color);
        ColorMatrix matrix = new ColorMatrix();
        float c = 1.0f/3.0f;
        matrix.set(new float[]{
                c, 0, 0, 0, red, //r
                0, c, 0, 0, green, //g
                0, 0, c, 0, blue, //b
                0, 0, 0, 1, 0 //a
        });
        drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        return drawable;
    }

    /**
     * getIdentifier returns 0 for an unknown name, so the lookup tries the "mrs_" name first and
     * then "mr_", and returns null when neither exists.
     */
    public static Drawable getDrawable(Context context, String item) {
        int id = context.getResources().getIdentifier("mrs_" + item, "drawable", context.getPackageName());
        if (id == 0) {
            // fall back to the "mr_" prefix
            id = context.getResources().getIdentifier("mr_" + item, "drawable", context.getPackageName());
        }
        if (id == 0) return null;
        return context.getResources().getDrawable(id, null);
    }

    /**
     * A placemark counts as drawable when it is not hidden, a context exists, and it has either a
     * name or a type that maps to a non-empty string.
     */
    public static boolean isDrawable(Context context, Placemark placemark) {
        if (placemark.isHideOnMap()) return false;
        if (context == null) return false;
        if (!Strings.isNullOrEmpty(placemark.getName())) return true;
        if (!Strings.isNullOrEmpty(MeridianIconDrawable.TypeHandler.getStringForType(placemark.getType()))) return true;
        return false;
    }

    public PlacemarkMarker(Context context, int textColor, Placemark placemark, PlacemarkMarkerOptions options) {
        super(placemark.getX(), placemark.getY(), 0.5f, 0.5f, 1.0f);
        Resources resources = context.getResources();
        int borderSize = resources.getDimensionPixelSize(R.dimen.mr_placemark_border_size);
        int outlineTint = context.getColor(R.color.mr_placemark_outline_tint);
        int placemarkFontSize = resources.getDimensionPixelSize(R.dimen.mr_placemark_font_size);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-SemiBold.ttf");
        }
        // The application context is kept instead of the context passed in, so the marker does not
        // keep a shorter-lived context alive.
        this.context = context.getApplicationContext();
        this.options = options;
        this.placemark = placemark;

        this.setDisabled(placemark.isDisabled());
        this.setListener(null);
        this.setMaxZoomLevel(placemark.getMaxZoomLevel());
        this.setMinZoomLevel(placemark.getMinZoomLevel());

        // The disabled state overrides any requested colour and also sets the disabled details
        // text. Otherwise 0 means no colour was chosen, so the default text tint is used.
        if (isDisabled()) {
            textColor = context.getColor(R.color.mr_disabled_tint);
            this.setDetails(context.getString(R.string.mr_disabled_text));
        } else if (textColor == 0) {
            textColor = context.getColor(R.color.mr_placemark_text_tint);
        }

        this.strokePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        this.strokePaint.setTextSize(placemarkFontSize);
        this.strokePaint.setTypeface(typeface);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the glyph outline, so half of it falls inside the letters under
        // the fill; doubling the width leaves about borderSize of outline showing.
        this.strokePaint.setStrokeWidth(2 * borderSize);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setColor(outlineTint);

        this.fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        this.fillPaint.setTextSize(placemarkFontSize);
        this.fillPaint.setTypeface(typeface);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(textColor);

        // When options exist, this replaces the font size from the dimension resource with the
        // options' dp size converted to pixels.
        updateTextSizes();
    }

	/**
	 * Updates the text sizes (text and stroke)
	 */
    public final void updateTextSizes() {
    	if (this.options != null) {
			this.fillPaint.setTextSize(Dev.get().dpToPix(this.options.getTextSize()));
			this.strokePaint.setTextSize(Dev.get().dpToPix(this.options.getTextSize()));
		}
	}

    @Override
    public Bitmap getBitmap() {
        // All icon and layout sizing below runs only while the cached width is 0.
        if (bitmapWidth == 0) {
            Context context = this.context;

            // Hiding the text gives an empty name, which measures to width 0. The layout then has
            // zero width, so no text is drawn and the height falls back to the icon alone.
            String name = this.options == null || this.options.showsTextOnMap()
                    ? this.getName() : "";
            Placemark placemark = this.placemark;
            int customIcon = this.options != null ? this.options.getIcon() : 0;
            Drawable locationIcon = null;
            if (context != null) {
                // A disabled placemark uses the generic type icon. A custom icon resource is drawn
                // with its own colours, while type icons are painted white through SRC_ATOP.
                if (placemark.isDisabled()) {
                    locationIcon = MeridianIconDrawable.getDrawableForType(context, "generic");
                    if (locationIcon != null) locationIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                } else if (customIcon > 0) {
                    locationIcon = context.getResources().getDrawable(customIcon, null);
                } else {
                    locationIcon = MeridianIconDrawable.getDrawableForType(context, placemark.getType());
                    if (locationIcon != null) locationIcon.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
                }
            }
            this.icon = locationIcon;

            Drawable backing = null;
            if (context != null && placemark != null) {
                if (placemark.isDisabled()) {
                    backing = PlacemarkMarker.getDrawable(context, "iconbacking");
                    if (backing != null) {
                        backing.setTint(context.getColor(R.color.mr_disabled_tint));
                    }
                } else {
                    // The backing takes the options' icon colour, or the placemark colour when
                    // there are no options.
                    backing = PlacemarkMarker.tintDrawable(
                            PlacemarkMarker.getDrawable(context, "iconbacking"),
                            this.options != null ? this.options.getIconColor() : placemark.getColor()
                    );
                }
            }
            this.iconBacking = backing;
            if (this.icon != null) {
                // The icon square is the icon's larger intrinsic side plus 8 dp plus the options
                // padding, which defaults to 4 dp when unset. For example, a 24 px icon at a
                // density of 2 gives 24 + 16 + 8 = 48 px.
                int maxSize = this.icon.getIntrinsicWidth() > this.icon.getIntrinsicHeight()
                        ? this.icon.getIntrinsicWidth() : this.icon.getIntrinsicHeight();
                this.iconSize = maxSize + Dev.get().dpToPix(8f);
                if (this.options != null) {
                    this.iconSize = this.iconSize + Dev.get().dpToPix(this.options.getIconPadding());
                }
            }

            if (this.iconBacking != null) {
                // The text may wrap at up to three icon widths, unless a single word is longer
                // than that.
                int labelIconWidth = (int) Math.ceil(this.iconSize * 3.0f);
                float longestWordWidth = 0f;
                TextPaint textPaint = this.fillPaint;
                String[] words = name.split("\\s");
                for (String word : words) {
                    float wordWidth = textPaint.measureText(word);
                    if (longestWordWidth < wordWidth) {
                        longestWordWidth = wordWidth;
                    }
                }
                longestWordWidth = longestWordWidth * 1.0f;

                // the maximum width of the text for the label, this keeps it from wrapping each word for one word labels
                int maxWidth = (int) Math.ceil(longestWordWidth);

                // the constrained text width, to fit the label width
                int contrainedWidth =  (int) Math.ceil(this.fillPaint.measureText(name));

                // The width is min(max(3 × iconSize, longest word), full text width). With
                // iconSize 48, the limit is 144: a 300 px name wraps at 144, a 200 px single word
                // gets 200 so it is not broken, and a 60 px name gets only 60.
                int width = labelIconWidth;
                if (width < maxWidth) {
                    width = maxWidth;
                }
                if (contrainedWidth < width) {
                    width = contrainedWidth;
                }

                // The fill and stroke layouts use the same text, width, alignment and 0.8 line
                // spacing, so their lines break in the same places and the outline lines up with
                // the fill.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Using the new API
                    this.labelLayout = DynamicLayout.Builder.obtain(name, this.fillPaint, width)
                            .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setLineSpacing(0f, 0.80f)
                            .setIncludePad(false)
                            .build();
                    this.strokeLayout = DynamicLayout.Builder.obtain(name, this.strokePaint, width)
                            .setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_FULL)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setLineSpacing(0f, 0.80f)
                            .setIncludePad(false)
                            .build();
                } else {
                    // Using the deprecated API
                    this.labelLayout = new DynamicLayout(name, this.fillPaint, width, Layout.Alignment.ALIGN_CENTER, 0.80f, 0f, false);
                    this.strokeLayout = new DynamicLayout(name, this.strokePaint, width, Layout.Alignment.ALIGN_CENTER, 0.80f, 0f, false);
                }


                // The bitmap is as wide as the wider of the text layout and the icon square.
                int totalWidth = this.strokeLayout.getWidth();
                if (this.strokeLayout.getWidth() < this.iconSize) {
                    totalWidth = this.iconSize;
                }
                this.bitmapWidth = totalWidth;
                int totalHeight = this.strokeLayout.getHeight();
                // With both text and icon, the height is text + icon + a 1 dp gap. With an icon
                // but no text, only the icon square is used.
                if (this.strokeLayout.getWidth() > 0 && this.icon != null) {
                    // put the icon above the text
                    totalHeight += this.iconSize;
                    totalHeight += Dev.get().dpToPix(1.0f);
                } else if (this.icon != null) {
                    // text not showing, just use the icon size
                    totalHeight = this.iconSize;
                }
                this.bitmapHeight = totalHeight;
                // This 1 dp padding is the same gap added to the height above; it offsets the text
                // below the icon when drawing.
                this.borderPadding = Dev.get().dpToPix(1.0f);
            }
        }
        Bitmap output = Bitmap.createBitmap(this.bitmapWidth, this.bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        int iconStartX = 0;

        // The icon is centred over the text: iconStartX = ceil(textWidth / 2 − iconSize / 2). Text
        // 144 wide with a 48 icon gives 48. Text 30 wide gives ceil(15 − 24) = −9.
        if (this.strokeLayout.getWidth() > 0) {
            float textCenterX = (float)this.strokeLayout.getWidth() / 2.0f;
            float iconCenterX = (float)this.iconSize / 2.0f;
            iconStartX = (int) Math.ceil(textCenterX - iconCenterX);
        }
        int strokeStartX = 0;

        // A negative start means the icon is wider than the text, so the icon goes at x = 0 and
        // the text moves right instead. In the example above the text is shifted by 9 and stays
        // centred in a 48 px bitmap.
        if (iconStartX < 0) {
            strokeStartX = Math.abs(iconStartX);
            iconStartX = 0;
        }

        if (this.iconBacking != null && this.icon != null) {
            this.iconBacking.setBounds(
                    iconStartX,
                    0,
                    iconStartX + this.iconSize,
                    this.iconSize
            );

            // The tint is applied again on every draw, following the current disabled state and
            // options.
            if (this.isDisabled()) {
                this.iconBacking.setTint(this.context.getColor(R.color.mr_disabled_tint));
            } else {
                tintDrawable(this.iconBacking, this.options != null ? this.options.getIconColor() : placemark.getColor());
            }

            this.iconBacking.draw(canvas);
            // Margins centre the icon at its intrinsic size inside the iconSize square.
            int iconMarginX = (this.iconSize - this.icon.getIntrinsicWidth()) / 2;
            int iconMarginY = (this.iconSize - this.icon.getIntrinsicHeight()) / 2;
            this.icon.setBounds(
                    iconStartX + iconMarginX,
                    iconMarginY,
                    iconStartX + iconMarginX + this.icon.getIntrinsicWidth(),
                    iconMarginY + this.icon.getIntrinsicHeight()
            );
            this.icon.draw(canvas);
        }

        if (this.labelLayout.getWidth() > 0) {
            if (this.iconBacking != null && this.icon != null) {
                // The text moves below the icon and gap only when an icon was drawn; otherwise it
                // starts at the top-left corner.
                canvas.translate(strokeStartX, this.iconSize + this.borderPadding);
            }
            // The stroke is drawn first so the fill covers its inner half, leaving only the
            // outline around the letters.
            this.strokeLayout.draw(canvas);
            this.labelLayout.draw(canvas);
        }

        return output;
    }

    /**
     * Return the {@link com.valrorio.meridian.editor.Placemark} used by this Marker.
     * @return Placemark object
     */
    public Placemark getPlacemark() { return placemark; }

    /**
     * Get the name of the Marker, falling back to the name of the Placemark.
     * Any placemarks of type "label_*" return an upper-cased version of the name.
     * @return String name of the Placemark
     */
    @Override
    public String getName() {
        String name = super.getName();
        if (Strings.isNullOrEmpty(name)) {
            name = this.placemark.getName();
        }

        // This check stops startsWith from running on a null or empty type.
        if (Strings.isNullOrEmpty(placemark.getType())) { return name; }
        if (this.placemark.getType().startsWith("label_")) {
            return name.toUpperCase();
        }
        return name;
    }

    /**
     * Returns the callout title, or the type name of the Placemark as a fallback.
     * @return callout title String
     */
    @Override
    public String getCalloutTitle() {
        if (Strings.isNullOrEmpty(super.getCalloutTitle())) {
            return this.placemark.getTypeName();
        }
        return super.getCalloutTitle();
    }

    /**
     * Return {@link PlacemarkMarkerOptions} object associated with this Marker.
     * @return PlacemarkMarkerOptions object
     */
    public PlacemarkMarkerOptions getPlacemarkMarkerOptions() { return this.options; }

    /**
     * Set the {@link PlacemarkMarkerOptions} object used to configure appearance and extra properties of the marker.
     * @param options PlacemarkMarkerOptions object
     */
    public void setPlacemarkMarkerOptions(PlacemarkMarkerOptions options) {
        // The paint sizes are updated at once, and zeroing the width makes the next getBitmap
        // measure the icon, padding, colours and text layouts again with the new options.
        this.options = options;
        this.updateTextSizes();
        this.bitmapWidth = 0;
    }

}
