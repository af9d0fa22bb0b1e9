/*
 * Runs the hello call on a background thread and, once it succeeds, loads stored site data and
 * starts the follow-up requests. doInBackground refuses to run while HelloRequest.isRunning is
 * set. Otherwise it fetches the reply through CacheUtils.getResponse and passes it to
 * HelloRequest.handleResponse. Every failure calls cancel(true), so onPostExecute runs only when a
 * reply came back and handleResponse accepted it. onPostExecute restores cached values, registers
 * the activity as a site and theme listener, and fires the site, menu and push-registration
 * requests. It then posts HelloLocationRunnable to the splash screen and restarts location
 * updates. activityRef and cachedParams are static, so each new task replaces them for all tasks.
 */
package app.pagerefresh;

import android.os.AsyncTask;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import app.browser.HelloLocationRunnable;
import app.browser.SplashFragment;
import app.error.ErrorDetails;
import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.location4.SiteTheme;
import app.navigation.model.NavigationMenu;
import app.util.PermissionUtils;

import kotlin.Unit;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

public class HelloTask extends AsyncTask<Void, Void, Void> {

    // static fields
    public final static String TAG = HelloTask.class.getSimpleName();
    /**
     * Static, so constructing another task points every task at the newest activity. It is held
     * weakly so the activity can still be collected.
     */
    public static WeakReference<androidx.appcompat.app.AppCompatActivity> activityRef;
    /**
     * Extra request parameters applied to the hello and to the uncached follow-up requests. Only
     * the constructor taking prevParams replaces them; the others keep the previous map.
     */
    public static Map<String, List<String>> cachedParams;
    /**
     * Set in doInBackground and checked in onPostExecute; null means no reply was obtained.
     */
    public Response response;
    public HelloRequest helloRequest = new HelloRequest();

    public HelloTask(androidx.appcompat.app.AppCompatActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public HelloTask(androidx.appcompat.app.AppCompatActivity activity, Map<String, List<String>> prevParams) {
        cachedParams = prevParams;
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Registers the fragment to receive onHelloError from HelloRequest and takes its hosting
     * activity. If the fragment is detached, the reference holds null and doInBackground cancels.
     */
    public HelloTask(SplashFragment splashFragment) {
        AppConfig2.siteEventListeners.add(splashFragment);
        activityRef = new WeakReference<>((androidx.appcompat.app.AppCompatActivity) splashFragment.getActivity());
    }


    @Override
    public Void doInBackground(Void[] objects) {

        final String _tag = TAG;
        final androidx.appcompat.app.AppCompatActivity activity = activityRef.get();

        // cancel(true) marks the task cancelled so onPostExecute will not run.
        if (activity == null || HelloRequest.isRunning) {
            Log.e(_tag, "hello cancelled");
            cancel(true);
            return null;
        }
        HelloRequest.isRunning = true;
        if (cachedParams != null) {
            // Parameters are added before the request key is read for the cache lookup below.
            helloRequest.params.putParams(cachedParams);
        }
        // handleResponse and currentFragment reach the activity through this reference.
        helloRequest.contextRef = new WeakReference<>(activity);

        response = CacheUtils.getResponse(
                activity,
                helloRequest.getRequestKey());
        // On a gateway timeout, the flag is released and the task is cancelled, but execution
        // continues into the checks below.
        if (OKGoInterceptor.isGatewayTimeout(response)) {
            HelloRequest.isRunning = false;
            cancel(true);
        }

        // The error screen is shown only when the application reports being online. helloFailed
        // records the missing reply either way.
        if (response == null) {

            Log.e(_tag, "hello cancelled");
            if (KurogoApplication.instance.isOnline()) {
                ErrorDetails.showError(activity);
            }
            HelloRequest.helloFailed = true;
            cancel(true);
        } else {

            HelloRequest.helloFailed = false;

            // A false result, such as an unreadable body or a location requirement, cancels the
            // task so onPostExecute does not run.
            if (!helloRequest.handleResponse(response)) {
                cancel(true);
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(Void s) {
        super.onPostExecute(s);

        if (response != null) {
            KurogoApplication.helloReceived = true;

            // Load whatever is cached before requesting the rest.
            String _tag = AppConfig2.TAG;
            // With caching on, each stored value is restored only while it is still null in
            // memory, so data already loaded is kept. With caching off, only site config, settings
            // and navigation groups are loaded.
            if (AppConfig.isCacheEnabled()) {
                // The deploy hash falls back to the LastKnownDeployHash preference and stays null
                // if that preference is absent.
                if (AppConfig2.deployHash == null) {
                    if (AppConfig.isCacheEnabled() && AppConfig2.deployHash == null) {
                        String hash = AppConfig2.getString(
                                "LastKnownDeployHash", null);
                        if (hash != null) {
                            AppConfig2.deployHash = hash;
                        }
                    }

                    String deployHash = AppConfig2.deployHash;
                }

                if (AppConfig2.versionHash == null) {
                    AppConfig2.loadVersionHash();
                    String versionHash = AppConfig2.versionHash;
                }

                // Site config, settings and navigation groups are loaded together with the home
                // URL, and only when the home URL is still null.
                if (AppConfig2.homeUrl == null) {
                    AppConfig2.loadHomeUrl();
                    AppConfig2.loadSiteConfig();
                    AppConfig2.loadSiteSettings();
                    AppConfig2.loadNavigationGroups();
                    String homeURLCache = AppConfig2.homeUrl;
                }

                if (AppConfig2.navigationMenu == null) {
                    AppConfig2.loadNavigationMenu();
                    if (AppConfig2.navigationMenuJson != null) {
                        NavigationMenu navigationMenu = AppConfig2.navigationMenu;
                    }
                }

                if (AppConfig2.userMenu == null) {
                    AppConfig2.loadUserMenu();
                    if (AppConfig2.userMenuJson != null) {
                        NavigationMenu userMenu = AppConfig2.userMenu;
                    }
                }

                if (AppConfig2.messagingUrl == null) {
                    AppConfig2.loadMessagingUrl();
                    String msgURL = AppConfig2.messagingUrl;
                }

                if (AppConfig2.messagingModuleId == null) {
                    AppConfig2.loadMessagingModuleId();
                    String msgModuleURL = AppConfig2.messagingModuleId;
                }
            } else {
                if (AppConfig2.siteConfig == null) {
                    AppConfig2.loadSiteConfig();
                }
                if (AppConfig2.siteSettings == null) {
                    AppConfig2.loadSiteSettings();
                }
                if (AppConfig2.navigationGroups == null) {
                    AppConfig2.loadNavigationGroups();
                }
            }

            final androidx.appcompat.app.AppCompatActivity activity = activityRef.get();
            // The activity is registered only for the listener interfaces it implements; a
            // collected activity is null and registers nothing.
            if (activity instanceof AppConfig2.SiteUpdateListener) {
                AppConfig2.addSiteUpdateListener(
                        (AppConfig2.SiteUpdateListener) activity);
            }

            if (activity instanceof SiteTheme.ThemeListener) {
                SiteTheme.addListener((SiteTheme.ThemeListener) activity);
            }

            // start api execution tasks
            if (!AppConfig.isCacheEnabled()) {

                BaseRequest siteSelector = new SiteConfigRequest();
                BaseRequest siteList = new SitesRequest();
                BaseRequest menu = new NavigationRequest();
                PushRegistration pushRegisterer = new PushRegistration(
                        KurogoApplication.instance, "register");

                if (cachedParams != null) {
                    siteList.params.putParams(cachedParams);
                    siteSelector.params.putParams(cachedParams);
                    menu.params.putParams(cachedParams);
                }

                siteList.execute();
                siteSelector.execute();
                menu.execute();
                pushRegisterer.execute();

                HelloRequest.isRunning = false;
            } else {
                // With caching, the load calls serve as checks. A null from any of the three site
                // pieces triggers one SiteConfigRequest, and a missing navigation or user menu
                // triggers its own MenuRequest. Push registration runs in either case.
                if (AppConfig2.loadSiteConfig() == null || AppConfig2.loadSiteSettings() == null ||
                        AppConfig2.loadNavigationGroups() == null) {
                    new SiteConfigRequest().execute();
                }
                if (AppConfig2.loadNavigationMenu() == null) {
                    BaseRequest menuRequest = new MenuRequest("navigation");
                    menuRequest.execute();
                }
                if (AppConfig2.loadUserMenu() == null) {
                    BaseRequest userRequest = new MenuRequest("user");
                    userRequest.execute();
                }
                new PushRegistration(KurogoApplication.instance, "register").execute();
            }

            Fragment fragment;
            fragment = helloRequest.currentFragment();
            // HelloLocationRunnable is posted only when the splash screen is showing and its
            // activity is not finishing.
            if (fragment != null && SplashFragment.TAG.equals(fragment.getTag())) {

                SplashFragment currentFragment = (SplashFragment) fragment;
                ModuleActivity moduleActivity = (ModuleActivity)
                        currentFragment.getActivity();

                if (moduleActivity != null && !moduleActivity.isFinishing()) {
                    moduleActivity.runOnUiThread(
                            new HelloLocationRunnable(currentFragment, moduleActivity));
                }
            }
            // Continuous location restarts only when the last hello enabled it, location is not
            // missing, and fine location permission is granted.
            if (AppConfig.getAppPreferences() != null &&
                    AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false)) {
                if (!GeoLocator.getInstance().isLocationMissing()) {
                    if (PermissionUtils.hasPermission(
                            KurogoApplication.instance,
                            "android.permission.ACCESS_FINE_LOCATION")) {
                        GeoLocator.getInstance().startContinuousUpdates();
                    }
                }
            }
            // Tells the application's state observers that hello has completed.
            KurogoApplication.instance.stateListeners.setValue(Unit.INSTANCE);
        }
    }

}
