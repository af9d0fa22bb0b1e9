/*
 * Computes a radius from the default display's width and paints a filled circle of that radius, in
 * one colour, into a new bitmap on each getBitmap call.
 */
package com.valrorio.meridian.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.WindowManager;

import com.valrorio.meridian.maprender.TextureProvider;

/**
 * Generates a filled circle bitmap whose radius is a quarter of the screen width.
 */
public class AccuracyTexture extends TextureProvider {
    public final float radius;
    public final int color;
    public final Paint paint = new Paint();

    public AccuracyTexture(Context context, int color) {
        float r = 0;
        Point p = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getSize(p);
            // A 1080-pixel-wide screen gives a radius of 270; with no window manager the radius
            // stays 0.
            r = p.x / 4f;
        }
        radius = r;
        this.color = color;
    }

    @Override
    public Bitmap getBitmap() {
        int size = (int) Math.ceil(radius * 2);
        // For radius 270, size is 540 and midpoint 269.5, so the circle's centre and radius sit on
        // pixel centres and the fill reaches each edge. A zero size makes createBitmap throw, and
        // the catch turns that into null.
        float midpoint = (size / 2.0f) - 0.5f;
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        }
        catch (Exception | OutOfMemoryError e) {
            return null;
        }
        Canvas canvas = new Canvas(bitmap);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawCircle(midpoint, midpoint, midpoint, paint);
        return bitmap;
    }
}
