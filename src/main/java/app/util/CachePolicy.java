package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.location4.AppConfig2;
import app.login.LoginResultDataPersistor;
import app.renvitro.Link;
import welbemex.kurogo.application.AppConfig;

/**
 * The rules of the Kurogo login and page links: the `_kgologin_*` parameters of login URLs and of
 * the login-return URL, and which pages are reloaded or kept in the app.
 */
public class CachePolicy {
    public static final String AUTHORITY = "_kgologin_authority";
    public static final String ACTION = "_kgologin_action";
    public static final String STATUS = "_kgologin_status";
    public static final String RETURN_API = "_kgologin_return_api";
    public static final String FROM_URL = "_kgologin_from_url";
    public static final String REFERER_URL = "_kgologin_referer_url";

    // region login-return bundles
    /** The query parameters of a URL (the last value of each). */
    public static Bundle parseQuery(String url) {
        Bundle bundle = new Bundle();
        if (url == null) {
            return bundle;
        }
        Uri uri = Uri.parse(url);
        if (uri.isOpaque()) {
            uri = Uri.parse(url.replaceFirst(":", "://"));
        }
        for (String name : uri.getQueryParameterNames()) {
            bundle.putString(name, uri.getQueryParameter(name));
        }
        return bundle;
    }

    public static Bundle toBundle(String url) {
        return parseQuery(url);
    }

    /** The login-return URL reports success (`_kgologin_status=1`). */
    public static boolean isLoginSuccess(Bundle args) {
        return args != null && "1".equals(args.getString(STATUS));
    }

    public static boolean isSuccessful(Bundle args) {
        return isLoginSuccess(args);
    }

    /** A parameter of the bundle, as decoded by parseQuery; null when absent. */
    public static String getArg(Bundle args, String key) {
        return args == null ? null : args.getString(key);
    }

    public static String getString(Bundle args, String key) {
        return getArg(args, key);
    }

    /** Forgets the sign-in stored for the authority. */
    public static void clearAuthority(SharedPreferences prefs, String authority) {
        if (prefs != null && authority != null) {
            prefs.edit().remove(LoginResultDataPersistor.INSTANCE.logoutTokenKey(authority)).apply();
        }
    }
    // endregion

    // region links
    public static String getParam(Link link, String key) {
        return link == null ? null : link.getParam(key);
    }

    public static String getDecodedParam(Link link, String key) {
        return getParam(link, key);
    }

    public static boolean hasLoginAuthority(Link link) {
        String authority = getParam(link, AUTHORITY);
        return authority != null && !authority.isEmpty();
    }

    /**
     * A link that asks for a sign-in: it names the authority to sign in with. A login's return (it reports the
     * status) asks for none.
     */
    public static boolean isLoginRequest(Link link) {
        return hasLoginAuthority(link) && !"logout".equals(getParam(link, ACTION)) && getParam(link, STATUS) == null;
    }

    public static boolean requiresLogin(Link link) {
        return isLoginRequest(link);
    }

    /** A sign-in that the server's pages handle themselves (no login-return API to call). */
    public static boolean usesEmbeddedLogin(Link link) {
        return isLoginRequest(link) && getParam(link, RETURN_API) == null;
    }

    /** Whether the user is signed in with the link's authority (its logout token is stored). */
    public static boolean hasValidToken(Link link) {
        String authority = getParam(link, AUTHORITY);
        return authority != null && AppConfig.getGlobalPreferences()
                .contains(LoginResultDataPersistor.INSTANCE.logoutTokenKey(authority));
    }

    public static void invalidateToken(Link link) {
        String authority = getParam(link, AUTHORITY);
        if (authority != null) {
            clearAuthority(AppConfig.getGlobalPreferences(), authority);
        }
    }

    /** The login URL of the link, with the page to return to after the sign-in. */
    public static String buildLoginUrl(Context context, Link link) {
        Uri uri = Uri.parse(link.getAbsoluteUrl());
        if (uri.getQueryParameter(FROM_URL) == null && AppConfig2.startUrl != null) {
            uri = uri.buildUpon().appendQueryParameter(FROM_URL, AppConfig2.startUrl).build();
        }
        return uri.toString();
    }

    /** The page the sign-in was started from: the link's referer, else the site's start page. */
    public static String buildRefererUrl(Context context, Link link) {
        String referer = getDecodedParam(link, REFERER_URL);
        return referer != null ? referer : AppConfig2.startUrl;
    }

    /** The URL of the page a fragment shows for the link. */
    public static String resolve(Context context, Link link) {
        return link == null ? null : link.getAbsoluteUrl();
    }

    /** A page of the site is shown in the app; other hosts go to the browser. */
    public static boolean isHandledInApp(Link link) {
        return link != null && AppConfig2.isUrlAllowed(link.getAbsoluteUrl());
    }

    /** A page is loaded from the server, not the cache, when it is not cached. */
    public static boolean shouldRefresh(Link link) {
        return link != null && app.pagerefresh.CacheUtils.needsRefresh(link.getAbsoluteUrl());
    }
    // endregion

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
