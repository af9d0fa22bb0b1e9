package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.di.EntryPointHolder;
import app.handler.script.GeolocationHandler;
import app.launch.ContentUtils;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;
import app.location4.GeoLocator;
import app.location4.SiteTheme;
import app.pagerefresh.CacheUtils;
import app.pagerefresh.HelloRequest;
import app.pagerefresh.HelloTask;
import app.pagerefresh.LocateSiteRequest;
import app.pagerefresh.LocateSiteTask;
import app.pagerefresh.NavigationRequest;
import app.util.DialogUtils;
import app.util.PermissionUtils;
import app.webview.WebViewHelper;
import e.j.b.locator.ServiceLocator;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;

/**
 * The process start of a device, for the host and every test (robolectric.properties names this shadow): each test's
 * Application is a new process. As ActivityThread does, the manifest's content providers are created (highest
 * initOrder first) before the Application's onCreate, in a process whose libraries know nothing of an earlier test's:
 * no Firebase app yet, no file provider roots of another data folder, a process lifecycle that has seen no activity.
 * Nor does the app's own code hold what an earlier test's app left in its static fields (site, server answers, device
 * id, flags of running requests, listeners, its dependencies and plug-in component, the HTTP client and the callbacks
 * of its interceptor, Material's current snackbar): that app's coroutines run on in GlobalScope and reach the next
 * test only through these, so the new app's own values are the ones set after this.
 */
@Implements(Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        for (Class<?> type : new Class<?>[]{AppConfig.class, AppConfig2.class, KurogoApplication.class, UrlNavigator.class,
                ContentUtils.class, HelloRequest.class, HelloTask.class, NavigationRequest.class, LocateSiteRequest.class,
                LocateSiteTask.class, CacheUtils.class, GeoLocator.class, GeolocationHandler.class, PermissionUtils.class,
                WebViewHelper.class, SiteTheme.class, DialogUtils.class, EntryPointHolder.class, ServiceLocator.class,
                Class.forName("com.google.android.material.snackbar.SnackbarManager")}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    clear(null, field);
                }
            }
        }
        for (Field field : CacheUtils.interceptor.getClass().getDeclaredFields()) {
            clear(CacheUtils.interceptor, field);
        }
        FirebaseApp.clearInstancesForTest();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        LifecycleOwner lifecycle = ProcessLifecycleOwner.get();
        field(lifecycle.getClass(), "mStartedCounter").set(lifecycle, 0);
        field(lifecycle.getClass(), "mResumedCounter").set(lifecycle, 0);
        field(lifecycle.getClass(), "mPauseSent").set(lifecycle, true);
        field(lifecycle.getClass(), "mStopSent").set(lifecycle, true);
        field(lifecycle.getClass(), "mRegistry").set(lifecycle, new LifecycleRegistry(lifecycle));
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
        for (ProviderInfo info : providers) {
            ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
            provider.attachInfo(app, info);
            ShadowContentResolver.registerProviderInternal(info.authority, provider);
        }
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    /** Empties a collection; a field that is not final gets its type's default, as before anything set it. */
    private static void clear(Object owner, Field field) throws ReflectiveOperationException {
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        } else if (!Modifier.isFinal(field.getModifiers())) {
            field.set(owner, Array.get(Array.newInstance(field.getType(), 1), 0));
        }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @ForType(Instrumentation.class)
    interface InstrumentationReflector {
        @Direct
        void callApplicationOnCreate(Application app);
    }
}
