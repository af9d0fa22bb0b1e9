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

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import e.j.b.locator.ServiceLocator;

/**
 * The process start of a device, for the host and every test (robolectric.properties names this shadow): each test's
 * Application is a new process. As ActivityThread does, the manifest's content providers are created (highest
 * initOrder first) before the Application's onCreate, in a process whose libraries know nothing of an earlier test's:
 * no Firebase app yet, no file provider roots of another data folder, a process lifecycle that has seen no activity.
 */
@Implements(Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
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
        // the app's plug-in component is one per process: an earlier test's was built on that test's app (its activity tracker is registered there)
        ServiceLocator.instance = null;
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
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
