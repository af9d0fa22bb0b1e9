/*
 * Splash fragment that takes the app from launch to its first site: it starts a Hello request
 * (HelloTask), optionally after a location fix, and then opens the home screen from the intent or
 * the cache. onViewCreated emits the site URL, calls checkVersion and then initSplash, which
 * either waits for a location or starts HelloTask directly, or loads the cached home when offline.
 * Location permission flows go through permissionCallback, LocationCheckRunnable and the rationale
 * dialogs, and several of them end in startSiteLoad, which runs HelloTask without a location.
 * onHelloError turns Hello failures into a permission request, an error activity or a retry
 * dialog, whose retry works only after onPause has set retryPending.
 */
package app.browser;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welbemex.imodo.R;


import app.pagerefresh.CacheUtils;
import app.pagerefresh.HelloRequest;
import app.pagerefresh.HelloTask;
import app.pagerefresh.SiteRequest;
import app.pagerefresh.SiteUrlStore;

import app.util.DialogUtils;
import app.util.PermissionListener;
import app.util.PermissionUtils;

import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.site.SiteConfig;

import app.di.EntryPointDependencies;
import app.di.EntryPointHolder;

import app.launch.ContentUtils;
import app.launch.UrlNavigator;

import app.renvitro.RenviTroCreator;
import app.renvitro.MutableRenviTro;

import app.error.ConnectionError;
import app.error.ErrorDetails;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.location.LocationListener;

import java.util.List;


import welbemex.kurogo.activity.ErrorActivity;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.content.VersionCheckActivityHelper;
import welbemex.kurogo.interop.SiteLocationListenerUtils;

public class SplashFragment extends Fragment implements AppConfig2.SiteEventListener, LocationListener {
    public static String TAG = SplashFragment.class.getSimpleName();
    /**
     * Set by onPause and cleared when retryLoad starts a new HelloTask; while it is false, a retry
     * click only dismisses the dialog.
     */
    public boolean retryPending = false;
    public final EntryPointDependencies siteComponent;

    /**
     * The dependencies are fetched as the fragment is constructed, so KurogoApplication.instance
     * has to exist before any SplashFragment is created.
     */
    public SplashFragment() {
        siteComponent = EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance);
    }

    /**
     * Starts a Hello request with location parameters built from no location; a null or finishing
     * activity makes it a no-op. Being static, it is called from dialog listeners that hold only
     * an activity.
     */
    public static void startSiteLoad(ModuleActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            HelloTask helloTask = new HelloTask(activity, GeoLocator.buildLocationParams(null));
            helloTask.execute();
        }
    }

    /**
     * Starts the splash flow once the view exists. Online, it either asks
     * SiteLocationListenerUtils for a location through a LocationUpdateHandler or, with no Hello
     * request already running, starts HelloTask at once. Offline, it loads the cached home screen
     * when the site id is non-empty and cached, and otherwise only shows the busy animation.
     */
    public final void initSplash() {
        if (getContext() != null && KurogoApplication.isNetworkConnected(getContext())) {
            boolean isLocationCheckNeeded;
            Context context = getContext();
            if (context == null) {
                isLocationCheckNeeded = false;
            } else {
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Bundle arguments = getArguments();
                // A location check happens only when the shouldCheckLocationBeforeHello argument
                // is true or absent, fine location is granted and a LocationManager exists; for
                // example, arguments with the flag false go straight to starting HelloTask.
                if ((arguments == null || arguments.getBoolean("shouldCheckLocationBeforeHello", true))
                        && PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        && locationManager != null) {
                    // From Android P the manager reports directly whether location is on; before
                    // that, location counts as on when the GPS or network provider is among the
                    // enabled providers.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        isLocationCheckNeeded = locationManager.isLocationEnabled();
                    } else {
                        List<String> providers = locationManager.getProviders(true);
                        isLocationCheckNeeded = providers.contains(LocationManager.GPS_PROVIDER)
                                || providers.contains(LocationManager.NETWORK_PROVIDER);
                    }
                } else {
                    isLocationCheckNeeded = false;
                }
            }
            if (isLocationCheckNeeded) {
                // wait up to 10 seconds for a location fix
                SiteLocationListenerUtils.INSTANCE.requestLocation(new LocationUpdateHandler(this), getContext(), 10000L);
            } else if (!HelloRequest.isRunning) {
                new HelloTask(this).execute();
            }
        } else if (!TextUtils.isEmpty(AppConfig2.siteId) && CacheUtils.isCached(AppConfig2.siteId)) {
            ContentUtils.loadHomeFromCache((ModuleActivity) getActivity());
            Log.w(TAG, "load home screen from cache");
        }
        // The busy animation starts whichever branch ran, including offline with nothing cached;
        // the cast needs splashBusyBox's background to be an AnimationDrawable.
        if (getActivity() != null) {
            ((ModuleActivity) getActivity()).getToolbar().setTag(R.id.loginLoader, null);
            AnimationDrawable busyAnimation = (AnimationDrawable) getActivity().findViewById(R.id.splashBusyBox).getBackground();
            busyAnimation.start();
        }
    }

    /**
     * Receives the outcome of the fine location requests made by this fragment,
     * HelloLocationRunnable and LocationCheckRunnable.
     */
    public PermissionListener.PermissionCallback permissionCallback = new PermissionListener.PermissionCallback() {
        @Override
        public void onDenied() {
            // refusal callback
            Log.w(TAG, "user refused location permission");
            ModuleActivity activity = (ModuleActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                // When a rationale should be shown, the denial isn't stored yet: the dialog either
                // asks again or records the refusal and loads the site without location.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    DialogUtils.showRationaleDialog(activity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            PermissionUtils.requestPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);
                            dialog.dismiss();
                            startSiteLoad(activity);
                        }
                    });
                } else {
                    // With no rationale to show, the refusal is stored and the site load starts;
                    // openHomeScreen is also called, and it acts only if the splash background has
                    // no tag and a site id is set.
                    AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);
                    startSiteLoad(activity);
                    openHomeScreen(activity);
                }
            }
        }

        @Override
        public void onGranted() {
            // A grant clears any earlier refusal; onLocationResolved(null) then requests a fix, or
            // starts a plain site load if location services are off.
            AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", false);
            SplashFragment.this.onLocationResolved(null);
        }
    };

    /**
     * Opens the first screen at most once per splash view: the splashBackground tag serves as a
     * guard and is set to true on the first call, so later calls do nothing. It also needs a
     * non-empty AppConfig2.siteId.
     */
    public void openHomeScreen(ModuleActivity hostActivity) {
        if (hostActivity.findViewById(R.id.splashBackground) != null
                && hostActivity.findViewById(R.id.splashBackground).getTag() == null
                && !TextUtils.isEmpty(AppConfig2.siteId)) {
            hostActivity.findViewById(R.id.splashBackground).setTag(true);
            ContentUtils.homeLoaded = true;

            // An intent that yields a MutableRenviTro is navigated to, with the last argument true
            // when the "external" action isn't allowed; otherwise the cached home screen loads.
            MutableRenviTro renviTro = RenviTroCreator.fromIntent(hostActivity.getIntent());
            if (renviTro != null) {
                UrlNavigator.navigateTo(hostActivity, renviTro, !renviTro.isActionAllowed("external"));
            } else {
                ContentUtils.loadHomeFromCache(hostActivity);
            }
        }
    }

    /**
     * The dialog is dismissed in every case; a new HelloTask starts only when the fragment is
     * attached, visible and retryPending is set, and retryPending is then cleared, so each pause
     * allows one retry.
     */
    public void retryLoad(DialogInterface dialog) {
        dialog.dismiss();
        if (getActivity() != null) {
            if (isVisible() && retryPending) {
                HelloTask helloTask = new HelloTask(this);
                helloTask.execute();
                retryPending = false;
                Log.e(TAG, "retry");
            }
        }
    }

    /**
     * With location on and permission held, GeoLocator is asked for a location with this fragment
     * as the listener; otherwise LocationCheckRunnable runs on the UI thread to ask for whatever
     * is missing.
     */
    public void checkLocationPermission() {
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (PermissionUtils.isLocationEnabled(activity) && PermissionUtils.hasPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            GeoLocator.getInstance().requestLocation(activity, this);
        } else {
            getActivity().runOnUiThread(new LocationCheckRunnable(this, activity));
        }
    }

    /**
     * Continues once a location is known or still pending. Location services off: the site loads
     * without location. A location: the current site is reset and HelloTask runs with parameters
     * built from it on the application's current activity. No location: GeoLocator gets another
     * request, and continuous updates start when AppRequiresGeolocation is set and GeoLocator
     * doesn't report the location as missing.
     */
    public void onLocationResolved(Location location) {
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (!PermissionUtils.isLocationEnabled(activity)) {
            startSiteLoad(activity);
            return;
        }
        if (location != null) {  // got a location
            AppConfig2.resetSite();
            HelloTask helloTask = new HelloTask(KurogoApplication.instance.currentActivity, GeoLocator.buildLocationParams(location));
            helloTask.execute();
        } else {  // no location yet
            GeoLocator.getInstance().requestLocation(getActivity(), SplashFragment.this);
            if (AppConfig.getAppPreferences() != null && AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false)
                    && !GeoLocator.getInstance().isLocationMissing()) {
                GeoLocator.getInstance().startContinuousUpdates();
            }
        }
    }

    /**
     * Each location reported to this listener goes through onLocationResolved, so a fix leads to a
     * HelloTask.
     */
    @Override
    public void onLocationChanged(Location location) {
        onLocationResolved(location);
    }

    /** Shows the error of a server that can't be reached: the error screen, with its link that resets the server. */
    public void showConnectionError() {
        Context app = KurogoApplication.instance;   // this splash may be gone already (onHelloError then drops the error)
        onHelloError(new ConnectionError(app.getString(R.string.error_connection_not_established), app.getString(R.string.error_server_unreachable_detail)));
    }

    /**
     * Chooses a response by error code: 9 leads to the location permission check, 113 is only
     * logged, 114 with a ConnectionError opens ErrorActivity, and every other case shows a retry
     * dialog. Nothing happens when the fragment has no activity or the activity is finishing.
     */
    @Override
    public void onHelloError(ErrorDetails error) {
        final ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            switch (error.code) {
                case 9:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The home screen opens without asking when there is no context or the
                            // global preferences hold the fine location key, and the platform
                            // gives no rationale to show. Otherwise a missing permission is
                            // requested, and with the permission held the home screen opens.
                            if (getContext() == null
                                    || AppConfig.getGlobalPreferences().contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    Log.w(TAG, "location denied");
                                    openHomeScreen(activity);
                                    return;
                                }
                            }
                            if (!PermissionUtils.hasPermission(
                                    activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                                Log.e(TAG, "site change callback, request location permission");
                                PermissionUtils.requestPermission(((AppCompatActivity) getActivity()),
                                        Manifest.permission.ACCESS_FINE_LOCATION, permissionCallback);
                                return;
                            }
                            Log.w(TAG, "location denied");
                            openHomeScreen(activity);
                        }
                    });
                    break;
                case 113:
                    Log.w(TAG, "not connected error");
                    break;
                case 114:
                    if (error instanceof ConnectionError) {
                        Log.w(TAG, "template for error");
                        final Intent intent = new Intent(activity, ErrorActivity.class);
                        intent.putExtra("LayoutResource", R.layout.activity_error);
                        if (error.title != null) {
                            intent.putExtra("error_title", error.title);
                        }
                        // The error page is a minimal HTML document whose title and body hold the
                        // error's title and description, each left empty when null; e.g. title
                        // "Offline" with no description gives
                        // <html><head><title>Offline</title></head><body></body></html>.
                        StringBuilder errorHtmlBuilder = new StringBuilder("<html><head><title>");
                        if (error.title != null) {
                            errorHtmlBuilder.append(error.title);
                        }
                        errorHtmlBuilder.append("</title></head><body>");
                        if (error.getDescription() != null) {
                            errorHtmlBuilder.append(error.getDescription());
                        }
                        errorHtmlBuilder.append("</body></html>");
                        intent.putExtra("error_html", errorHtmlBuilder.toString());
                        // Together the flags leave the error page as the only activity in the
                        // task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                        break;
                    }
                // A 114 error that isn't a ConnectionError reaches here by falling through, since
                // the break sits inside the instanceof branch.
                default:  // for generic failure
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No dialog is shown while a Hello request is running; an empty title
                            // or description falls back to the connection-not-established strings.
                            if (!HelloRequest.isRunning) {
                                SplashFragment splashFragment = SplashFragment.this;
                                final ErrorDetails realError = error;
                                String sTitle = TextUtils.isEmpty(realError.title) ?
                                        getString(R.string.error_connection_not_established) : realError.title;
                                String sMessage = TextUtils.isEmpty(realError.getDescription()) ?
                                        getString(R.string.error_connection_not_established_detail) : realError.getDescription();
                                AlertDialog dialog;
                                dialog = DialogUtils.createErrorDialog((ModuleActivity) getActivity(), sTitle, sMessage);
                                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_retry),
                                        new RetryClickListener(splashFragment));
                                // Retry passes the dialog to retryLoad; cancel first clears
                                // AppConfig2's cache, then does the same.
                                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new ErrorDismissListener(splashFragment, dialog));
                                dialog.show();
                            }
                        }
                    });
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.splash, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops this fragment from AppConfig2.siteEventListeners when its view goes away.
        AppConfig2.siteEventListeners.remove(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Arms retryLoad: after any pause, the next retry click may start a new HelloTask.
        retryPending = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ModuleActivity activity = (ModuleActivity) requireActivity();
        SiteUrlStore httpClient = siteComponent.getHttpClient();
        if (AppConfig2.siteUrl == null) {
            // The first start: the app's site is the one under its root server (KurogoURL).
            new SiteConfig(AppConfig.getRootServer());
        }
        // The request carries AppConfig2.siteUrl in both arguments and is offered to the URL flow
        // with tryEmit, which doesn't suspend.
        SiteRequest newRequest = new SiteRequest(AppConfig2.siteUrl, AppConfig2.siteUrl);
        httpClient.getUrlFlow().tryEmit(newRequest);
        VersionCheckActivityHelper versionCheckActivityHelper = siteComponent.getVersionCheckHelper();
        // checkVersion is called with the VersionCheckActivityHelper and a ConnectionResetHandler
        // for this fragment, before initSplash.
        welbemex.kurogo.R.style.checkVersion(versionCheckActivityHelper, activity, new ConnectionResetHandler(this, versionCheckActivityHelper, activity));
        initSplash();
    }

}
