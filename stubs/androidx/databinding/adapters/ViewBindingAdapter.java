// Stand-in for androidx.databinding.adapters.ViewBindingAdapter (databinding-adapters, not served): sets one side of
// a view's padding and keeps the other three.
package androidx.databinding.adapters;

import android.view.View;

/**
 * A nonzero padding below half a pixel rounds to 0 here, while the library's adapter keeps any
 * nonzero padding at least one pixel.
 */
public class ViewBindingAdapter {
    private ViewBindingAdapter() {
    }

    public static void setPaddingTop(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), Math.round(padding), view.getPaddingEnd(),
                view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), Math.round(padding),
                view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(),
                Math.round(padding));
    }

    public static void setPaddingStart(View view, float padding) {
        view.setPaddingRelative(Math.round(padding), view.getPaddingTop(), view.getPaddingEnd(),
                view.getPaddingBottom());
    }
}
