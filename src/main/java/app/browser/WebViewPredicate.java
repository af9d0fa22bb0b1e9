/*
 * Shared stateless predicate that returns Boolean true only when the given View is a WebView.
 */
package app.browser;

import android.view.View;
import android.webkit.WebView;

import kotlin.jvm.functions.Function1;

public final class WebViewPredicate implements Function1 {
    public static final WebViewPredicate INSTANCE = new WebViewPredicate();

    @Override
    public final Object invoke(Object obj) {
        View view = (View) obj;
        String tag = BaseWebFragment.TAG;
        return Boolean.valueOf(view instanceof WebView);
    }
}
