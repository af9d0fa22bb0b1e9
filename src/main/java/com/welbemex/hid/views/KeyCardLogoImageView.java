/*
 * Draws the logo cut to a mask. Both bitmaps go into an offscreen layer, the logo first and then
 * the mask with DST_IN, which keeps the logo's pixels scaled by the mask's alpha, so transparent
 * parts of the mask cut the logo away. Until both bitmaps are set, the view draws as a plain image
 * view.
 */
package com.welbemex.hid.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A key card's logo, drawn through a mask of the card's shape once logoBitmap and scaledMaskBitmap are set. The
 * mask is opaque where the logo shows.
 */
public class KeyCardLogoImageView extends AppCompatImageView {
    public Bitmap logoBitmap;
    public Bitmap scaledMaskBitmap;
    public Bitmap maskBitmap;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public KeyCardLogoImageView(Context context) {
        this(context, null);
    }

    public KeyCardLogoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(Color.BLACK);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (logoBitmap == null || scaledMaskBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        // The layer keeps DST_IN from erasing what lies under the view. Both bitmaps are drawn
        // unscaled from the top-left corner, so the mask lines up with the logo only when their
        // sizes match.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawBitmap(logoBitmap, 0, 0, null);
        canvas.drawBitmap(scaledMaskBitmap, 0, 0, maskPaint);
        canvas.restoreToCount(layer);
    }
}
