package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import app.di.EntryPointHolder;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.pagerefresh.CacheUtils;
import app.pagerefresh.BaseRequest;
import app.pagerefresh.HelloRequest;
import app.pagerefresh.NavigationRequest;
import app.util.PermissionUtils;
import e.j.b.locator.ServiceLocator;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.SupervisorKt;
import okhttp3.OkHttpClient;
import welbemex.kurogo.application.AppConfig;

/**
 * The process start of a device, for the host and every test (robolectric.properties names this shadow and the nested
 * ones): each test's Application is a new process. As ActivityThread does, the manifest's content providers are created
 * (highest initOrder first) before the Application's onCreate, in a process whose libraries know nothing of an earlier
 * test's: no Firebase app yet, no file provider roots of another data folder, no local broadcast receivers of its
 * screens nor snackbar of them waiting to show, a process lifecycle that has seen no activity. The earlier test's process
 * has ended with its test (ProcessEnd): none of its work runs on in this one.
 */
@Implements(Instrumentation.class)
public class ProcessStart extends ShadowInstrumentation {

    @Implementation
    protected void callApplicationOnCreate(Application app) throws Exception {
        FirebaseApp.clearInstancesForTest();
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        field(LocalBroadcastManager.class, "mInstance").set(null, null);
        field(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager").set(null, null);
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
        // nor what an earlier test's app kept in memory: its dependencies and plug-in component (built on that app, its
        // settings read, its activity tracker registered there), the server, site, device id and site list its hellos found
        ServiceLocator.instance = null;
        field(EntryPointHolder.class, "dependencies").set(null, null);
        AppConfig2.resetServer();
        AppConfig2.device = null;
        AppConfig2.deviceId = null;
        AppConfig.rootServer = null;
        AppConfig.siteIdsJson = null;
        HelloRequest.isRunning = false;
        HelloRequest.helloFailed = false;
        NavigationRequest.isRunning = false;   // nor its requests in flight
        BaseRequest.pendingUrls.clear();
        AppConfig2.siteUpdateListeners.clear();   // nor its screens, listening
        AppConfig2.siteEventListeners.clear();
        AppConfig2.configListeners.clear();
        SiteTheme.listeners.clear();
        PermissionUtils.requests.clear();   // nor its permission requests, waiting for an answer
        CacheUtils.okHttpClient = null;   // nor its HTTP client and cache
        CacheUtils.cache = null;
        reflector(InstrumentationReflector.class, realObject).callApplicationOnCreate(app);
    }

    /** The work of the test's process: what the app launches in GlobalScope, its AsyncTasks and the thread they run on. */
    private static CompletableJob process = SupervisorKt.SupervisorJob(null);
    private static final List<AsyncTask<?, ?, ?>> tasks = new CopyOnWriteArrayList<>();
    private static ExecutorService taskThread = Executors.newSingleThreadExecutor();

    /** The end of a test (Robolectric terminates its Application): its process ends, and the work it launched with it. */
    @Implements(Application.class)
    public static class ProcessEnd extends ShadowApplication {
        @Implementation
        protected void onTerminate() {
            process.cancel((CancellationException) null);
            process = SupervisorKt.SupervisorJob(null);
            for (AsyncTask<?, ?, ?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
            taskThread.shutdownNow();
            taskThread = Executors.newSingleThreadExecutor();
            OkHttpClient client = CacheUtils.okHttpClient;
            if (client != null) {   // its connections close, and the calls end before the next process starts
                client.dispatcher().cancelAll();
                for (int i = 0; i < 100 && client.dispatcher().runningCallsCount() > 0; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    /** AsyncTask in a test's process: its tasks run one after another, as on AsyncTask's serial executor, on that process's own thread. */
    @Implements(AsyncTask.class)
    public static class ProcessTasks<P, Q, R> extends ShadowPausedAsyncTask<P, Q, R> {
        @RealObject
        private AsyncTask<P, Q, R> task;

        @Implementation
        @SafeVarargs
        protected final AsyncTask<P, Q, R> executeOnExecutor(Executor executor, P... params) {
            tasks.add(task);
            return super.executeOnExecutor(taskThread, params);
        }
    }

    /** GlobalScope, as the process of a test has it: its coroutines last as long as that process. */
    @Implements(className = "kotlinx.coroutines.GlobalScope", isInAndroidSdk = false)
    public static class ProcessScope {
        @Implementation
        protected CoroutineContext getCoroutineContext() {
            return process;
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
