/*
 * Renders a placemark as a bitmap marker in one of two modes. With an icon, a tinted backing holds
 * the icon and semi-bold outlined text sits centred below it; without one, outlined bold text is
 * drawn on its own. The constructor sets colours and dimensions, applies the tint, builds the text
 * layouts and picks the icon, and only then sets initialized so that updateLayout can run. setText
 * and setIconType both call updateLayout, which derives the backing, icon and label bounds, the
 * anchor and the marker size. getBitmap paints these into a cached bitmap padded for the text
 * outline.
 */
package com.valrorio.meridian.maps;

import androidx.core.math.MathUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * A marker drawn as a Bitmap: a placemark icon on a tinted backing with its text below,
 * or, without an icon, the text alone as a label.
 */
public class FlatPlacemarkMarker extends Marker {
    /**
     * Cached rendering, reused by getBitmap until it is recycled.
     */
    public Bitmap bitmap;

    /**
     * Both typefaces are shared by every instance and loaded from assets by the first constructor
     * that finds them unset.
     */
    public static Typeface semiBoldTypeface = null;
    public static Typeface boldTypeface = null;

    public final Drawable backing;
    public int tintColor;

    public final int textColor;
    public final int labelTextColor;
    public final int outlineColor;
    public final int borderSize;
    public final float fontSize;

    /**
     * Upper bound for the width the text layouts may wrap to; the lower bound is the backing's
     * intrinsic width.
     */
    public final float maxTextWidth;

    public MeridianIconDrawable iconDrawable;
    /**
     * The semi-bold outline and fill layouts are used under an icon, and the bold pair below is
     * used when there is no icon. Each stroke layout is drawn first, with its fill on top.
     */
    public StaticLayout fillLayout;
    public StaticLayout strokeLayout;
    public StaticLayout boldFillLayout;
    public StaticLayout boldStrokeLayout;
    /**
     * Label position relative to the content origin, before the border padding; null when there is
     * no text to show.
     */
    public Rect labelBounds;
    public String text;
    public String iconType;

    /**
     * Stays false while the constructor runs setText and setIconType, so their updateLayout calls
     * return early until every field they read is set.
     */
    public boolean initialized = false;

    private FlatPlacemarkMarker(
            Context context,
            float x,
            float y,
            int tintColor,
            String iconType,
            String text,
            String name,
            boolean disabled) {
        super(x, y, 0.5f, 0.5f);
        setCollision(true);
        setName(name);
        setDisabled(disabled);
        // A disabled marker gets a details string and the disabled tint in place of the given
        // tint.
        if (disabled) {
            setDetails(context.getString(R.string.mr_disabled_text));
        }
        if (semiBoldTypeface == null) {
            semiBoldTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-SemiBold.ttf");
        }
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf");
        }
        textColor = disabled
                ? context.getColor(R.color.mr_disabled_tint)
                : context.getColor(R.color.mr_placemark_text_tint);
        labelTextColor = context.getColor(R.color.mr_placemark_label_text_tint);
        outlineColor = context.getColor(R.color.mr_placemark_outline_tint);
        fontSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_font_size);
        borderSize = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_border_size);
        maxTextWidth = context.getResources().getDimensionPixelSize(R.dimen.mr_placemark_text_max_width);

        backing = context.getDrawable(R.drawable.mr_marker_backing);
        if (disabled) {
            setTintColor(context.getColor(R.color.mr_disabled_tint));
        } else {
            setTintColor(tintColor);
        }

        // The backing must already be loaded here, because setText clamps layout widths to its
        // intrinsic width.
        setText(text);
        setIconType(context, iconType);

        initialized = true;

        // The real layout pass for a new marker, now that initialized is set.
        updateLayout();
    }

    public final void updateLayout() {
        if (!initialized) return;
        // If there's an icon, start from the backing bounds and let the text be centered below.
        Rect bb = new Rect();
        // The bounds start as an empty rect at the origin. With an icon they grow to the backing's
        // intrinsic size; otherwise the label alone sets them.
        if (iconDrawable != null) {
            // Start with backing bounds
            bb.union(0, 0, backing.getIntrinsicWidth(), backing.getIntrinsicHeight());
        }

        // Set label bounds
        Rect labelBounds = null;
        // The label size comes from the bold stroke layout when there is no icon and from the
        // semi-bold stroke layout otherwise; it stays 0 by 0 without text.
        int textWidth = 0;
        int textHeight = 0;
        // if the icon is gone and there's a label layout, we need its layout
        if (iconDrawable == null && boldFillLayout != null) {
            textWidth = boldStrokeLayout.getWidth();
            textHeight = boldStrokeLayout.getHeight();
        } else if (fillLayout != null && strokeLayout != null) {
            textWidth = strokeLayout.getWidth();
            textHeight = strokeLayout.getHeight();
        }

        // The label's top edge is the bottom of the bounds so far: the backing's height with an
        // icon, 0 without.
        if (textHeight > 0 && textWidth > 0) {
            // Always start with the label below the icon.
            labelBounds = new Rect(0, bb.bottom, textWidth, bb.bottom + textHeight);
            bb.union(labelBounds);
        }
        this.labelBounds = labelBounds;

        if (iconDrawable != null) {
            // First we need to position the backing in the center of the bounds
            Rect iconRect = new Rect(0, 0, backing.getIntrinsicWidth(), backing.getIntrinsicHeight());
            // setText keeps label layouts at least as wide as the backing, so the backing only
            // ever moves right: a 200-wide label under a 100-wide backing shifts it by 50.
            if (bb.width() > iconRect.width()) {
                // We need to shift the backing to be centered horizontally.
                iconRect.offset((int) ((bb.width() - iconRect.width()) / 2f), 0);
            }

            // Fit the icon into the backing, inset by 18.75% of its width on each side.
            Rect bb2 = new Rect();
            // The inner box is square, using the backing's width for both sides, and is inset
            // 18.75% per side: a 96-pixel backing gives an 18-pixel inset and a 60-pixel box.
            RectF bb2f = new RectF(0, 0, backing.getIntrinsicWidth(), backing.getIntrinsicWidth());
            float horizontalInset = bb2f.width() * 0.1875f;
            bb2f.inset(horizontalInset, horizontalInset);
            bb2f.offset(iconRect.left, iconRect.top);

            RectF iconRectF = new RectF(0, 0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            Matrix matrix = new Matrix();
            // CENTER scaling keeps the icon's aspect ratio, fits it inside the inner box and
            // centres it there; roundOut then widens the result to whole pixels.
            matrix.setRectToRect(iconRectF, bb2f, Matrix.ScaleToFit.CENTER);
            matrix.mapRect(iconRectF);
            iconRectF.roundOut(bb2);
            backing.setBounds(iconRect);
            iconDrawable.setBounds(bb2);
        }

        // With both an icon and a label, anchor at the center of the backing;
        // otherwise anchor at the center.
        if (iconDrawable != null && this.labelBounds != null) {
            // With both an icon and a label, the vertical anchor is 1 minus half the backing
            // height over the content height: a 100-pixel backing and a 50-pixel label give 1 -
            // 50/150, about 0.667. Any other case anchors at the middle.
            setAnchor(0.5f, 1f - (backing.getIntrinsicHeight()/2f)/(float)bb.height());
        } else {
            setAnchor(0.5f, 0.5f);
        }

        // Adds twice the border on each side, matching the translation in getBitmap, so the
        // outline drawn with stroke width borderSize*2, which reaches borderSize beyond the
        // glyphs, is not cut off at the bitmap edges.
        int padding = borderSize*4;
        setSize(bb.width() + padding, bb.height() + padding);
    }

    @Override
    public Bitmap getBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            int[] size = getSize();
            if (size[0] > 0 || size[1] > 0) {
                try {
                    bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
                } catch (Exception e) {
                    return null;
                }

                Canvas canvas = new Canvas(bitmap);
                canvas.save();
                // Shifts drawing past the padding added in updateLayout, so content coordinates
                // start at the same origin the bounds were computed in.
                canvas.translate(borderSize*2, borderSize*2);

                // Draw/fill backing if we have an iconDrawable
                if (iconDrawable != null) {
                    // The backing and icon bounds were set by updateLayout, so drawing them needs
                    // no extra offsets here.
                    backing.draw(canvas);

                    // Draw the icon
                    iconDrawable.draw(canvas);

                    // Finally draw the label
                    if (fillLayout != null) {
                        canvas.save();
                        canvas.translate(labelBounds.left, labelBounds.top);
                        // The outline is drawn first and the fill over it, so the outline shows
                        // only around the glyph edges.
                        strokeLayout.draw(canvas);
                        fillLayout.draw(canvas);
                        canvas.restore();
                    }
                } else if (boldFillLayout != null) {
                    // Label-only mode draws the bold pair in the same stroke-then-fill order.
                    canvas.save();
                    canvas.translate(labelBounds.left, labelBounds.top);
                    boldStrokeLayout.draw(canvas);
                    boldFillLayout.draw(canvas);
                    canvas.restore();
                }

                canvas.restore();
            }
        }
        return bitmap;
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

    public void setIconType(Context context, String iconType) {
        this.iconType = iconType;
        TextPaint sizePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
        sizePaint.setColor(Color.WHITE);
        sizePaint.setTextSize(1200);
        // A disabled marker draws its icon in translucent white and records its type as "generic".
        if (isDisabled()) {
            sizePaint.setColor(0x66ffffff);
            this.iconType = "generic";
        }
        String stringType = MeridianIconDrawable.TypeHandler.getStringForType(iconType);
        // A type with no string mapping leaves iconDrawable null, which switches the marker to
        // label-only layout and drawing.
        this.iconDrawable = stringType == null ? null : new MeridianIconDrawable(context, sizePaint, stringType);

        updateLayout();

        // Construction reaches this before any bitmap exists, so no invalidation happens then.
        if (bitmap != null) {
            invalidate(true);
        }
    }

    public void setText(String t) {
        this.text = t;
        // The text layouts are reset first; null or empty text leaves the fill layouts null, which
        // updateLayout and getBitmap read as having no label.
        fillLayout = null;
        strokeLayout = null;
        boldFillLayout = null;
        if (!Strings.isNullOrEmpty(t)) {
            TextPaint strokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            strokePaint.setTextSize(fontSize);
            strokePaint.setTypeface(semiBoldTypeface);
            strokePaint.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the glyph outline, so a width of borderSize*2 extends
            // borderSize outside each glyph; round joins soften its corners.
            strokePaint.setStrokeWidth(borderSize*2);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setColor(outlineColor);

            int actualTextWidth = (int) Math.ceil(strokePaint.measureText(t));

            // The wrap width is the measured text width clamped between the backing width and
            // maxTextWidth: 40-pixel text with a 96-pixel backing gets 96, and 400-pixel text with
            // a 240 maximum gets 240 and wraps to more lines.
            int width = (int) MathUtils.clamp(actualTextWidth, backing.getIntrinsicWidth(), maxTextWidth);
            strokeLayout =
                    StaticLayout.Builder.obtain(t, 0, t.length(), strokePaint, width)
                            .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_FULL)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setLineSpacing(0f, 1f)
                            .setIncludePad(true)
                            .build();

            TextPaint fillPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            fillPaint.setTextSize(fontSize);
            fillPaint.setTypeface(semiBoldTypeface);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(textColor);

            // The fill layout reuses the stroke layout's width, so both break lines at the same
            // points and overlay exactly.
            fillLayout =
                    StaticLayout.Builder.obtain(t, 0, t.length(), fillPaint, width)
                            .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_FULL)
                                .setAlignment(Layout.Alignment.ALIGN_CENTER)
                                .setLineSpacing(0f, 1f)
                                .setIncludePad(true)
                                .build();

            // The bold pair is measured again because bold glyphs can be wider, which gives it its
            // own wrap width.
            strokePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            strokePaint.setTextSize(fontSize);
            strokePaint.setTypeface(boldTypeface);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(borderSize*2);
            strokePaint.setStrokeJoin(Paint.Join.ROUND);
            strokePaint.setColor(outlineColor);
            actualTextWidth = (int) Math.ceil(strokePaint.measureText(t));
            width = (int) MathUtils.clamp(actualTextWidth, backing.getIntrinsicWidth(), maxTextWidth);
            boldStrokeLayout =
                    StaticLayout.Builder.obtain(t, 0, t.length(), strokePaint, width)
                            .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_FULL)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setLineSpacing(0f, 1f)
                            .setIncludePad(true)
                            .build();

            fillPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.SUBPIXEL_TEXT_FLAG);
            fillPaint.setTextSize(fontSize);
            fillPaint.setTypeface(boldTypeface);
            fillPaint.setStyle(Paint.Style.FILL);
            // Label-only text uses the separate label text colour rather than textColor, so the
            // disabled colour never applies to it.
            fillPaint.setColor(labelTextColor);

            boldFillLayout =
                    StaticLayout.Builder.obtain(t, 0, t.length(), fillPaint, width)
                            .setBreakStrategy(StaticLayout.BREAK_STRATEGY_HIGH_QUALITY)
                            .setHyphenationFrequency(StaticLayout.HYPHENATION_FREQUENCY_FULL)
                            .setAlignment(Layout.Alignment.ALIGN_CENTER)
                            .setLineSpacing(0f, 1f)
                            .setIncludePad(true)
                            .build();
        }

        updateLayout();

        if (bitmap != null) {
            invalidate(true);
        }
    }

    public void setTintColor(int color) {
        this.tintColor = color;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backing.setColorFilter(new BlendModeColorFilter(color, BlendMode.SRC_IN));
        } else {
            backing.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (bitmap != null) {
            invalidate(true);
        }
    }

    /** Builder for FlatPlacemarkMarkers **/
    public static class Builder {
        public final Context context;
        public Integer tintColor = null;
        public float positionX = 0;
        public float positionY = 0;
        public String iconType = null;
        public String text = null;
        public String name = null;
        public boolean disabled;

        public Builder(Context context) {
            this.context = context;
        }

        public FlatPlacemarkMarker build() {
            // Defaults to the resource tint at build time and keeps it for later builds.
            if (tintColor == null) {
                tintColor = context.getColor(R.color.mr_placemark_tint);
            }
            return new FlatPlacemarkMarker(
                    context,
                    positionX,
                    positionY,
                    tintColor,
                    iconType,
                    text,
                    name,
                    disabled);
        }

        public Builder setDisabled(boolean disabled) {
            this.disabled = disabled;
            return this;
        }

        public Builder setIconType(String iconType) {
            this.iconType = iconType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPlacemark(Placemark placemark) {
            // A null placemark leaves the builder unchanged.
            if (placemark == null) return this;

            positionX = placemark.getX();
            positionY = placemark.getY();
            tintColor = placemark.getColor();
            iconType = placemark.getType();
            disabled = placemark.isDisabled();
            text = placemark.getName();
            // The name falls back to the placemark's type name when the placemark has no text.
            name = Strings.isNullOrEmpty(text) ? placemark.getTypeName() : text;
            // Text is uppercased only when the type starts with "label_"; for example, type
            // "label_room" with name "Lobby" shows "LOBBY".
            text = Strings.isNullOrEmpty(placemark.getType())
                    ? text
                    : placemark.getType().startsWith("label_")
                        ? text == null ? null : text.toUpperCase()
                        : text;
            return this;
        }

        public Builder setPosition(float x, float y) {
            this.positionX = x;
            this.positionY = y;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Builder setTintColor(int tintColor) {
            this.tintColor = tintColor;
            return this;
        }
    }
}
