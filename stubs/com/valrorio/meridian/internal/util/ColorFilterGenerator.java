// Stand-in for the map SDK's colour matrix helper (not served): hue rotation and brightness shift.
package com.valrorio.meridian.internal.util;

import android.graphics.ColorMatrix;

public class ColorFilterGenerator {
    /** Rotates the hue by the given degrees. */
    public static void adjustHue(ColorMatrix cm, float degrees) {
        double a = Math.toRadians(Math.max(-180, Math.min(180, degrees)));
        float c = (float) Math.cos(a), s = (float) Math.sin(a);
        float lr = 0.213f, lg = 0.715f, lb = 0.072f;
        cm.postConcat(new ColorMatrix(new float[]{
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0, 0,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * -0.283f, 0, 0,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0, 0,
                0, 0, 0, 1, 0}));
    }

    /** Shifts brightness by value (-100..100). */
    public static void adjustBrightness(ColorMatrix cm, float value) {
        float v = Math.max(-100, Math.min(100, value)) * 2.55f;
        cm.postConcat(new ColorMatrix(new float[]{1, 0, 0, 0, v, 0, 1, 0, 0, v, 0, 0, 1, 0, v, 0, 0, 0, 1, 0}));
    }
}
