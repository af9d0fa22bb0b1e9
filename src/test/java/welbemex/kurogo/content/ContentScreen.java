package welbemex.kurogo.content;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.function.Supplier;

import host.Browser;
import welbemex.kurogo.application.AppConfig;

import org.robolectric.Robolectric;

/** Test helper: the tabbed screen opened on the server stand-in's "campus" site (the manifest's KurogoURL). */
final class ContentScreen {
    private ContentScreen() {
    }

    /** Opens the screen on this test's dependencies, the ones its Application built in its onCreate. */
    static KurogoContentActivity open() throws Exception {
        prepare();
        return Robolectric.buildActivity(KurogoContentActivity.class).setup().get();
    }

    /** What {@link #open()} does before the screen starts: no root server read yet. */
    static void prepare() throws Exception {
        AppConfig.rootServer = null;
    }

    /** Runs the main looper until {@code value} gives non-null (the requests run on OkHttp's threads). */
    static <T> T await(String what, Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // main-thread delays run too
            T result = value.get();
            if (result != null) {
                return result;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The first tab's WebView once it shows a page. */
    static WebView page(KurogoContentActivity activity) throws InterruptedException {
        return await("a page", () -> {
            WebView webView = find(activity.getWindow().getDecorView(), WebView.class);
            return webView != null && shadowOf(webView).getLastLoadDataWithBaseURL() != null ? webView : null;
        });
    }

    /** A tap on a link of the page: the web view asks its client first (with the request, as a device's WebView does). */
    static boolean tap(WebView webView, String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, Browser.get(url));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
