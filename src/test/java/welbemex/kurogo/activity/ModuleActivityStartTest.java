package welbemex.kurogo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.di.EntryPointHolder;
import stubs.server.KurogoStubServer;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/** The app's start on a site without tabs: the launcher says hello to the server and shows the site's home page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ModuleActivityStartTest.ClassicSiteApp.class)
public class ModuleActivityStartTest {
    static KurogoStubServer server;

    /** The app as installed with its KurogoURL setting on the stand-in's site without tabs. */
    public static class ClassicSiteApp extends KurogoApplication {
        @Override
        public void onCreate() {
            getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString("KurogoURL", server.siteUrl("classic")).commit();
            AppConfig.rootServer = server.siteUrl("classic");
            try {   // the app's dependencies are one per process: an earlier test's Application built them with its settings
                Field dependencies = EntryPointHolder.class.getDeclaredField("dependencies");
                dependencies.setAccessible(true);
                dependencies.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = KurogoStubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        AppConfig.rootServer = null;
    }

    @Test
    public void launcherShowsTheHomePageOfTheSite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);   // the user said no to location before
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, launch).setup().get();
        BaseWebFragment page = null;
        for (int i = 0; i < 100 && !(page instanceof KgoFragment && page.webView != null
                && shadowOf(page.webView).getLastLoadDataWithBaseURL() != null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.getCurrentFragment();
        }
        assertTrue(String.valueOf(activity.getSupportFragmentManager().getFragments()), page instanceof KgoFragment);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page.webView).getLastLoadDataWithBaseURL();
        assertNotNull(loaded);
        assertTrue(loaded.baseUrl, loaded.baseUrl.startsWith(server.siteUrl("classic") + "/home/"));
        assertTrue(loaded.data, loaded.data.contains("Welcome to Classic"));
    }
}
