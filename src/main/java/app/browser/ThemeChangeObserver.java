/*
 * Redraws the fragment's header when the site theme changes. It pairs the new theme with the
 * bitmap BitmapHolder currently holds, so the header always uses the latest theme with the latest
 * bitmap.
 */
package app.browser;

import androidx.lifecycle.Observer;

import java.util.Objects;

import app.location4.SiteTheme;
import app.util.BitmapHolder;

public final class ThemeChangeObserver implements Observer {
    public final BaseWebFragment fragment;

    public ThemeChangeObserver(BaseWebFragment baseWebFragment) {
        this.fragment = baseWebFragment;
    }

    @Override
    public final void onChanged(Object t) {
        BaseWebFragment baseWebFragment = this.fragment;
        SiteTheme siteTheme = (SiteTheme) t;
        Objects.requireNonNull(baseWebFragment);
                baseWebFragment.applyHeaderBackground(BitmapHolder.INSTANCE.getBitmapResult().getValue(), siteTheme);
    }
}
