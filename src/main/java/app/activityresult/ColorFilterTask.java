/*
 * Runnable that, when run, tints the given drawable with opaque black in SRC_ATOP mode, so only
 * its non-transparent pixels are recolored.
 */
package app.activityresult;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

public final class ColorFilterTask implements Runnable {
    public final Drawable drawable;

    public ColorFilterTask(final Drawable drawable) {
        this.drawable = drawable;
    }

    @Override public final void run() {
        drawable.setColorFilter(0xFF000000, PorterDuff.Mode.SRC_ATOP);
    }
}
