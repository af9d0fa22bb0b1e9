/*
 * Routes wrapped urls (MutableRenviTro/Link) inside the app's module screen. handleUrl and
 * handleSchemeUrl sort a url into system intents, native apps, plug-in activities, login flows, a
 * server reset or a site switch. Urls they leave unhandled go to ContentUtils.show, with the
 * loader posted by navigateTo. The back-stack helpers restore earlier pages by matching entry
 * names against external url strings. Every method is static and shares the volatile flags below,
 * and much of the work is posted with runOnUiThread. Any path that builds a url through
 * createRenviTro needs RenviTroCreator initialised first.
 */
package app.launch;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.fragment.app.Fragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welbemex.imodo.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import android.webkit.WebViewClient;
import app.browser.BaseWebFragment;
import app.browser.BiometricOptInDialog;
import app.browser.KgoFragment;
import app.browser.LoginFragment;
import app.browser.SplashFragment;
import app.di.EntryPointHolder;
import j.a.app.LoginUrls;
import j.a.app.PluginRegistry;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.navigation.model.NavigationGroup;
import app.page.PageOptions;
import app.pagerefresh.HelloTask;
import app.pagerefresh.LocateSiteRequest;
import app.pagerefresh.PushRegistration;
import app.net.SessionCookies;
import app.pagerefresh.SitesRequest;
import kgo.url.PluginBase;
import kgo.url.PluginInfo;
import app.site.SiteConfig;
import app.util.CachePolicy;
import app.util.CalendarIntentLauncher;
import app.util.DialogUtils;
import app.util.IntentUtils;
import app.util.IntentLauncher;
import app.util.UrlUtils;
import app.util.VersionUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.GlobalScope;

import welbemex.kurogo.activity.LoginActivity;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.activity.TabLoginActivity;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.renvitro.RenviTroMatcher;
import welbemex.kurogo.login.BiometricAuthenticationChallengeUi;
import app.webview.KgoWebViewClient;

import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, so callers reach it directly from activities,
 * fragments and background tasks.
 */
public class UrlNavigator {
    /**
     * Tag for this class's Log calls; switchSite's failure paths log under SiteConfig.TAG instead.
     */
    public static final String logTag = "m";
    /**
     * These flags are static and volatile, so a value written on one thread is seen by the others;
     * each is a plain read or write, not an atomic check-and-set.
     */
    public static volatile boolean busy;
    /**
     * When true, navigateTo never posts the loader, whatever its showLoader argument says.
     */
    public static volatile boolean suppressLoader;
    /**
     * restartModule, openModuleActivity and restartWithUrl set this back to false right after
     * starting the module activity.
     */
    public static volatile boolean navigationPending;
    public static volatile boolean keyguardChecked;
    /** Set when back navigation returns to a custom root url (ModuleActivity.onBackPressed). */
    public static volatile boolean customRootNavigation;

    /**
     * True when the fragment shows a page that a native plug-in handles.
     */
    public static boolean isPluginFragment(BaseWebFragment fragment) {
        // The fragment's tag serves as its url. A null tag short-circuits before createRenviTro,
        // which would otherwise throw if RenviTroCreator was never initialised.
        return fragment != null && fragment.getTag() != null
                && PluginRegistry.resolveRequest(createRenviTro(fragment.getTag())) != null;
    }

    /**
     * True when the fragment shows a page opened over the current one (navigation parent
     * "current"); its requests name the page below it as their referer.
     */
    public static boolean isOverlay(KgoFragment fragment) {
        // A null currentUrl yields a null url and so false; the action is compared ignoring case,
        // so "Current" also counts.
        MutableRenviTro url = createRenviTro(fragment.currentUrl);
        return url != null && "current".equalsIgnoreCase(url.getAction());
    }

    /**
     * The dialog is built and shown on the UI thread, so this can be called
     * from any thread. The returned dialog may not be visible yet.
     */
    public static AlertDialog showBiometricChallenge(Activity activity, Function0<Unit> onRetry, Function0<Unit> onSignOut) {
        // The builder is configured on the calling thread; only create() and show() are posted to
        // the UI thread below.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.biometric_challenge_canceled_message);
        // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick retry or
        // sign out, each of which runs its callback.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_retry, new ConfirmDialogClick(onRetry));
        builder.setNegativeButton(R.string.sign_out, new CancelDialogClick(onSignOut));
        // Wrapping create/show in a FutureTask lets the caller wait for the dialog object even
        // when it runs off the UI thread.
        final FutureTask<AlertDialog> createTask = new FutureTask<>(() -> {
            AlertDialog dialog = builder.create();
            dialog.show();
            return dialog;
        });
        // On the UI thread runOnUiThread runs the task at once, so get() returns without blocking;
        // from another thread get() blocks until the UI thread has run it.
        activity.runOnUiThread(createTask);
        try {
            return createTask.get();
        } catch (ExecutionException e) {
            // The failure from create() or show() is unwrapped from ExecutionException and
            // rethrown unchecked, so the caller sees the original exception type.
            throw sneakyThrow(e.getCause());
        } catch (InterruptedException e) {
            // The interrupt flag is restored before the InterruptedException is rethrown
            // unchecked, so code further up can still see the interruption.
            Thread.currentThread().interrupt();
            throw sneakyThrow(e);
        }
    }

    /**
     * Replaces whatever fills content_frame with a new SplashFragment; nothing is added to the
     * back stack, so back does not return to the replaced page.
     */
    public static void showSplashFragment(ModuleActivity moduleActivity, boolean checkLocation) {
        // A null or finishing activity only logs a warning, because committing a transaction on a
        // finishing activity is not possible.
        if (moduleActivity != null && !moduleActivity.isFinishing()) {
            if (moduleActivity.getSupportActionBar() != null) {
                moduleActivity.getSupportActionBar().hide();
            }
            FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            Fragment splashFragment = new SplashFragment();
            Bundle bundle = new Bundle();
            // The splash reads this argument to decide whether to check location before its hello
            // request; switchSite passes false, resetAndUnregister passes true.
            bundle.putBoolean("shouldCheckLocationBeforeHello", checkLocation);
            splashFragment.setArguments(bundle);
            transaction.replace(R.id.content_frame, splashFragment, SplashFragment.TAG);
            transaction.commit();
            // Runs the commit right away so the splash is in place when this method returns, not
            // at some later frame.
            supportFragmentManager.executePendingTransactions();
            return;
        }
        Log.w(logTag, "cannot set splash fragment");
    }

    /**
     * setFlags replaces any flags the intent already had rather than adding to them.
     */
    public static void startActivityWithFlags(AppCompatActivity hostActivity, Intent intent, int requestCode) {
        intent.setFlags(67141632);
        // A request code of 0 starts the activity with no result expected; any other code routes
        // the result back to hostActivity's onActivityResult.
        if (requestCode == 0) {
            hostActivity.startActivity(intent);
        } else {
            hostActivity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Chooses between the embedded login page and the separate tab login activity. In embedded
     * mode a stored biometric opt-in for the url's authority leads to startLoginChallenge. That
     * method calls back here only when the url has no authority, so the two cannot loop.
     */
    public static void startLoginFlow(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        if (CachePolicy.usesEmbeddedLogin(renviTro)) {
            BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
            // The loader is posted before the login page or challenge starts, so the page does not
            // look idle meanwhile.
            moduleActivity.runOnUiThread(new ShowLoaderTask(currentFragment, moduleActivity));
            if (CachePolicy.hasLoginAuthority(renviTro) && AppConfig.getGlobalPreferences().contains(
                    BiometricOptInDialog.authorityKey(renviTro.getParam("_kgologin_authority")))) {
                startLoginChallenge(moduleActivity, renviTro);
            } else {
                FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
                // The login fragment is added on the UI thread by AddFragmentTask, since this
                // method may run on a background thread.
                moduleActivity.runOnUiThread(new AddFragmentTask(moduleActivity, renviTro, supportFragmentManager));
            }
        } else {
            Intent intent = new Intent(moduleActivity, TabLoginActivity.class);
            // The tab login activity gets the login url built by CachePolicy under the
            // LoginActivity.TAG extra; its result comes back to moduleActivity with request code
            // 30.
            intent.putExtra(LoginActivity.TAG, CachePolicy.buildLoginUrl(moduleActivity, renviTro));
            intent.setFlags(67141632);
            moduleActivity.startActivityForResult(intent, 30);
        }
    }

    public static boolean isDeviceSecure(Context context) {
        // "keyguard" is the keyguard service name; the result is true only when the device has a
        // secure lock set.
        return ((KeyguardManager) context.getSystemService("keyguard")).isKeyguardSecure();
    }

    public static boolean urlsMatch(BaseWebFragment fragment) {
        if (fragment instanceof KgoFragment) {
            KgoFragment kgoFragment = (KgoFragment) fragment;
            MutableRenviTro currentUrl = RenviTroCreator.create(kgoFragment.currentUrl);
            MutableRenviTro homeUrl = RenviTroCreator.create(kgoFragment.homeUrl);
            if (currentUrl != null && homeUrl != null) {
                currentUrl.getExternalUrl();
                Link home = homeUrl;
                home.getExternalUrl();
                // A home url whose action is "current" counts as a match at once, before any
                // comparison, whatever the current url is.
                if ("current".equalsIgnoreCase(home.getAction())) {
                    return true;
                }
                // compare scheme, host, path and query, ignoring the fragment
                RenviTroMatcher.Criteria criteria = new RenviTroMatcher.Criteria(RenviTroMatcher.Criteria.UrlType.EXTERNAL,
                        true, false);
                Uri uri1 = RenviTroMatcher.resolveUri(currentUrl, criteria);
                Uri uri2 = RenviTroMatcher.resolveUri(homeUrl, criteria);
                // Builds the same Match/Mismatch result that RenviTroMatcher models; only whether
                // it is a Match is used, and the per-part mismatch flags are never read here.
                RenviTroMatcher.MatchResult result;
                if (uri1 != null && uri2 != null) {
                    boolean sameScheme = Objects.equals(uri1.getScheme(), uri2.getScheme());
                    boolean sameHost = Objects.equals(uri1.getHost(), uri2.getHost());
                    boolean samePath = Objects.equals(uri1.getPath(), uri2.getPath());
                    boolean sameQuery;
                    if (criteria.isIncludeQuery()) {
                        // Query strings are parsed into parameters before comparison, not compared
                        // as raw text.
                        sameQuery = Objects.equals(RenviTroMatcher.parseQueryParameters(uri1), RenviTroMatcher.parseQueryParameters(uri2));
                    } else {
                        sameQuery = true;
                    }
                    boolean sameFragment;
                    if (criteria.isIncludeFragment()) {
                        sameFragment = Objects.equals(uri1.getFragment(), uri2.getFragment());
                    } else {
                        sameFragment = true;
                    }
                    result = sameScheme && sameHost && samePath && sameQuery && sameFragment
                            ? RenviTroMatcher.MatchResult.Match.INSTANCE
                            : new RenviTroMatcher.MatchResult.Mismatch(criteria, false, !sameScheme, !sameHost, !samePath,
                                    !sameQuery, !sameFragment);
                } else {
                    // If either url cannot be resolved to a Uri the result is a Mismatch, so the
                    // method returns false.
                    result = new RenviTroMatcher.MatchResult.Mismatch(criteria, true, false, false, false, false, false);
                }
                return result instanceof RenviTroMatcher.MatchResult.Match;
            }
        }
        return false;
    }

    /** True when the activity's current page already shows the url (the page's url compared as urlsMatch does). */
    public static boolean urlsMatch(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        BaseWebFragment fragment = moduleActivity.getCurrentFragment();
        // Unlike the single-argument form, there is no early match for a "current" action here;
        // only scheme, host, path and parsed query decide.
        if (!(fragment instanceof KgoFragment) || renviTro == null) {
            return false;
        }
        MutableRenviTro currentUrl = RenviTroCreator.create(((KgoFragment) fragment).currentUrl);
        RenviTroMatcher.Criteria criteria = new RenviTroMatcher.Criteria(RenviTroMatcher.Criteria.UrlType.EXTERNAL, true, false);
        Uri uri1 = currentUrl != null ? RenviTroMatcher.resolveUri(currentUrl, criteria) : null;
        Uri uri2 = RenviTroMatcher.resolveUri(renviTro, criteria);
        // Either side failing to resolve to a Uri gives false; the fragment part is never
        // compared.
        return uri1 != null && uri2 != null && Objects.equals(uri1.getScheme(), uri2.getScheme())
                && Objects.equals(uri1.getHost(), uri2.getHost()) && Objects.equals(uri1.getPath(), uri2.getPath())
                && Objects.equals(RenviTroMatcher.parseQueryParameters(uri1), RenviTroMatcher.parseQueryParameters(uri2));
    }

    /**
     * Searches the back stack from the top for an entry named with the url's external url and
     * returns that entry's id, not its position, or -1. The loop stops at index 1, so the bottom
     * entry is never matched. popToUrl is its caller.
     */
    public static int findBackStackIndex(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
        for (int index = supportFragmentManager.getBackStackEntryCount() - 1; index > 0; index--) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(index);
            if (entry.getName() != null && entry.getName().equals(renviTro.getExternalUrl())) {
                return entry.getId();
            }
        }
        return -1;
    }

    /**
     * Level 0 is the top back-stack entry and higher levels count downward. Example: 3 entries and
     * level 1 give depth 2 and index 1. Level 3 with 3 entries returns null.
     */
    public static BaseWebFragment getFragmentAtLevel(ModuleActivity moduleActivity, int level) {
        FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
        int count = supportFragmentManager.getBackStackEntryCount();
        int depth = level + 1;
        if (count >= depth) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(count - depth);
            if (!TextUtils.isEmpty(entry.getName())) {
                // The fragment is found by a tag equal to the entry's name; an unnamed entry gives
                // null.
                return (BaseWebFragment) supportFragmentManager.findFragmentByTag(entry.getName());
            }
        }
        return null;
    }

    public static MutableRenviTro resolveParentUrl(MutableRenviTro renviTro) {
        if (!TextUtils.isEmpty(renviTro.getAction())) {
            String action = renviTro.getAction();
            if ("current".equals(action) || "none".equals(action) || "module".equals(action)) {
                return null;
            }
            if ("site".equals(action)) {
                return createRenviTro(SiteConfig.homeUrl);
            }
            try {
                // A failed decode is logged and falls through to return null.
                return createRenviTro(URLDecoder.decode(renviTro.getAction(), "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e(logTag, "error with Nav parent decoding for Auth API " + e.getMessage());
            }
        } else if (renviTro.hasParam("_kgologin_referer_url")) {
            return createRenviTro(CachePolicy.getDecodedParam(renviTro, "_kgologin_referer_url"));
        }
        return null;
    }

    /**
     * Returns the url of the navigation group named by the page's groupId. It is null when the
     * page has no options, the groupId is empty, no groups are configured, or the group is
     * unknown.
     */
    public static MutableRenviTro getTabUrl(KgoFragment kgoFragment) {
        PageOptions pageOptions = kgoFragment.pageOptions;
        MutableRenviTro tabUrl = null;
        if (pageOptions != null && !TextUtils.isEmpty(kgoFragment.pageOptions.groupId)) {
            String groupId = kgoFragment.pageOptions.groupId;
            if (SiteConfig.getNavigationGroups() != null) {
                NavigationGroup navigationGroup = (NavigationGroup) SiteConfig.getNavigationGroups().get(groupId);
                if (navigationGroup != null) {
                    tabUrl = navigationGroup.url;
                }
            }
        }
        return tabUrl;
    }

    /**
     * Only two kinds of type lead to an action: "text/calendar" goes to the calendar, and the
     * document types of isDocumentMimeType are fetched by a CalendarIntentLauncher task. Any other
     * type, or null, does nothing; isExternalMime tells callers in advance which types these are.
     */
    public static void handleMimeType(ModuleActivity moduleActivity, MutableRenviTro renviTro, String mimeType) {
        if ("text/calendar".equals(mimeType)) {
            CalendarIntentLauncher.addToCalendar(moduleActivity, renviTro.getExternalUrl());
        } else if (isDocumentMimeType(mimeType)) {
            new CalendarIntentLauncher(renviTro.getExternalUrl(), moduleActivity).execute(new Void[0]);
        }
    }

    /**
     * Tries the special url kinds in a fixed order, and the first kind that matches decides;
     * returns true when the url was dealt with here. A false result tells navigateTo and
     * navigateToUrl to show the url as a page. The loader is hidden whenever the url was handled.
     */
    public static boolean handleUrl(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        boolean handled = false;
        // A map request is always reported handled, even when its host2 is neither "app" nor
        // "site" and nothing is done.
        if (renviTro.isMapRequest()) {
            // host2 "app" resets cached state and unregisters push, and "site" switches to the
            // site the url names.
            if ("app".equals(renviTro.getHost2())) {
                renviTro.getExternalUrl();
                resetAndUnregister(moduleActivity, renviTro);
            } else if ("site".equals(renviTro.getHost2())) {
                renviTro.getExternalUrl();
                switchSite(moduleActivity, renviTro);
            }
            handled = true;
        } else if (renviTro.isEmpty()) {
            // An empty url goes to the system browser with its external form.
            IntentUtils.openInBrowser(moduleActivity, renviTro.getExternalUrl());
            handled = true;
        } else if (renviTro.isExternal()) {
            // An external url is handled only if openNativeApp starts something; without an app
            // reference parameter it returns false and the url is shown as a page.
            handled = openNativeApp(moduleActivity, renviTro);
        } else if (renviTro.isAbsolute()) {
            // A login return is no login request (it carries its status), so at most one check
            // matches.
            if (renviTro.getOriginalUrl() != null && renviTro.getOriginalUrl().startsWith(LoginUrls.LOGIN_RETURN_URL)) {
                // The login page's return url carries the login result; LoginFragment processes it
                // instead of the url being shown.
                LoginFragment.handleLoginReturn(moduleActivity, renviTro.getOriginalUrl());
                handled = true;
            }
            if (CachePolicy.isLoginRequest(renviTro)) {
                // Login requests go through routeLoginAware, which picks the biometric challenge
                // or the normal login. An absolute url that is neither a login return nor a login
                // request stays unhandled.
                routeLoginAware(moduleActivity, renviTro);
                handled = true;
            }
        } else if (renviTro.isPhone()) {
            IntentLauncher.openIntent(moduleActivity, renviTro.getExternalUrl());
            handled = true;
        } else if (renviTro.isSearch()) {
            // Search urls are handled only while a KgoFragment is on top; otherwise the result
            // stays false and the url is shown as a page.
            if (moduleActivity != null && moduleActivity.getCurrentFragment() instanceof KgoFragment) {
                String url = renviTro.getExternalUrl();
                new CalendarIntentLauncher(url, moduleActivity).execute(new Void[0]);
                moduleActivity.hideBottomLoader();
                handled = true;
            }
        } else if (renviTro.isEmail()) {
            // Email urls follow the native-browser parameters, and internal modes return false so
            // the page is shown in the app.
            handled = handleNativeBrowser(moduleActivity, renviTro);
        } else {
            // Only a PluginInfo result launches an activity; a plug-in of any other PluginBase
            // type leaves the url unhandled.
            PluginBase plugin = PluginRegistry.resolveRequest(renviTro);
            PluginInfo pluginInfo;
            if (plugin instanceof PluginInfo) {
                pluginInfo = (PluginInfo) plugin;
            } else {
                pluginInfo = null;
            }
            if (pluginInfo != null) {
                Intent intent = new Intent(moduleActivity, pluginInfo.activityClass);
                Bundle extras = pluginInfo.extras;
                if (extras != null) {
                    intent.putExtras(extras);
                }
                // The plug-in activity gets its registered extras plus the original url string,
                // and reports back with request code 45.
                intent.putExtra("originalRenviTro", renviTro.getOriginalUrl());
                intent.setFlags(67141632);
                moduleActivity.startActivityForResult(intent, 45);
                handled = true;
            }
        }
        if (handled && moduleActivity != null) {
            moduleActivity.hideBottomLoader();
        }
        return handled;
    }

    /**
     * Dispatches on the url's scheme and returns true when the url was dealt with here; a null or
     * empty scheme does nothing and returns false.
     */
    public static boolean handleSchemeUrl(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        MutableRenviTro url = renviTro;
        String protocol = url.getScheme();
        boolean handled = false;
        if (protocol != null && !protocol.isEmpty()) {
            switch (protocol) {
                case "webcal":
                    CalendarIntentLauncher.addToCalendar(moduleActivity, url.getExternalUrl());
                    handled = true;
                    break;
                case "http":
                case "https":
                    // For http and https the embedded internal url, when present, is passed to
                    // handleUrl, but this branch leaves handled false, so this method returns
                    // false.
                    if (url.getInternalUrl() != null) {
                        MutableRenviTro embeddedUrl = createRenviTro(url.getInternalUrl());
                        if (embeddedUrl != null) {
                            handleUrl(moduleActivity, embeddedUrl);
                        }
                    }
                    break;
                case "kgo":
                case "kgobridge":
                    // kgo and kgobridge urls are passed to the current page's KgoWebViewClient on
                    // the UI thread; with no such page or client they stay unhandled.
                    if (moduleActivity != null && moduleActivity.getCurrentFragment() instanceof KgoFragment) {
                        KgoFragment kgoFragment = (KgoFragment) moduleActivity.getCurrentFragment();
                        if (kgoFragment != null) {
                            WebViewClient bridge = kgoFragment.webClient;
                            if (bridge instanceof KgoWebViewClient) {
                                // The url passed on is the unmodified argument, together with the
                                // fragment whose client will act on it.
                                moduleActivity.runOnUiThread(new UrlActionTask(bridge, renviTro, kgoFragment));
                                handled = true;
                            }
                        }
                    }
                    break;
                case "kgonative":
                    url.getExternalUrl();
                    String command = url.getHost();
                    // resetserver is the only kgonative command acted on; any other host leaves
                    // the url unhandled.
                    if (command != null && command.equals("resetserver")) {
                        resetServer(moduleActivity);
                        handled = true;
                    }
                    break;
                case "data":
                    // data urls are left unhandled on purpose, so the caller keeps them.
                    break;
                case "mailto":
                case "sms":
                case "tel":
                case "email":
                case "phone":
                default:
                    // mailto, sms, tel and the other named schemes share this path with every
                    // unknown non-empty scheme: each opens outside the app.
                    IntentUtils.openInBrowser(moduleActivity, url.getExternalUrl());
                    handled = true;
                    break;
            }
        }
        if (handled && moduleActivity != null) {
            moduleActivity.hideBottomLoader();
        }
        return handled;
    }

    // clears all stored preferences and cookies, then restarts at the start url
    public static void resetServer(AppCompatActivity moduleActivity) {
        // Preferences are cleared in order: global, then app-wide when present, then each site's
        // store.
        AppConfig.getGlobalPreferences().edit().clear().apply();
        if (AppConfig.getAppPreferences() != null) {
            AppConfig.getAppPreferences().edit().clear().apply();
        }
        HashSet<String> siteIds = new HashSet<>();
        // The site ids are the top-level keys of AppConfig.getSiteIds(); they are collected into a
        // set before any store is touched.
        JSONObject sites = AppConfig.getSiteIds();
        if (sites != null) {
            Iterator<String> keys = sites.keys();
            while (keys.hasNext()) {
                siteIds.add(keys.next());
            }
        }
        for (String siteId : siteIds) {
            SharedPreferences preferences = AppConfig.getSitePreferences(siteId);
            if (preferences != null) {
                preferences.edit().clear().apply();
            }
        }
        Log.w(SessionCookies.TAG, "clearing all cookies - RESET");
        if (SessionCookies.cookieJarAdapter != null) {
            // Clearing the cookie jar holds its monitor, so other code that locks the same adapter
            // does not see it half cleared; SessionCookies.clear then runs its own cleanup.
            synchronized (SessionCookies.cookieJarAdapter) {
                SessionCookies.cookieJarAdapter.clearAll((Function0<Unit>) null);
            }
        }
        SessionCookies.clear(moduleActivity);
        // The API sequencer is reset after cookies and preferences are gone, and before the
        // restart at the start url.
        EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance).getApiSequencer().resetServer();
        MutableRenviTro startUrl = createRenviTro(KurogoApplication.getStartUrl());
        // resetAndUnregister also clears AppConfig's cached server values and sends the push
        // unregister request.
        resetAndUnregister(moduleActivity, startUrl);
    }

    /**
     * Shows the biometric challenge for a login url that names an authority; without an authority
     * it falls back to startLoginFlow. The loader is posted only when a page is on screen.
     */
    public static void startLoginChallenge(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
        if (currentFragment != null) {
            moduleActivity.runOnUiThread(new ShowLoaderTask(currentFragment, moduleActivity));
        }
        if (CachePolicy.hasLoginAuthority(renviTro)) {
            // The url's id is read before and after adding the referer parameter. The failure
            // callback gets the id without the referer, the challenge UI the one with it. The
            // caller's url object is changed by putParam.
            String originalId = renviTro.getId();
            renviTro.putParam("_kgologin_referer_url", CachePolicy.buildRefererUrl(moduleActivity, renviTro));
            String challengeId = renviTro.getId();
            CredentialPromptTask failedToShowChallenge = new CredentialPromptTask(moduleActivity, originalId);
            BiometricAuthenticationChallengeUi challengeUi =
                    new BiometricAuthenticationChallengeUi(moduleActivity, GlobalScope.INSTANCE, challengeId);
            // The challenge id is parsed again as a url to read the first _kgologin_authority
            // value; parsing that id to null leaves no parameters.
            MutableRenviTro challengeUrl = createRenviTro(challengeId);
            Map<String, List<String>> params;
            if (challengeUrl == null) {
                params = null;
            } else {
                params = challengeUrl.getParams();
            }
            List<String> authorities;
            String authority;
            if (params != null && (authorities = params.get("_kgologin_authority")) != null) {
                authority = CollectionsKt.firstOrNull(authorities);
            } else {
                authority = null;
            }
            // With no authority value the failure callback runs at once instead of the challenge
            // being shown.
            if (authority == null) {
                failedToShowChallenge.invoke();
            } else {
                // The challenge runs in GlobalScope, so it is not tied to the activity's
                // lifecycle.
                challengeUi.show(authority, failedToShowChallenge);
            }
        } else {
            startLoginFlow(moduleActivity, renviTro);
        }
    }

    /**
     * Matching is case sensitive and by prefix for Word and vnd types. Examples:
     * "application/pdf", "application/msword" and "application/vnd.ms-excel" give true;
     * "application/json", "Application/PDF" and null give false.
     */
    public static boolean isDocumentMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }
        if (mimeType.equals("application/pdf")) {
            return true;
        }
        return mimeType.startsWith("application/msword") || mimeType.startsWith("application/vnd");
    }

    /**
     * Same opt-in test as in startLoginFlow: an authority with a stored biometric opt-in goes to
     * the challenge, any other login url to startLoginFlow. Because the test already failed,
     * startLoginFlow's embedded branch adds the login fragment.
     */
    public static void routeLoginAware(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
        moduleActivity.runOnUiThread(new ShowLoaderTask(currentFragment, moduleActivity));
        SharedPreferences globalPreferences = AppConfig.getGlobalPreferences();
        if (CachePolicy.hasLoginAuthority(renviTro)
                && globalPreferences.contains(BiometricOptInDialog.authorityKey(renviTro.getParam("_kgologin_authority")))) {
            startLoginChallenge(moduleActivity, renviTro);
        } else {
            startLoginFlow(moduleActivity, renviTro);
        }
    }

    /**
     * The cached server state is cleared before the unregister request is built. Push unregister
     * is sent every time, but the app starts again only when a reset is required: the module
     * screen shows its splash, another screen (the tabbed one) is replaced by the module screen's
     * start, as in switchSite.
     */
    public static void resetAndUnregister(AppCompatActivity hostActivity, MutableRenviTro renviTro) {
        // These AppConfig statics are nulled before the unregister request is built, so that
        // request is made after they are cleared.
        AppConfig.lastAppUrl = null;
        AppConfig.serverVersion = null;
        AppConfig.useLegacyNavigation = null;
        AppConfig.cachedAppVersion = null;
        AppConfig.siteIdsJson = null;
        AppConfig.rootServer = null;
        new PushRegistration(hostActivity, "unregister").execute();
        if (SiteConfig.isResetRequired(renviTro)) {
            if (hostActivity instanceof ModuleActivity) {
                showSplashFragment((ModuleActivity) hostActivity, true);
            } else {
                // With a null url the module screen is started with no target url and the current
                // host activity is finished.
                restartModule(hostActivity, null);
            }
        }
    }

    /**
     * Switches the app to the site named by the url, then restarts navigation on the UI thread. On
     * failure an error dialog is shown and navigation is left as it was.
     */
    public static void switchSite(final AppCompatActivity hostActivity, final MutableRenviTro renviTro) {
        // Captured before any change so the UI step can tell whether the site url actually changed
        // and a new hello request is needed.
        final String previousSiteUrl = SiteConfig.siteUrl;
        String siteUrl = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(renviTro.getExternalUrl()), "/");
        boolean switched = true;
        if (!SiteConfig.rootUrl.equals(siteUrl) && !siteUrl.startsWith(SiteConfig.rootUrl + "/")) {
            try {
                // Without the site-switch parameter SiteConfig is left as it is, yet the switch
                // still counts as done and siteSwitchAllowed is updated.
                String siteId = renviTro.getParam("_renvitro_siteswitch");
                if (siteId != null) {
                    if (AppConfig.getSitePreferences(siteId) == null) {
                        // A site list request is made when the site has no stored preferences; the
                        // lookup below reads whatever AppConfig.getSiteIds holds at that moment.
                        new SitesRequest().execute();
                    }
                    JSONObject siteIds = AppConfig.getSiteIds();
                    JSONObject sites;
                    JsonNode sitesNode;
                    JsonNode siteNode;
                    String rootUrl;
                    boolean found;
                    // Walks the chain "sites", then the site id, then "rootURL". org.json's
                    // getJSONObject throws when "sites" is missing, which lands in the catch and
                    // fails the switch. The sites object is re-read with Jackson to test keys and
                    // nulls.
                    if (siteIds != null && (sites = siteIds.getJSONObject("sites")) != null
                            && (sitesNode = new ObjectMapper().readTree(sites.toString())) != null && !sitesNode.isNull()
                            && sitesNode.has(siteId) && (siteNode = sitesNode.get(siteId)) != null && !siteNode.isNull()
                            && siteNode.has("rootURL") && (rootUrl = siteNode.get("rootURL").asText()) != null) {
                        // The site's configured root url, stripped as above, becomes the new site
                        // through a SiteConfig constructed from it and then persist().
                        String strippedRootUrl = VersionUtils.stripTrailingChars(UrlUtils.stripQuery(rootUrl), "/");
                        new SiteConfig(strippedRootUrl);
                        SiteConfig.persist();
                        found = true;
                    } else {
                        found = false;
                    }
                    if (!found) {
                        // When the site list has no root url for the id, the link's own stripped
                        // url is used as the new site.
                        new SiteConfig(siteUrl);
                        SiteConfig.persist();
                    }
                }
                // Set from whether the url allows the "site" action, and runs whether or not a
                // site id was given.
                LocateSiteRequest.siteSwitchAllowed = renviTro.isActionAllowed("site");
            } catch (Exception e) {
                Log.e(SiteConfig.TAG, "Cannot not update root server. Failed with error: " + e.toString());
                switched = false;
            }
        } else {
            Log.w(SiteConfig.TAG, "Root server URL matches current site. Skipping update");
        }
        if (switched) {
            // Cleared before the UI step so code waiting for a hello does not treat the old site's
            // response as current.
            KurogoApplication.helloReceived = false;
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Activity activity = hostActivity;
                    if (activity instanceof ModuleActivity) {
                        HelloTask helloTask;
                        // A hello request is made only when SiteConfig.siteUrl differs from its
                        // value before the switch.
                        if (!previousSiteUrl.equals(SiteConfig.siteUrl)) {
                            helloTask = new HelloTask(hostActivity);
                        } else {
                            helloTask = null;
                        }
                        // Without a splash the hello runs with its splash disabled, the back stack
                        // is popped, and the target url with its query stripped is opened.
                        if (!SiteConfig.needsSplash(renviTro.getExternalUrl())) {
                            if (helloTask != null) {
                                helloTask.helloRequest.splashEnabled = false;
                                helloTask.execute(new Void[0]);
                            }
                            FragmentManager supportFragmentManager = hostActivity.getSupportFragmentManager();
                            if (supportFragmentManager.getBackStackEntryCount() > 0) {
                                supportFragmentManager.popBackStackImmediate(0, 1);
                            }
                            MutableRenviTro targetUrl = createRenviTro(UrlUtils.stripQuery(renviTro.getExternalUrl()));
                            if (targetUrl != null) {
                                ModuleActivity moduleActivity = (ModuleActivity) hostActivity;
                                BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
                                String action = targetUrl.getAction();
                                // Same parent restore as navigateToUrl: an action naming a parent
                                // page that is already on the back stack pops back to it and stops
                                // there.
                                if (action != null && !action.equals("none") && !action.equals("module")
                                        && !action.equals("site") && !action.equals("current")) {
                                    MutableRenviTro parentUrl = createRenviTro(Uri.decode(action));
                                    if (parentUrl != null && parentUrl.isActionAllowed("web")
                                            && currentFragment instanceof KgoFragment) {
                                        FragmentManager moduleFragmentManager = moduleActivity.getSupportFragmentManager();
                                        if (moduleFragmentManager.findFragmentByTag(parentUrl.getExternalUrl()) != null
                                                && moduleFragmentManager.popBackStackImmediate(parentUrl.getExternalUrl(), 0)) {
                                            if (moduleActivity.getCurrentFragment() != null) {
                                                return;
                                            }
                                            Log.w(logTag, "bad nav to custom parent: " + parentUrl.getExternalUrl());
                                        }
                                    }
                                    // Any case that reaches here navigates with the loader,
                                    // including a failed pop to the parent.
                                    navigateTo(moduleActivity, targetUrl, true);
                                } else {
                                    // Reserved or missing actions show the loader only when host2
                                    // is "external".
                                    navigateTo(moduleActivity, targetUrl, "external".equals(targetUrl.getHost2()));
                                }
                            }
                        } else {
                            // The splash path skips the location check, and the current page is
                            // refreshed after the splash is placed.
                            showSplashFragment((ModuleActivity) hostActivity, false);
                            ((ModuleActivity) hostActivity).refreshCurrentFragment();
                        }
                    } else {
                        // From any non-module screen, the module screen is started with the url as
                        // its "url" extra ("" when the external url is null), and the host is
                        // finished.
                        Link link = renviTro;
                        Intent intent = new Intent(activity, ModuleActivity.class);
                        intent.setFlags(32768);
                        if (link != null) {
                            intent.putExtra("url", link.getExternalUrl() == null ? "" : link.getExternalUrl());
                        }
                        intent.setFlags(67141632);
                        activity.startActivity(intent);
                        hostActivity.finish();
                    }
                }
            });
        } else {
            Resources resources = hostActivity.getResources();
            // No UI runnable is posted on failure, so the current page and the stored site stay as
            // they were.
            DialogUtils.showError(hostActivity, resources.getString(R.string.error_site_switch_failed),
                    resources.getString(R.string.error_site_switch_failed_description));
        }
    }

    /**
     * Returns true when the url was sent outside the app's pages and false when the app should
     * show it. Explicit _renvitro_nativebrowser modes decide first; an unknown mode falls through
     * to the checks below.
     */
    public static boolean handleNativeBrowser(AppCompatActivity hostActivity, Link link) {
        if (link.hasParam("_renvitro_nativebrowser")) {
            String nativeBrowser = link.getParam("_renvitro_nativebrowser");
            switch (nativeBrowser) {
                case "external_embedded":
                    // The EmbeddedBrowser is only constructed here, and the url counts as handled.
                    new EmbeddedBrowser(hostActivity, link.getExternalUrl());
                    return true;
                case "external_app":
                    // external_app tries the named native app only when a reference parameter
                    // exists; otherwise, or if that fails, the system browser opens it. Either way
                    // the url counts as handled.
                    if (link.hasParam("_renvitro_nativeappreference") && openNativeApp(hostActivity, link)) {
                        return true;
                    }
                    IntentUtils.openInBrowser(hostActivity, link.getExternalUrl());
                    return true;
                case "internal":
                case "internal_page":
                    // Both internal modes leave the url to the app, without the extension check.
                    return false;
                default:
                    break;
            }
        }
        // "_renvitro_externalbrowser"=1 forces the system browser. Otherwise a url goes out only
        // when its extension maps to a known MIME type that is not in internalMimeTypes.
        if (!"1".equals(link.getParam("_renvitro_externalbrowser"))) {
            String url = link.getAbsoluteUrl();
            MimeTypeMap singleton = MimeTypeMap.getSingleton();
            String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(url);
            String mimeTypeFromExtension;
            boolean openExternally;
            if (!TextUtils.isEmpty(fileExtensionFromUrl)
                    && !TextUtils.isEmpty(mimeTypeFromExtension = singleton.getMimeTypeFromExtension(fileExtensionFromUrl))
                    && !UrlUtils.TEXT_MIME_TYPES.contains(mimeTypeFromExtension.toLowerCase())) {
                openExternally = true;
            } else {
                openExternally = false;
            }
            if (!openExternally) {
                return false;
            }
        }
        IntentUtils.openInBrowser(hostActivity, link.getExternalUrl());
        return true;
    }

    /**
     * Starts a fresh module screen for the url, clears navigationPending, then finishes the
     * calling activity.
     */
    public static void restartModule(AppCompatActivity hostActivity, String url) {
        Intent intent = ModuleActivity.createIntent(hostActivity, url);
        intent.setFlags(67141632);
        hostActivity.startActivity(intent);
        navigationPending = false;
        hostActivity.finish();
    }

    /**
     * Opens a url on the module screen. Special urls go to handleUrl first. An action naming a
     * parent page that is still on the back stack returns to that page instead of showing the url.
     * Otherwise the url is shown without posting a loader.
     */
    public static void navigateToUrl(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        if (renviTro == null) {
            // A null url goes to navigateTo, which falls back to the site home with the loader
            // shown.
            navigateTo(moduleActivity, renviTro, true);
            return;
        }
        if (handleUrl(moduleActivity, renviTro)) {
            return;
        }
        BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
        String action = renviTro.getAction();
        if (!"none".equals(action) && !"module".equals(action) && !"site".equals(action) && !"current".equals(action)) {
            // Uri.decode returns null for a null action, so a url without an action gets no parent
            // and is shown directly.
            MutableRenviTro parentUrl = createRenviTro(Uri.decode(action));
            if (parentUrl != null && parentUrl.isActionAllowed("web") && currentFragment instanceof KgoFragment) {
                FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
                // popBackStackImmediate by name with flags 0 pops the entries above the parent,
                // leaving it on top. A fragment on top after that ends the navigation; otherwise
                // the url is shown after a warning.
                if (supportFragmentManager.findFragmentByTag(parentUrl.getExternalUrl()) != null
                        && supportFragmentManager.popBackStackImmediate(parentUrl.getExternalUrl(), 0)) {
                    if (moduleActivity.getCurrentFragment() != null) {
                        return;
                    }
                    Log.w(logTag, "bad nav to custom parent: " + parentUrl.getExternalUrl());
                }
            }
        }
        ContentUtils.show(moduleActivity, renviTro);
    }

    /** Opens the url from any screen: in place on the module screen (on its UI thread), else the module screen comes up with it. */
    public static void openUrl(final Activity hostActivity, final String url) {
        if (hostActivity instanceof ModuleActivity) {
            hostActivity.runOnUiThread(() -> navigateToUrl((ModuleActivity) hostActivity, createRenviTro(url)));
        } else {
            openModuleActivity(hostActivity, url);
        }
    }

    public static void openModuleActivity(Activity hostActivity, String url) {
        Intent intent = new Intent(hostActivity, ModuleActivity.class);
        intent.putExtra("url", url);
        // The module screen gets the url as its "url" extra; startActivityIfNeeded with request
        // code 0 asks for no result.
        intent.setFlags(131072);
        hostActivity.startActivityIfNeeded(intent, 0);
        navigationPending = false;
    }

    /**
     * Restarts the module screen at the url. A login marker extra is added when the host's intent
     * has extras but no "_kgologin_from_url"; with no extras at all no marker is added.
     */
    public static void restartWithUrl(AppCompatActivity hostActivity, String url) {
        Intent intent = ModuleActivity.createIntent(hostActivity, url);
        Bundle extras = hostActivity.getIntent().getExtras();
        if (extras != null && !extras.containsKey("_kgologin_from_url")) {
            intent.putExtra(LoginActivity.TAG, "true");
        }
        intent.setFlags(67141632);
        hostActivity.startActivity(intent);
        navigationPending = false;
        hostActivity.finish();
    }

    /**
     * Opens the url's native app by its reference parameter, or, if that fails, views the link's
     * uri with any app that accepts it. Any exception, such as no app handling the view intent,
     * gives false.
     */
    public static boolean openNativeApp(AppCompatActivity hostActivity, Link link) {
        Log.w(logTag, "open native type");
        try {
            String appReference = link.getParam("_renvitro_nativeappreference");
            Uri uri = link.getUri();
            // The reference is checked before any launch, so a link without one never reaches the
            // VIEW intent.
            if (TextUtils.isEmpty(appReference)) {
                Log.w(logTag, "bad native app reference parameter");
                return false;
            }
            if (IntentUtils.openApp(hostActivity, appReference)) {
                return true;
            }
            if (uri != null) {
                hostActivity.startActivity(new Intent("android.intent.action.VIEW", uri));
                return true;
            }
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    /**
     * Returns to the site home: the back stack is popped back to its entry with id 0 when entries
     * exist, then the home url is shown.
     */
    public static void goHome(ModuleActivity moduleActivity) {
        FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() > 0) {
            supportFragmentManager.popBackStackImmediate(0, 0);
        }
        // parseBoolean is false for null and for anything except "true" in any case, so the action
        // bar is hidden on home unless that setting says "true".
        if (SiteConfig.getHomeModule() != null && !Boolean.parseBoolean(SiteConfig.getShowActionBarOnHome())
                && moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().hide();
        }
        ContentUtils.show(moduleActivity, createRenviTro(SiteConfig.homeUrl));
    }

    /**
     * Handles back in stages, each ending the method once it acts. An empty stack goes home. An
     * unloaded KgoFragment away from its home url is reloaded instead of popped. Then comes a
     * normal pop, then a pop to the top entry's name, then a return to the page's lastUrl. If none
     * of these acts, home is shown.
     */
    public static void handleBackPress(ModuleActivity moduleActivity) {
        FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
        if (supportFragmentManager.getBackStackEntryCount() < 1) {
            goHome(moduleActivity);
            return;
        }
        BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
        // The stack size before popping, used later to tell whether a pop actually removed an
        // entry.
        int stackSize = supportFragmentManager.getBackStackEntryCount();
        if (currentFragment != null && currentFragment instanceof KgoFragment && !urlsMatch(currentFragment)) {
            KgoFragment kgoFragment = (KgoFragment) currentFragment;
            // A page that has not finished loading is reloaded from its own intent with the
            // override url cleared, and nothing is popped.
            if (!kgoFragment.hasLoaded) {
                kgoFragment.setOverrideUrl(null);
                currentFragment.getTag();
                kgoFragment.hasLoaded = true;
                currentFragment.onIntentLoaded(null);
                return;
            }
        }
        if (supportFragmentManager.popBackStackImmediate()) {
            BaseWebFragment poppedFragment = moduleActivity.getCurrentFragment();
            if (poppedFragment != null) {
                // A KgoFragment uncovered by the pop reloads at its home url, or from its own
                // intent when it has none.
                if (poppedFragment instanceof KgoFragment) {
                    KgoFragment kgoFragment = (KgoFragment) poppedFragment;
                    String homeUrl = kgoFragment.homeUrl;
                    kgoFragment.setOverrideUrl(null);
                    if (homeUrl != null) {
                        poppedFragment.onIntentLoaded(createRenviTro(homeUrl));
                    } else {
                        poppedFragment.getTag();
                        kgoFragment.hasLoaded = true;
                        poppedFragment.onIntentLoaded(null);
                    }
                    return;
                }
                // Any other fragment is reloaded only if the stack shrank; otherwise the fallbacks
                // below run.
                if (supportFragmentManager.getBackStackEntryCount() < stackSize) {
                    poppedFragment.onIntentLoaded(null);
                    return;
                }
            }
        }
        int remaining = supportFragmentManager.getBackStackEntryCount();
        if (remaining >= 1) {
            FragmentManager.BackStackEntry entry = supportFragmentManager.getBackStackEntryAt(remaining - 1);
            // Pops to the top entry's name; when that fails, the named url is shown as a new page.
            if (!supportFragmentManager.popBackStackImmediate(entry.getName(), 0)) {
                ContentUtils.show(moduleActivity, createRenviTro(entry.getName()));
                return;
            }
            BaseWebFragment fragment = moduleActivity.getCurrentFragment();
            if (fragment != null && supportFragmentManager.getBackStackEntryCount() < remaining) {
                fragment.onIntentLoaded(null);
                return;
            }
        } else {
            // With an empty back stack, the page's lastUrl is used: if a fragment is tagged with
            // it, it is restored or shown again.
            BaseWebFragment fragment = moduleActivity.getCurrentFragment();
            if (fragment != null && !TextUtils.isEmpty(fragment.lastUrl)) {
                MutableRenviTro lastUrl = createRenviTro(fragment.lastUrl);
                if (lastUrl != null && supportFragmentManager.findFragmentByTag(lastUrl.getExternalUrl()) != null) {
                    if (supportFragmentManager.popBackStackImmediate(lastUrl.getExternalUrl(), 0)) {
                        BaseWebFragment restoredFragment = moduleActivity.getCurrentFragment();
                        if (restoredFragment != null && supportFragmentManager.getBackStackEntryCount() < remaining) {
                            restoredFragment.onIntentLoaded(null);
                            return;
                        }
                    }
                    // Reached when the pop fails or leaves the stack unchanged, so lastUrl is
                    // shown anew.
                    ContentUtils.show(moduleActivity, lastUrl);
                    return;
                }
            } else {
                Log.e(logTag, "pop missed refer url, falling through to home");
            }
        }
        Log.w(logTag, "pop fell through, error to home");
        goHome(moduleActivity);
    }

    /**
     * Returns to a url's page. A matching back-stack entry is popped by id, and the url is shown
     * only when that pop succeeds. Otherwise one entry is popped and the url shown. With nothing
     * to pop, the current page loads the url.
     */
    public static void popToUrl(ModuleActivity moduleActivity, MutableRenviTro renviTro) {
        FragmentManager supportFragmentManager = moduleActivity.getSupportFragmentManager();
        int backStackId = findBackStackIndex(moduleActivity, renviTro);
        // The test is > 0, so an entry whose id is 0 is treated like no match and takes the
        // single-pop path.
        if (backStackId > 0) {
            if (supportFragmentManager.popBackStackImmediate(backStackId, 1)) {
                ContentUtils.show(moduleActivity, renviTro);
            }
        } else if (supportFragmentManager.popBackStackImmediate()) {
            ContentUtils.show(moduleActivity, renviTro);
        } else {
            moduleActivity.getCurrentFragment().onIntentLoaded(renviTro);
        }
    }

    /**
     * Shows a url on the module screen, falling back to the site home for null. Urls that
     * handleUrl acts on are not shown.
     */
    public static void navigateTo(ModuleActivity moduleActivity, MutableRenviTro renviTro, boolean showLoader) {
        if (renviTro == null) {
            renviTro = createRenviTro(SiteConfig.homeUrl);
            Log.e(logTag, "null parameter, going to site home");
        }
        if (renviTro != null && !handleUrl(moduleActivity, renviTro)) {
            boolean internalPage = renviTro.hasParam("_renvitro_nativebrowser")
                    && "internal_page".equals(renviTro.getParam("_renvitro_nativebrowser"));
            // suppressLoader always wins. Otherwise showLoader true posts the loader, and
            // showLoader false posts it unless _renvitro_nativebrowser is "internal_page".
            if (!suppressLoader && (showLoader || !internalPage)) {
                BaseWebFragment currentFragment = moduleActivity.getCurrentFragment();
                moduleActivity.runOnUiThread(new ShowLoaderTask(currentFragment, moduleActivity));
            }
            // The url is shown even when no loader was posted.
            ContentUtils.show(moduleActivity, renviTro);
        }
    }

    public static boolean isExternalMime(String mimeType) {
        // True for exactly the types handleMimeType acts on, so callers can test before handing a
        // url over.
        return "text/calendar".equals(mimeType) || isDocumentMimeType(mimeType);
    }

    // builds a url the way RenviTroCreator does; fails if the creator has not been initialised
    private static MutableRenviTro createRenviTro(String url) {
        // The initialisation check runs before the null check, so even a null url throws while the
        // creator is uninitialised.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        // Once initialised, a null url gives null; any other string is wrapped with the creator's
        // app and base urls.
        return new RenviTroImpl(url, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Declared to return RuntimeException so callers can write "throw sneakyThrow(e)" and
        // satisfy the compiler's flow checks; it never returns normally.
        throw (T) thrown;
    }
}
