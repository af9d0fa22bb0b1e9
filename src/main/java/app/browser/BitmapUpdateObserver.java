/*
 * Redraws the fragment's header when a new bitmap arrives. It pairs the bitmap with the value
 * BitmapHolder's bitmap request currently holds, so applyHeaderBackground gets both together.
 */
package app.browser;

import android.graphics.Bitmap;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.util.BitmapHolder;

public final class BitmapUpdateObserver implements Observer {
    public final BaseWebFragment fragment;

    public BitmapUpdateObserver(BaseWebFragment baseWebFragment) {
        this.fragment = baseWebFragment;
    }

    @Override
    public final void onChanged(Object t) {
        BaseWebFragment baseWebFragment = this.fragment;
        Bitmap bitmap = (Bitmap) t;
        Objects.requireNonNull(baseWebFragment);
                baseWebFragment.applyHeaderBackground(bitmap, BitmapHolder.INSTANCE.getBitmapRequest().getValue());
    }
}
