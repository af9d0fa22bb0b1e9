package welbemex.kurogo.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.di.EntryPointHolder;
import app.location4.AppConfig2;
import app.navigation.model.NavigationGroup;
import app.pagerefresh.HelloRequest;
import app.site.SiteConfig;
import stubs.server.KurogoStubServer;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/** Issue 5 job 2: a tap on an entry of the module screen's drawer (the site's navigation menu) opens its page; back returns home. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DrawerNavigationTest.ClassicSiteApp.class)
public class DrawerNavigationTest {
    static KurogoStubServer server;

    /** The app as installed with its KurogoURL setting on the stand-in's site without tabs. */
    public static class ClassicSiteApp extends KurogoApplication {
        @Override
        public void onCreate() {
            getSharedPreferences((String) null, Context.MODE_PRIVATE).edit().putString("KurogoURL", server.siteUrl("classic")).commit();
            AppConfig.rootServer = server.siteUrl("classic");
            SiteConfig.rootUrl = server.siteUrl("classic");   // read once per process, at class load
            try {   // the app's dependencies are one per process: an earlier test's Application built them with its settings
                Field dependencies = EntryPointHolder.class.getDeclaredField("dependencies");
                dependencies.setAccessible(true);
                dependencies.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            AppConfig2.resetServer();   // a new process knows no site yet: forget what an earlier test's hello left
            HelloRequest.isRunning = false;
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
    public void drawerEntryOpensItsPageAndBackReturnsHome() throws Exception {
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, launchIntent()).setup().get();
        shownPage(activity, "Welcome to Classic");
        View about = drawerRow(activity, "About");
        assertTrue("the drawer row does not react to a tap", about.performClick());
        assertTrue(shownPage(activity, "<h1>About").baseUrl.startsWith(server.siteUrl("classic") + "/about/"));
        activity.onBackPressed();
        assertTrue(shownPage(activity, "Welcome to Classic").baseUrl.startsWith(server.siteUrl("classic") + "/home/"));
    }

    /** Waits until the drawer list holds the entry of the site's navigation menu; returns its row as the list shows it. */
    private static View drawerRow(ModuleActivity activity, String title) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ListAdapter adapter = activity.leftDrawerList.getAdapter();
            for (int p = 0; adapter != null && p < adapter.getCount(); p++) {
                Object item = adapter.getItem(p);
                if (item instanceof NavigationGroup && title.equals(((NavigationGroup) item).title)) {
                    return adapter.getView(p, null, activity.leftDrawerList);
                }
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no drawer entry " + title + " in " + activity.leftDrawerList.getAdapter());
    }

    private static Intent launchIntent() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);   // the user said no to location before
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Waits until the screen's current page is a KgoFragment whose web view shows the text; returns what it loaded. */
    private static ShadowWebView.LoadDataWithBaseURL shownPage(ModuleActivity activity, String text) throws InterruptedException {
        BaseWebFragment page = null;
        ShadowWebView.LoadDataWithBaseURL loaded = null;
        for (int i = 0; i < 100 && !(loaded != null && loaded.data.contains(text)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            page = activity.getCurrentFragment();
            loaded = page instanceof KgoFragment && page.webView != null ? shadowOf(page.webView).getLastLoadDataWithBaseURL() : null;
        }
        assertTrue(String.valueOf(activity.getSupportFragmentManager().getFragments()), page instanceof KgoFragment);
        assertNotNull(loaded);
        assertTrue(loaded.data, loaded.data.contains(text));
        return loaded;
    }
}
