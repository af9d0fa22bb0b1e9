/*
 * Base class for JSON GET requests. The constructor builds an endpoint URL from the configured
 * base URL, the module and the called module, and wraps it in a RenviTroImpl that also holds the
 * query parameters. execute() enqueues the request through CacheUtils unless the same absolute URL
 * is already in the static pendingUrls list. Both onResponse and onFailure remove that URL again.
 * A successful body goes to ResponseParser with this object as its ParseCallback; when parsing
 * succeeds and the response came from the network, the parser's fields are copied into AppConfig2.
 */
package app.pagerefresh;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.error.ErrorDetails;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.location4.AppConfig2;
import okhttp3.Response;
import okhttp3.ResponseBody;

import welbemex.kurogo.api.OKGoInterceptor;

public abstract class BaseRequest implements okhttp3.Callback, ResponseParser.ParseCallback {
    /**
     * Created on the first response and reused by later responses of this instance. Its module,
     * site, menu, config, server and user-module fields feed AppConfig2.
     */
    public volatile ResponseParser responseCache;
    public MutableRenviTro params;
    /**
     * Static and shared by every instance and keyed by absolute URL, so a second execute() for a
     * URL still waiting for its answer is dropped.
     */
    public static volatile List<String> pendingUrls = java.util.Collections.synchronizedList(new ArrayList<String>());
    /**
     * Read only by onFailure to show a network error; when it is null, no error is shown.
     */
    public volatile WeakReference<Context> contextRef;

    public static final String TAG = "s";

    /**
     * The absolute URL includes the parameters added so far. Parameters must therefore be added
     * before execute() and left unchanged until the answer arrives, or the pending entry will not
     * match.
     */
    public String getRequestKey() {
        return params.getAbsoluteUrl();
    }

    public BaseRequest(String module, String calledModule) {
        // For example, module "kurogo" and calledModule "menus" give baseUrl +
        // "/kurogo/menus.json".
        String e = AppConfig2.baseUrl + "/" + module + "/" + calledModule + ".json";

        // Thrown without being declared, so code that constructs a request before RenviTroCreator
        // is initialised gets the checked Exception at runtime.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        params = new RenviTroImpl(e, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
    }

    @Override
    public void onResponse(okhttp3.Call request, Response response) throws IOException {
        final String tag = TAG;
        // Removed before the gateway-timeout return below, so the URL is freed for a later
        // execute() even when nothing is parsed.
        pendingUrls.remove(getRequestKey());

        if (OKGoInterceptor.isGatewayTimeout(response)) {
            return;
        }

        if(responseCache == null) {
            responseCache = new ResponseParser();
        }

        ResponseBody body;
        if (response.isSuccessful() && (body = response.body()) != null) {
            String ret = body.string();
            // The config is only updated when parsing succeeds, a base URL is set and the response
            // has a network part, so an answer served purely from the cache never overwrites
            // AppConfig2.
            if (responseCache.parseResponse(ret, this) && AppConfig2.baseUrl != null && response.networkResponse() != null) {
                AppConfig2.setModules(responseCache.moduleList);
                AppConfig2.setSites(responseCache.siteList);
                AppConfig2.setMenus(responseCache.menus);
                AppConfig2.setConfig(responseCache.config);
                AppConfig2.setServerInfo(responseCache.serverInfo);
                AppConfig2.setUserModules(responseCache.userModuleInfo);
            }
        } else {
            // Also reached for a successful response that has no body.
            Log.e(tag, "error parsing request " + request.request().url());
        }

        response.close();
    }

    /**
     * Calls putParam once per value under the same key; an empty list adds nothing.
     */
    public void addParams(String key, List<String> values) {
        for(String value : values) {
            params.putParam(key, value);
        }
    }

    @Override
    public void onFailure(okhttp3.Call request, IOException error) {
        // Freed before logging so the same URL can be requested again.
        pendingUrls.remove(getRequestKey());
        Log.e(TAG, "error calling the server: " + request.request().url());

        if (contextRef != null) {
            ErrorDetails.showNetworkError(contextRef.get());
        }
    }

    public void execute() {
        // Skip the request if the same URL is already pending.
        if(!pendingUrls.contains(getRequestKey())) {
            pendingUrls.add(getRequestKey());
        } else {
            return;
        }

        // When CacheUtils returns no builder, nothing is enqueued.
        String jsonurl = getRequestKey();
        okhttp3.OkHttpClient client = CacheUtils.getClient();
        okhttp3.Request.Builder builder = CacheUtils.newRequestBuilder(jsonurl);
        if(builder != null) {
            okhttp3.Call call = client.newCall(builder.build());
            // Runs asynchronously and reports back to onResponse or onFailure of this instance.
            call.enqueue(this);
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
