/*
 * Base activity that connects shared app services to the Android lifecycle. onCreate registers a
 * listener on the application's network monitor and onDestroy removes it; on connect or disconnect
 * the listener posts a retry or disconnected task to the current module activity's UI thread.
 * onStart passes the resolved current page URL to pending URL plugins, onResume may start a
 * version check with a refresh, and activity and permission results are forwarded to the app's
 * event listeners and PermissionUtils. Static helpers show or hide the offline indicator, a toast
 * and a not-connected dialog, mostly through the application's current activity.
 */
package app.activityresult;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.Observable;

import com.welbemex.imodo.R;

import app.util.CancelClickListener;
import app.util.PermissionUtils;
import app.util.SettingsClickListener;

import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.network.NetworkMonitor;
import welbemex.kurogo.views.BottomBarLoader;
import app.pagerefresh.HelloRequest;
import app.location4.GeoLocator;
import j.a.app.PluginRegistry;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.di.EntryPointDependencies;
import app.di.EntryPointHolder;
import app.core.url.PluginHandle;
import app.service.UrlPlugin;

public class KurogoBaseActivity extends AppCompatActivity {
    public static final String TAG = KurogoBaseActivity.class.getSimpleName();
    /**
     * Built when the activity object is constructed, from the application singleton, so
     * KurogoApplication.instance must already be set before any subclass is instantiated; onResume
     * takes the version check helper from it.
     */
    public final EntryPointDependencies versionCheckProvider = EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance);
    /**
     * Registered in onCreate and removed in onDestroy; each reaction is posted with runOnUiThread
     * so the UI work runs on the main thread.
     */
    public Observable.OnPropertyChangedCallback networkListener = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable observable, int i) {
            // Only property id 5 is acted on; every other property change id is ignored.
            if (i == 5) {
                if (((NetworkMonitor) observable).isNetworkConnected()) {
                    // The work goes to the current non-finishing ModuleActivity, which need not be
                    // this activity; if there is none, the change is dropped.
                    ModuleActivity activity = KurogoBaseActivity.currentModuleActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new NetworkRetryTask(activity));
                    }
                } else {
                    Activity activity2 = KurogoBaseActivity.currentModuleActivity();
                    if (activity2 != null) {
                        activity2.runOnUiThread(NetworkDisconnectedTask.instance);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -16777216 is 0xFF000000, opaque black as an ARGB colour.
        getWindow().setStatusBarColor(-16777216);
        KurogoApplication.instance.networkMonitor.addOnPropertyChangedCallback(this.networkListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each result is wrapped in a payload and dispatched to the application's event listeners,
        // so components other than this activity can receive it.
        KurogoApplication.instance.eventListeners.dispatch(new ActivityResultEventPayload(requestCode, resultCode, data));
    }

    @Override
    public void onStart() {
        try {
            super.onStart();
            // Skipped entirely when no plugin handles are pending, so the RenviTroCreator
            // initialisation check below only fires when plugins are waiting.
            if (PluginRegistry.pendingHandlers.size() > 0) {
                String currentNav = null;
                // currentNav stays null unless this is a ModuleActivity whose current fragment is
                // a KgoFragment with a URL; in that case plugins get the absolute URL resolved
                // against the app and base URLs.
                if (this instanceof ModuleActivity) {
                    BaseWebFragment currentFragment = ((ModuleActivity) this).getCurrentFragment();
                    if (currentFragment instanceof KgoFragment) {
                        KgoFragment kgoFragment = (KgoFragment) currentFragment;
                        if (kgoFragment.currentUrl != null) {
                            String fragmentUrl = kgoFragment.currentUrl;
                            // Fails if RenviTroCreator is uninitialised. sneakyThrow lets the
                            // checked exception leave onStart().
                            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                throw new Exception("RenviTroCreator.init() must be called before calling create()");
                            }
                            RenviTroImpl renviTro;
                            if (fragmentUrl == null) {
                                renviTro = null;
                            } else {
                                renviTro = new RenviTroImpl(fragmentUrl, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                            }
                            if (renviTro != null) {
                                currentNav = renviTro.getAbsoluteUrl();
                            }
                        }
                    }
                }
                // Entries without a plugin are skipped; each plugin present is cast to UrlPlugin,
                // so any other Service type here throws ClassCastException out of onStart.
                for (PluginHandle entry : PluginRegistry.pendingHandlers) {
                    Service plugin = entry.plugin;
                    if (plugin != null) {
                        ((UrlPlugin) plugin).onActivityStart(this, currentNav);
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the application-wide monitor stops holding
        // this activity through the listener.
        KurogoApplication.instance.networkMonitor.removeOnPropertyChangedCallback(this.networkListener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils receives only the request code and the grant results; the permission
        // names are not passed on.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when preferences exist, the app requires geolocation, a location is present,
        // fine location permission is granted and no HelloRequest is running; the version check is
        // then started with LaunchRefreshTask as the task to run.
        if (AppConfig.getAppPreferences() != null && AppConfig.getAppPreferences().getBoolean("AppRequiresGeolocation", false) && !GeoLocator.getInstance().isLocationMissing() && PermissionUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") && !HelloRequest.isRunning) {
            welbemex.kurogo.R.style.checkVersionAndRun(this.versionCheckProvider.getVersionCheckHelper(), this, LaunchRefreshTask.instance);
        }
    }

    /**
     * Switches the shared bottom bar loader to offline mode and makes it visible on the current
     * module activity's UI thread; does nothing when there is no such activity or no loader.
     */
    public static void showNetworkAlert() {
        Activity activity = currentModuleActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomBarLoader loader = KurogoApplication.instance.bottomBarLoader;
                    // Visibility 0 is View.VISIBLE, so a loader that is already showing keeps its
                    // current mode.
                    if (loader != null && loader.getVisibility() != 0) {
                        loader.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
                        loader.setVisibility(0);
                    }
                }
            });
        }
    }

    /**
     * Reverse of showNetworkAlert: a visible loader is put back into loading mode and hidden with
     * View.GONE (8), and a hidden one is left alone.
     */
    public static void hideNetworkAlert() {
        Activity activity = currentModuleActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BottomBarLoader loader = KurogoApplication.instance.bottomBarLoader;
                    if (loader != null && loader.getVisibility() == 0) {
                        loader.setIndicatorMode(BottomBarLoader.IndicatorMode.Loading);
                        loader.setVisibility(8);
                    }
                }
            });
        }
    }

    /**
     * Shows a short toast (duration 0) of the given string resource; unlike the other helpers it
     * uses currentActivity without a null or finishing check, so a null current activity throws
     * NullPointerException.
     */
    public static void showToastErrorFromCallback(int messageId) {
        String str = KurogoApplication.TAG;
        KurogoApplication.instance.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(KurogoApplication.instance, messageId, 0).show();
            }
        });
    }

    /**
     * Shows a non-cancelable not-connected dialog with Settings and Cancel buttons and stores it
     * in the application's appSettings, so a later call returns early while it is still showing; a
     * null activity also returns without a dialog.
     */
    public static void networkErrorAtLaunch(ModuleActivity activity) {
        Dialog dialog = KurogoApplication.instance.appSettings;
        if (dialog != null && dialog.isShowing() || activity == null) {
            return;
        }
        KurogoApplication application = KurogoApplication.instance;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_not_connected);
        builder.setCancelable(false);
        builder.setMessage(R.string.error_not_connected_detail);
        builder.setPositiveButton(R.string.common_settings, new SettingsClickListener(activity));
        builder.setNegativeButton(android.R.string.cancel, new CancelClickListener(activity));
        AlertDialog alertDialog = builder.create();
        application.appSettings = alertDialog;
        KurogoApplication.instance.appSettings.show();
    }

    /**
     * Returns the application's current activity only when it is a ModuleActivity that is not
     * finishing, and null otherwise; the network helpers use this to skip work when there is no
     * usable screen.
     */
    public static ModuleActivity currentModuleActivity() {
        Activity activity = KurogoApplication.instance.currentActivity;
        if (activity != null && !activity.isFinishing() && activity instanceof ModuleActivity) {
            return (ModuleActivity) activity;
        }
        return null;
    }

    // Rethrows a checked exception from onStart() without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
