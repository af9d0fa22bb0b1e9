package welbemex.kurogo.application;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.webkit.WebSettings;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.activityresult.ActivityResultEventPayload;
import app.applock.AppLockRepository;
import app.applock.AppLockRepositoryImpl;
import app.login.LoginResultDataPersistor;
import kotlinx.coroutines.GlobalScope;
import app.location4.AppConfig2;
import app.observable.MutableObservable;
import app.observable.ObserverList;
import app.observable.StickyValue;
import app.location4.AppRegistrar;
import app.renvitro.RenviTroCreator;
import app.event.PushNotificationActionsHandler;
import kotlin.Unit;
import welbemex.kurogo.activity.ActivityLifecycleMonitor;
import welbemex.kurogo.applock.AppLockTimer;
import welbemex.kurogo.applock.AppLockUi;
import e.j.b.locator.ServiceLocator;
import app.di.EntryPointHolder;
import welbemex.kurogo.communicate.CommunicateSessionRepository;
import welbemex.kurogo.network.NetworkMonitor;
import welbemex.kurogo.views.BottomBarLoader;

/**
 * The application: holds the app-wide objects and reads its settings from the manifest's
 * application meta-data (KurogoURL and the plug-in keys).
 */
public class KurogoApplication extends Application implements Application.ActivityLifecycleCallbacks {
    public static final String TAG = "Kurogo";

    public static KurogoApplication instance;
    /** Set when the site's hello has been answered; cleared when the app switches to another site. */
    public static boolean helloReceived;
    /** Background jobs that are running (beacon plug-in). */
    public static int pendingCount;
    public static final List<ActivityCallback> callbacks = new ArrayList<>();

    /** Lifecycle callbacks forwarded by the application to the objects that register here. */
    public interface ActivityCallback extends Application.ActivityLifecycleCallbacks {
    }

    /** Activity results of the app's activities, handed to whoever observes them. */
    public static class EventListeners extends ObserverList<ActivityResultEventPayload> {
        public void dispatch(ActivityResultEventPayload payload) {
            setValue(payload);
        }
    }

    public AppCompatActivity currentActivity;
    public Dialog appSettings;
    public BottomBarLoader bottomBarLoader;
    public NetworkMonitor networkMonitor;
    public ActivityLifecycleMonitor activityLifecycleMonitor;
    public FirebaseApp firebaseApp;
    public AppLockRepository appLockRepository;
    public CommunicateSessionRepository communicateSessionRepository;
    public final MutableObservable<Unit> stateListeners = new ObserverList<>();
    public final EventListeners eventListeners = new EventListeners();
    /** The latest "actions" payload of the push messages; plug-ins observe it as their settings. */
    public final StickyValue<Map<String, String>> pushNotificationActionsEvent = new StickyValue<>();
    public final PushNotificationActionsHandler preferenceBridge =
            new PushNotificationActionsHandler(pushNotificationActionsEvent::setValue);

    private Bundle metaData;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        activityLifecycleMonitor = new ActivityLifecycleMonitor();
        registerActivityLifecycleCallbacks(activityLifecycleMonitor);
        registerActivityLifecycleCallbacks(this);
        networkMonitor = new NetworkMonitor(this);
        firebaseApp = FirebaseApp.initializeApp(this);
        // Until a hello gives the site's root, the base URL is the site the app keeps (AppConfig.getRootServer).
        RenviTroCreator.init(AppConfig::getLastAppUrl,
                () -> AppConfig2.baseUrl != null ? AppConfig2.baseUrl : AppConfig.getRootServer());
        appLockRepository = new AppLockRepositoryImpl(AppConfig::getGlobalPreferences);
        new AppLockTimer(appLockRepository, activityLifecycleMonitor);
        new AppLockUi(this, GlobalScope.INSTANCE, appLockRepository, activityLifecycleMonitor);
        LoginResultDataPersistor.INSTANCE.setGetGlobalPreferences(AppConfig::getGlobalPreferences);
        LoginResultDataPersistor.INSTANCE.setCoroutineScope(GlobalScope.INSTANCE);
        LoginResultDataPersistor.INSTANCE.setGetAppLockRepository(() -> appLockRepository);
        LoginResultDataPersistor.INSTANCE.setInitialized(true);
        communicateSessionRepository = new CommunicateSessionRepository(AppConfig.getGlobalPreferences(),
                () -> System.currentTimeMillis() / 1000,
                () -> {
                    AppRegistrar.INSTANCE.run();
                    return Unit.INSTANCE;
                });
        // The shared HTTP client's interceptor gets its callbacks here, before any request (plug-ins run without an activity).
        EntryPointHolder.INSTANCE.getDependencies(this);
        startPluginServices();
        ServiceLocator.INSTANCE.getComponent(this).init(this);

    }

    /** Starts the plug-in services of the manifest (meta-data com.welbemex.PluginName), e.g. the indoor map's campaign monitoring. */
    private void startPluginServices() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
            if (info.services == null) return;
            for (ServiceInfo service : info.services) {
                if (service.metaData != null && service.metaData.getString("com.welbemex.PluginName") != null) {
                    startService(new Intent().setClassName(this, service.name));
                }
            }
        } catch (PackageManager.NameNotFoundException | IllegalStateException e) {
            // A process started in the background (push message, boot) may not start services (API 26+).
        }
    }

    /** Application meta-data of the manifest, trimmed; null when the key is absent. */
    public String getTrimmedMetaData(String key) {
        if (metaData == null) {
            try {
                ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                metaData = info.metaData != null ? info.metaData : new Bundle();
            } catch (PackageManager.NameNotFoundException e) {
                metaData = new Bundle();
            }
        }
        Object value = metaData.get(key);
        return value == null ? null : value.toString().trim();
    }

    /** Told each time a hello request of the server completed. */
    public MutableObservable<Unit> getHelloRequestCompleteEvent() {
        return stateListeners;
    }

    public static KurogoApplication getApplication() {
        return instance;
    }

    /** The Kurogo server the app starts on: the KurogoURL preference, else the meta-data KurogoURL (as SiteUrlStore reads them). */
    public static String getKurogoUrl() {
        String url = instance.getSharedPreferences((String) null, MODE_PRIVATE).getString("KurogoURL", null);
        return url != null ? url.trim() : instance.getTrimmedMetaData("KurogoURL");
    }

    public static String getStartUrl() {
        return AppConfig2.startUrl != null ? AppConfig2.startUrl : AppConfig.getLastAppUrl();
    }

    /** The sender id of the Firebase project that sends the push messages. */
    public static String getGcmSenderId() {
        FirebaseApp app = instance.firebaseApp;
        String sender = app != null ? app.getOptions().getGcmSenderId() : null;
        return sender != null ? sender : "";
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        return networkMonitor.isNetworkConnected();
    }

    /** The WebView's default user agent, which AppConfig extends with the app's own. */
    public String getUserAgent() {
        return WebSettings.getDefaultUserAgent(this);
    }

    private void trackActivity() {
        currentActivity = activityLifecycleMonitor.getCurrentActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        trackActivity();
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        trackActivity();
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        trackActivity();
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        trackActivity();
        for (ActivityCallback callback : new ArrayList<>(callbacks)) callback.onActivityDestroyed(activity);
    }
}
