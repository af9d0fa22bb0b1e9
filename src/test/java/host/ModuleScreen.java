package host;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import stubs.server.KurogoStubServer;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/** Test help: the module screen started on a site of the server stand-in, and taps on links of its pages. */
public final class ModuleScreen {
    private ModuleScreen() {
    }

    /** The server stand-in of the tests of this process (started with the first Application). */
    public static KurogoStubServer server;

    /** The app as installed with its KurogoURL setting on the stand-in's site without tabs ("classic"). */
    public static class ClassicSite extends KurogoApplication {
        @Override
        public void onCreate() {
            try {
                if (server == null) {
                    server = KurogoStubServer.start(0);
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString("KurogoURL", kurogoUrl()).commit();
            super.onCreate();
        }

        /** The KurogoURL setting of this install. */
        protected String kurogoUrl() {
            return server.siteUrl("classic");
        }
    }

    /** Starts the app (Application ClassicSite) from its launcher and waits until the site's home page shows in a KgoFragment. */
    public static ModuleActivity start() {
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, launchIntent()).setup().get();
        try {
            waitFor(() -> activity.getCurrentFragment() instanceof KgoFragment && shown(activity.getCurrentFragment()));
        } catch (AssertionError e) {
            StringBuilder log = new StringBuilder();
            for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
                if (item.type >= android.util.Log.WARN) log.append('\n').append(item.tag).append(": ").append(item.msg).append(item.throwable == null ? "" : " " + item.throwable);
            }
            throw new AssertionError("no home page: " + activity.getSupportFragmentManager().getFragments() + log);
        }
        return activity;
    }

    /** The launcher's intent, with what a device has before the app's start: no location wanted. */
    public static Intent launchIntent() {
        Context context = RuntimeEnvironment.getApplication();
        AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);   // the user said no to location before
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** True once the fragment's web view was given a page. */
    public static boolean shown(BaseWebFragment page) {
        return page.webView != null && (shadowOf(page.webView).getLastLoadDataWithBaseURL() != null
                || shadowOf(page.webView).getLastLoadedUrl() != null);
    }

    /** A tap on a link of the page: the web view asks its client first and loads the URL itself when not overridden. */
    public static boolean tap(WebView webView, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        boolean overridden = client.shouldOverrideUrlLoading(webView, url);
        if (!overridden) {
            webView.loadUrl(url);
            shadowOf(webView).pushEntryToHistory(url);   // as the web view records the page in its history
        }
        idle();
        return overridden;
    }

    /** Runs what the main thread has queued (answers of the app's requests are posted there). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the app's background work (requests, tasks) to bring the condition about. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }
}
