package app.pagerefresh;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.location4.AppConfig2;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.cookies.CookieManagerCookieJarAdapter;

/**
 * The app's one HTTP client: cached on disk, sharing its cookies with the WebView's CookieManager,
 * with the app's user agent and Kurogo headers on every request.
 */
public class CacheUtils {
    public static final String TAG = CacheUtils.class.getSimpleName();
    private static final long CACHE_BYTES = 10L * 1024 * 1024;

    public static Cache cache;
    public static OkHttpClient okHttpClient;
    /** Reads the Kurogo page headers and login redirects of every reply (set up by HelloResponseInterceptorSetup). */
    public static final OKGoInterceptor interceptor = new OKGoInterceptor();

    public static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            File dir = KurogoApplication.instance.getExternalCacheDir();
            if (cache == null) {
                cache = new Cache(new File(dir != null ? dir : KurogoApplication.instance.getCacheDir(), "http"), CACHE_BYTES);
            }
            okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(CookieManagerCookieJarAdapter.INSTANCE)
                    .addInterceptor(interceptor)
                    .cache(cache)
                    .callTimeout(45, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public static OkHttpClient getHttpClient() {
        return getClient();
    }

    public static OkHttpClient httpClient() {
        return getClient();
    }

    /** Adds the app's user agent and, once the server gave them, its device id and base URL. */
    public static Request.Builder applyHeaders(Request.Builder builder) {
        builder.header("User-Agent", AppConfig.getUserAgent());
        if (AppConfig2.device != null) {
            builder.header("X-Kurogo-Device", AppConfig2.device);
        }
        if (AppConfig2.baseUrl != null) {
            builder.header("X-Kurogo-BaseURL", AppConfig2.baseUrl);
        }
        return builder;
    }

    /** A request of the url with the app's headers; null for a url that is no http(s) URL. */
    public static Request.Builder newRequestBuilder(String url) {
        try {
            return applyHeaders(new Request.Builder().url(url));
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "not an http url: " + url);
            return null;
        }
    }

    public static Request addHeader(String url, String name, String value) {
        Request.Builder builder = newRequestBuilder(url);
        if (builder == null) {
            return null;
        }
        if (value != null) {
            builder.header(name, value);
        }
        return builder.build();
    }

    public static void enqueue(Request request, Callback callback) {
        getClient().newCall(request).enqueue(callback);
    }

    /** Requests the url; one that is no http(s) URL (a link in the app's own scheme) fails, as a call that can't be made does. */
    public static void enqueue(String url, Callback callback) {
        enqueue(url, false, callback);
    }

    /** As {@link #enqueue(String, Callback)}; a fresh request goes to the server while it can be reached ({@link #fresh}). */
    private static void enqueue(String url, boolean fresh, Callback callback) {
        Request.Builder builder = newRequestBuilder(url);
        if (builder == null) {
            callback.onFailure(null, new IOException("not an http url: " + url));
            return;
        }
        Request request = builder.build();
        enqueue(fresh ? fresh(request) : request, callback);
    }

    public static void fetch(String url, Callback callback) {
        enqueue(url, callback);
    }

    /** From the server, offline from the cache: the page after a sign-in or sign-out shows the new state (ModuleActivity.onLoginResult). */
    public static void load(String url, Callback callback) {
        enqueue(url, true, callback);
    }

    /** Runs the request on the calling thread; null when it fails. */
    private static Response execute(Request request) {
        try {
            return getClient().newCall(request).execute();
        } catch (IOException e) {
            Log.w(TAG, "request failed: " + request.url(), e);
            return null;
        }
    }

    /** From the server; offline from the cache, as a drawer entry's page is (ModuleActivity.menuClick). */
    private static Request fresh(Request request) {
        if (!KurogoApplication.isNetworkConnected(KurogoApplication.instance)) {
            return request;
        }
        return request.newBuilder().cacheControl(CacheControl.FORCE_NETWORK).build();
    }

    /** The page, from the cache when it is fresh there, else from the server. */
    public static Response fetch(Context context, String url) {
        Request.Builder builder = newRequestBuilder(url);
        return builder == null ? null : execute(builder.build());
    }

    public static Response fetchFresh(Context context, String url) {
        Request.Builder builder = newRequestBuilder(url);
        return builder == null ? null : execute(fresh(builder.build()));
    }

    public static Response fetchWithReferer(Context context, Request request) {
        return request == null ? null : execute(request);
    }

    public static Response fetchWithRefererFresh(Context context, Request request) {
        return request == null ? null : execute(fresh(request));
    }

    public static Response fetchPage(Context context, String url) {
        return fetch(context, url);
    }

    public static Response fetchDownload(Context context, String url) {
        return fetchFresh(context, url);
    }

    public static Response getResponse(Context context, String url) {
        return fetch(context, url);
    }

    /** Whether the cache holds a response of the url that may be shown without the network. */
    public static boolean isCached(String url) {
        Request.Builder builder = url == null ? null : newRequestBuilder(url);
        if (builder == null) {
            return false;
        }
        Response response = execute(builder.cacheControl(CacheControl.FORCE_CACHE).build());
        if (response == null) {
            return false;
        }
        boolean cached = response.code() != 504;
        response.close();
        return cached;
    }

    /** Whether the page is to be loaded from the server: it is not in the cache. */
    public static boolean needsRefresh(String url) {
        return !isCached(url);
    }
}
