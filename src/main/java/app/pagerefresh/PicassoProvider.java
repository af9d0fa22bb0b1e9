/*
 * Builds a Picasso instance and, along the way, the static httpClient that HeaderInterceptor uses.
 * createPicasso reuses CacheUtils.cache unless it is missing or closed; otherwise it creates a new
 * one in the external cache directory with a 16 MiB limit. It then builds httpClient from that
 * cache, the shared cookie jar instance and three second-based durations, and passes
 * HeaderInterceptor into the Picasso dispatcher. HeaderInterceptor reads httpClient every time it
 * runs, so createPicasso must have set it first.
 */
package app.pagerefresh;

import android.content.Context;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.location4.AppConfig2;
import k.f0;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.cookies.CookieManagerCookieJarAdapter;

import okhttp3.internal.cache.DiskLruCache;

public class PicassoProvider
{
    /**
     * Replaced on every createPicasso call. Interceptors built earlier read whichever value the
     * field holds at request time.
     */
    public static k.b0 httpClient;

    /**
     * Non-static inner class with a private constructor, so it is only created inside
     * createPicasso.
     */
    public class HeaderInterceptor implements e.k.a.j_2 {
        private HeaderInterceptor() {}

        @Override
        public f0 a(k.c0 chain) throws IOException {
            k.c0.a builder = new k.c0.a(chain);

            // The base URL and device are each passed only when they are non-null.
            if (AppConfig2.baseUrl != null) {
                builder.d("X-Kurogo-BaseURL", AppConfig2.baseUrl);
            }
            if (AppConfig2.device != null) {
                builder.d("X-Kurogo-Device", AppConfig2.device);
            }
            if (AppConfig2.baseUrl != null) {
                builder.d("X-Kurogo-BaseURL", AppConfig2.baseUrl);
                if (AppConfig2.device != null) {
                    builder.d("X-Kurogo-Device", AppConfig2.device);
                }
            }
            // The user agent, navigation version "3" and Accept value are passed on every call.
            builder.d("User-Agent", AppConfig.getUserAgent());
            builder.d("X-Kurogo-Navigation-Version", "3");
            builder.d("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");

            // Depends on the static httpClient, which must be set before any image request.
            return ((k.j0.g.e_2) httpClient.b(builder.b())).a();
        }
    }


    public Picasso createPicasso()
    {
        Context app = KurogoApplication.instance;

        // Checked before getApplicationContext, which would otherwise fail on null.
        if (app == null) {
            throw new IllegalArgumentException("Context must not be null.");
        }
        app = app.getApplicationContext();




        // The cache size is in MiB; the other three values are durations passed below with
        // TimeUnit.SECONDS.
        int maxMb = 16;
        int buffer = 45;
        int connection = 15;
        int read = 30;

        k.b0.a builder = new k.b0.a();

        // Reuse the shared HTTP cache unless it is missing or has been closed.
        boolean cacheClosed = false;
        if (CacheUtils.cache != null) {
            DiskLruCache diskCache = CacheUtils.cache.E0;
            synchronized (diskCache) {
                cacheClosed = diskCache.U0;
            }
        }
        if (CacheUtils.cache == null || cacheClosed) {
            // 16 * 1024L * 1024L = 16777216 bytes; the long literals keep the product in long
            // arithmetic.
            CacheUtils.cache = new k.d_2(KurogoApplication.instance.getExternalCacheDir(), maxMb * 1024L * 1024L);
        }
        builder.k_3 = CacheUtils.cache;
        builder.c(CookieManagerCookieJarAdapter.cookieJarInstance);
        builder.a(buffer, TimeUnit.SECONDS);
        builder.e(connection, TimeUnit.SECONDS);
        builder.d(read, TimeUnit.SECONDS);
        builder.h_3 = true;
        httpClient = new k.b0(builder);

        HeaderInterceptor inter = new HeaderInterceptor();

        e.k.a.o downloader = new e.k.a.o(app);
        e.k.a.s pic = new e.k.a.s();
        Picasso.d_2 dummyEL = Picasso.d_2.a;

        e.k.a.x xHandler = new e.k.a.x(downloader);
        e.k.a.i_2 dispatcher =
                new e.k.a.i_2(app, pic, Picasso.a_4, inter, downloader, xHandler);

        return new Picasso(app, dispatcher, downloader, null, dummyEL, null, xHandler,  null, false, false);
    }
}
