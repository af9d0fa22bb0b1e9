/*
 * Hosts the app's web content, meaning the fragments in the content frame, the navigation drawer,
 * dialogs and a reload snackbar, and turns menu taps, searches, back presses, new intents and
 * activity results into navigation through UrlNavigator and ContentUtils. Much of its state lives
 * outside the class: static UrlNavigator flags such as navigationPending and suppressLoader, the
 * WebViewHelper file chooser statics, and toolbar view tags used as markers (content_frame holds
 * the url being loaded, and loginLoader and refresh mark returns from login). onNewIntent merges a
 * new url into the activity's own intent and sets newIntentReceived, and the next onResume
 * consumes it to navigate. onResume registers the reload receiver that onPause removes, and
 * startActivityForHandler stores WebBridgeHandlers that onActivityResult later delivers by request
 * code.
 */
package welbemex.kurogo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.welbemex.imodo.R;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewGroupKt;
import androidx.fragment.app.FragmentManager;

import app.activityresult.ActionBarClearer;
import app.activityresult.ActionBarResetter;
import app.activityresult.ActivityBase;
import app.activityresult.DrawerTitleUpdater;
import app.activityresult.KurogoBaseActivity;
import app.activityresult.VersionCheckCallback;
import app.activityresult.LoginSetupTask;
import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.browser.LoginFragment;
import app.browser.ConnectivityDialogFragment;
import app.browser.SplashFragment;
import app.browser.WebViewPredicate;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.di.EntryPointDependencies;
import app.di.EntryPointHolder;
import app.handler.script.JavaScriptCallbackHandler;
import app.handler.script.JavaScriptCallbackPayload;
import app.handler.script.WebBridgeHandler;
import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.launch.ContentUtils;
import app.launch.PageCallback;
import app.launch.UrlNavigator;
import app.navigation.model.NavigationMenu;
import app.page.PageOptions;
import app.pagerefresh.CacheUtils;
import app.pagerefresh.HelloRequest;
import app.pagerefresh.LoginCallback;
import app.pagerefresh.OutboundLinkRequest;
import j.a.app.PluginRegistry;
import j.a.snackbar.BusySnackbar;
import app.util.CachePolicy;
import app.webview.WebViewHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.sequences.SequencesKt;

import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.fragment.SplashDialogShowAction;

/**
 *
 * Main module activity for the entire app Contains all fragments, dialogs,
 * popups, etc
 */

public class ModuleActivity extends ActivityBase implements LoginCallback.LoginListener, JavaScriptCallbackHandler {
    public static final String LOG_TAG = ModuleActivity.class.getSimpleName();
    /**
     * Maps request codes to the WebBridgeHandler waiting for that result. startActivityForHandler
     * creates it lazily, onActivityResult removes each entry once delivered, and onDestroy drops
     * the whole map.
     */
    public SparseArray<WebBridgeHandler> pendingResults;
    /**
     * Set by onNewIntent and cleared by onResume. onResume navigates to an intent's url only when
     * that url arrived through onNewIntent, not when the activity was first created.
     */
    public boolean newIntentReceived = false;
    /**
     * List of shown dialogs to be dismissed upon Activity pause
     */
    public final ArrayList<AlertDialog> dialogs = new ArrayList<>();
    /**
     * App Dependency Injection component
     */
    public final EntryPointDependencies appComponent =
            EntryPointHolder.INSTANCE.getDependencies(KurogoApplication.instance);
    public Bundle savedState;
    /**
     * Shared by the reload receiver, onBackPressed and clearNetworkError; the receiver and
     * onBackPressed use it without a null check.
     */
    public Snackbar snackbar;
    /**
     * runs the invalidateOptionsMenu() method on the MainThread
     */
    public final Runnable invalidateMenuTask = new Runnable() {
        @Override
        public void run() {
            supportInvalidateOptionsMenu();
        }
    };

    /**
     * BroadcastReceiver to listen for errors during an active session or fragment.
     */
    public final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent i) {
            // Broadcasts without extras are ignored entirely and no snackbar is shown.
            if (i.getExtras() != null) {
                // Either extra may be absent; with no PageContent the snackbar still appears, but
                // its reload action does nothing.
                final PageOptions options = (PageOptions) i.getExtras().get("PageOptions");
                final String[] pageContent = (String[]) i.getExtras().get("PageContent");
                // Hides the bottom loader before offering the retry; setLoaderVisible only acts
                // when a visible web fragment exists.
                setLoaderVisible(false);
                View snackbarView = snackbar.getView();
                // The duration is in milliseconds, so the snackbar stays for five seconds.
                snackbar.setDuration(5000);
                snackbarView.setBackgroundColor(context.getColor(R.color.updateScreenColor));

                if (pageContent != null) {
                    String content = pageContent[0];
                }

                snackbar.setAction(R.string.reload, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Reload applies only while the fragment on screen is still the page that
                        // failed. Fragment tags hold absolute urls, so the tag is compared with
                        // the failed page's absolute url, and after navigating elsewhere the tap
                        // does nothing.
                        if (pageContent != null && pageContent[0] != null) {
                            MutableRenviTro pageUrl = createRenviTro(pageContent[0]);
                            if (pageUrl != null) {
                                String url = pageUrl.getAbsoluteUrl();
                                String tag = getCurrentFragment().getTag();
                                if (tag != null && tag.equals(url)) {
                                    OKGoInterceptor.updateActivityPage(ModuleActivity.this, pageContent, options);
                                }
                            }
                        }
                    }
                });

                snackbar.show();
            }

        }
    };

    /**
     * Get an Intent to send to an activity or other context.
     * @param context to attach intent to
     * @param url for Kurogo-server request
     * @return Intent for context, url
     */
    public static Intent createIntent(Context context, String url) {
        // Only the url extra is set; onNewIntent and onResume read it back under the same "url"
        // key.
        Intent toReturn = new Intent(context, ModuleActivity.class);
        toReturn.putExtra("url", url);
        return toReturn;
    }

    /**
     * Runs the payload's script in the current fragment's WebView. No result callback is passed,
     * so any value the script returns is discarded.
     */
    @Override
    public void handlePayload(JavaScriptCallbackPayload payload) {
        String javascript = payload.toJavaScript();
        getCurrentFragment().webView.evaluateJavascript(javascript, null);
    }

    /**
     * Executes startActivity() with parameters
     * @param intent to start with
     * @param h handler for intent results
     * @param resultType code for the intent identification
     */
    @Override
    public void startActivityForHandler(Intent intent, WebBridgeHandler h, int resultType) {
        // Created on first use because onDestroy sets the map to null.
        if (pendingResults == null) {
            pendingResults = new SparseArray<>();
        }

        // A later call with the same resultType replaces the handler stored earlier under it.
        pendingResults.put(resultType, h);

        intent.setFlags(67141632);

        // With resultType 0 the activity is started without a result, so no onActivityResult
        // arrives and the handler stored under 0 stays in the map until it is replaced or
        // onDestroy clears the map.
        if(resultType == 0)
            startActivity(intent);
        else
            startActivityForResult(intent, resultType);
    }

    /**
     * ASync callback for post login
     * refreshes the loaded content pane
     */
    @Override
    public void onLoginResult(final String loginUrl, boolean success) {
        // Posted to the UI thread because the result arrives as an asynchronous callback and the
        // steps below touch views and fragments.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The success flag is never read. An empty or unparseable loginUrl only shows an
                // error toast, and loading then continues.
                if (TextUtils.isEmpty(loginUrl) || createRenviTro(loginUrl) == null) {
                    Toast.makeText(ModuleActivity.this, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                }

                setLoaderVisible(true);

                MutableRenviTro url;

                // Falls back to AppConfig2.startUrl when loginUrl is empty or RenviTroCreator
                // cannot build it; for example, an empty loginUrl loads the start page.
                if (!TextUtils.isEmpty(loginUrl) && RenviTroCreator.create(loginUrl) != null) {
                    url = RenviTroCreator.create(loginUrl);
                } else {
                    url = createRenviTro(AppConfig2.startUrl);
                }

                if (url != null) {
                    // Loads through CacheUtils using the external form of the url, and the
                    // PageCallback shows the result in this activity.
                    CacheUtils.load(url.getExternalUrl(), new PageCallback(ModuleActivity.this, url));
                }
            }
        });
    }

    /**
     * Loads the corresponding page for the menu item selected
     */
    @Override
    public void menuClick(View view) {
        // Runs three stages in order: an offline check against the cache, then dispatch (external
        // handler, site home, or a new page pushed above the start page), then optional
        // outbound-link analytics. The analytics stage runs even when UrlNavigator handled the
        // link externally.
        MutableRenviTro endRenviTro = getMenuTagRenviTro(view);

        boolean loadPage = true;
        // While offline, a menu item opens only if its page is cached. Otherwise a toast is shown
        // and the method returns before both navigation and analytics.
        if (!KurogoApplication.isNetworkConnected(this)) {
            String url = endRenviTro.getAbsoluteUrl();

            // createRenviTro returns null only for a null url. In that case the cache check is
            // skipped and the page still loads while offline.
            MutableRenviTro menuRenviTro = createRenviTro(url);
            if (menuRenviTro != null
                    && !CacheUtils.isCached(menuRenviTro.getAbsoluteUrl())) {
                Log.w(LOG_TAG, "Menu item not in cache, error toast");
                Toast.makeText(this, R.string.error_connection_not_established_detail, Toast.LENGTH_SHORT).show();
                loadPage = false;
            } else {
                // Offline with a cached page, a local CONNECTIVITY_CHANGE broadcast goes through
                // the current activity, but only when it is a KurogoBaseActivity, and the page
                // still loads.
                AppCompatActivity currentActivity = KurogoApplication.instance.currentActivity;
                if (currentActivity instanceof KurogoBaseActivity) {
                    LocalBroadcastManager.getInstance(currentActivity)
                            .sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
                }
            }
        }
        if (!loadPage) {
            return;
        }

        BaseWebFragment curFragment = getCurrentFragment();

        // When UrlNavigator.handleUrl returns true the link is already handled and none of the
        // branches below run.
        if (!UrlNavigator.handleUrl(this, endRenviTro)) { // not handled as an external link
            // A site url that no plugin claims goes home, unless the current KgoFragment already
            // matches per urlsMatch, so tapping home while already at home does nothing.
            if (AppConfig2.isSiteUrl(endRenviTro.getAbsoluteUrl()) && PluginRegistry.resolveRequest(endRenviTro) == null) { // if matches site url
                // it is home url or save menu
                if (!(curFragment instanceof KgoFragment) || !UrlNavigator.urlsMatch(curFragment)) {
                    UrlNavigator.goHome(this);
                }
            } else { // not a root mobile browser 1st run app url
                if (curFragment != null) { // if webview fragment exists, pop back to the start page, then add the new one
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // With flag 0, popBackStack removes entries above the named start page entry
                    // but keeps that entry, so the new page lands directly on top of the start
                    // page.
                    fragmentManager.popBackStack(createRenviTro(AppConfig2.startUrl).getExternalUrl(), 0);   // named as ContentUtils.openPage names it

                    ContentUtils.show(this, endRenviTro);
                } else {
                    // With no web fragment on screen the link is opened directly; the last
                    // argument is false only for links of type external.
                    UrlNavigator.navigateTo(this, endRenviTro,
                            !"external".equals(endRenviTro.getType()));
                }
            }
        }

        // outbound link analytics
        if (AppConfig.cachedAppVersion == null) {
            String analyticsEnabled = AppConfig.getAppPrefString("SupportsExternalLinkAnalytics", null);
            if (analyticsEnabled != null && Boolean.valueOf(analyticsEnabled)) {
                AppConfig.cachedAppVersion = analyticsEnabled;
            }
        }

        if (AppConfig.cachedAppVersion != null && Boolean.valueOf(AppConfig.cachedAppVersion)) {
            BaseWebFragment mapActivity = getCurrentFragment();
            //If fragment is external module OR outside link.
            if (endRenviTro.isRelative() || "external".equals(endRenviTro.getType())) {
                OutboundLinkRequest outboudLink = new OutboundLinkRequest();
                // The source page is taken from the current fragment's tag, which holds its url;
                // with no fragment or no tag nothing is sent.
                String sourceUrl = mapActivity != null ? mapActivity.getTag() : null;
                if (sourceUrl != null) {
                    MutableRenviTro sourcePageRenviTro = createRenviTro(sourceUrl);
                    // sourceUrl is non-null here, so createRenviTro does not return null.
                    if (!"external".equals(sourcePageRenviTro.getType())) {
                        String urlPath = sourcePageRenviTro.getAbsoluteUrl();
                        PageOptions po = PageOptions.forUrl(urlPath);
                        // No request is sent unless the source url resolves to both a module and a
                        // command through PageOptions.forUrl.
                        if (po != null && po.module != null && po.command != null) {
                            outboudLink.addParams("module", Collections.singletonList(po.module));
                            outboudLink.addParams("command", Collections.singletonList(po.command));
                            outboudLink.addParams("url", Collections.singletonList(endRenviTro.getAbsoluteUrl()));

                            TextView tv1 = (TextView) view.findViewById(R.id.navmenuItemTitle);
                            TextView tv2 = (TextView) view.findViewById(R.id.navmenuItemSubtitle);
                            // Joins title and subtitle with a space. Title "Library" with subtitle
                            // "Hours" gives "Library Hours"; either one alone is used as it is,
                            // and when both are empty the text parameter is left out.
                            String itemText = null;
                            if (tv1 != null && !tv1.getText().toString().isEmpty()) {
                                itemText = tv1.getText().toString();
                            }
                            if (tv2 != null && !tv2.getText().toString().isEmpty()) {
                                itemText = itemText == null ? tv2.getText().toString()
                                        : itemText + " " + tv2.getText().toString();
                            }
                            if (itemText != null && !itemText.isEmpty()) {
                                outboudLink.addParams("text", Collections.singletonList(itemText));
                            }
                            outboudLink.addParams("area", Collections.singletonList("navmenu"));
                            outboudLink.execute();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void navigationMenuUpdate(NavigationMenu m) {
        // Null menus are ignored. Otherwise the base class takes the menu and the options menu is
        // rebuilt on the UI thread.
        if (m != null) {
            super.navigationMenuUpdate(m);
            runOnUiThread(invalidateMenuTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 30 is handled entirely in this block and always returns, whatever the result
        // code; navigationPending is cleared first.
        if (requestCode == 30) {      //LoginActivity attempts to return here
            UrlNavigator.navigationPending = false;
            // Only a canceled result acts here; any other result code for this request does
            // nothing more.
            if (resultCode == RESULT_CANCELED) {
                // A cancel that carries a LoginActivity.TAG url returns to that url through
                // navigateTo.
                if (data != null && data.getExtras() != null
                        && data.getExtras().containsKey(LoginActivity.TAG)) {
                    navigateTo(data.getExtras().getString(LoginActivity.TAG));
                    String loginQuestionStyle = data.getExtras().getString(LoginActivity.TAG);
                    return;
                }

                // Without that url, the login page is reopened when the toolbar's loginLoader tag
                // is set or the back stack is empty, and the tag is cleared once it is shown. In
                // every other case the user goes home.
                if (toolbar.getTag(R.id.loginLoader) != null
                        || getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    boolean loaded = false;
                    if (AppConfig2.loginUrl != null) {
                        MutableRenviTro lgResultPluginUrl = createRenviTro(AppConfig2.loginUrl);
                        if (lgResultPluginUrl != null) {
                            ContentUtils.show(this, lgResultPluginUrl);
                            loaded = true;
                            getToolbar().setTag(R.id.loginLoader, null);
                            UrlNavigator.navigationPending = false;
                        }
                    }

                    if (loaded) {
                        return;
                    }
                }

                UrlNavigator.goHome(this);
            }
            return;
        }

        // Result code 111 with a non-empty url navigates there for any request code, and drops any
        // handler pending under that request code so it is not called as well. With an empty url
        // the checks below still run.
        if (resultCode == 111) {
            String url = data.getStringExtra("url");

            if (!TextUtils.isEmpty(url)) {
                MutableRenviTro endRenviTro = createRenviTro(url);
                if (endRenviTro != null) {
                    UrlNavigator.navigateTo(this, endRenviTro, !"external".equals(endRenviTro.getType()));
                }
                if (hasPendingResult(requestCode)) {    //check for pending results whenever
                    // starting a new activity
                    pendingResults.remove(requestCode);
                }

                return;
            }
        }

        // Request 45 returning OK or canceled while no web fragment is on screen goes home;
        // otherwise it falls through to the pending handler lookup at the end.
        if (requestCode == 45
                && (resultCode == RESULT_OK || resultCode == RESULT_CANCELED)
                && getCurrentFragment() == null) {
            UrlNavigator.goHome(this);
            return;
        }

        //Handling webview result.
        if (requestCode == 21) {
            // The url was stored as the toolbar's content_frame tag by startLoad. On OK it is
            // reloaded through PageLoadTask when CachePolicy.shouldRefresh allows, or handed to
            // LoginActivity otherwise; any other result goes back to that url through navigateTo.
            boolean ok = resultCode == RESULT_OK;
            String tag = (String) toolbar.getTag(R.id.content_frame);
            if (ok) {
                MutableRenviTro loadKurogoUrl = createRenviTro(tag);
                if (CachePolicy.shouldRefresh(loadKurogoUrl)) {
                    PageLoadTask loadPage = new PageLoadTask(tag);
                    loadPage.execute(this);
                } else {
                    //nav to login activity
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra(LoginActivity.TAG, tag);
                    intent.setFlags(67141632);
                    startActivity(intent);
                    // Cleared after LoginActivity starts so the next onResume skips its early
                    // already-loaded path.
                    toolbar.setTag(R.id.content_frame, null);
                }
            } else {
                navigateTo(tag);
            }
        } else if (requestCode == 512) {
            Uri result = null;
            // A picker result with no data Uri falls back to the capture Uri prepared before
            // launch. That result is also kept as pendingCaptureUri until this request ends.
            if (resultCode == RESULT_OK) {
                if (data != null && data.getData() != null) {
                    result = data.getData();
                } else {
                    result = WebViewHelper.captureUri;
                }

                // The picked or captured Uri is passed as a one-element array, and only when a
                // chooser callback is registered.
                if (WebViewHelper.filePathCallback != null) {
                    WebViewHelper.filePathCallback.onReceiveValue(new Uri[]{result});
                    WebViewHelper.pendingCaptureUri = result;
                }

            } else {
                Log.w(WebViewHelper.TAG, "user canceled capture");
                if (WebViewHelper.filePathCallback != null) {
                    if (WebViewHelper.pendingCaptureUri != null) {
                        WebViewHelper.filePathCallback.onReceiveValue(new Uri[]{WebViewHelper.pendingCaptureUri});
                    } else {
                        // Passing null to the file chooser callback reports that nothing was
                        // chosen.
                        WebViewHelper.filePathCallback.onReceiveValue(null);
                    }
                }
            }

            // These statics are cleared whatever the result. The file path callback therefore
            // receives at most one value per request, and a stale capture Uri is never reused.
            WebViewHelper.captureUri = null;
            WebViewHelper.pendingCaptureUri = null;
            WebViewHelper.filePathCallback = null;
        } else {
            // Every other request code goes to the WebBridgeHandler registered in
            // startActivityForHandler, which is then removed, so each registration is delivered at
            // most once.
            if (hasPendingResult(requestCode)) {
                pendingResults.get(requestCode).onActivityResult(resultCode, data);
                pendingResults.remove(requestCode);
            }
        }
    }

    /*
     * will go back in webview page navigation if page nav history available
     */
    @Override
    public void onBackPressed() {
        // close the drawer if it is open
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            // Back is handled in priority order: open drawer, then the custom view container, then
            // overlay views inside the WebView, then page navigation. Each step that acts ends the
            // method.
            drawerLayout.closeDrawer(leftDrawer, true);
            return;
        }

        FrameLayout fl = (FrameLayout) this.findViewById(R.id.customViewContainer);
        if (fl != null && fl.getVisibility() == View.VISIBLE) {
            hideCustomView();
        } else {
            BaseWebFragment f = getCurrentFragment();
            if (f != null) {
                // Back presses are ignored while a load is in progress.
                if(isLoadingNow()){
                    return;
                }

                if(snackbar.isShown()){
                    snackbar.dismiss();
                }

                WebView webView = f.webView;

                boolean consumed = false;

                if (webView != null) {
                    // WebView children that match WebViewPredicate are treated as overlays. The
                    // most recently added one is removed first, one per back press.
                    List<View> viewList = SequencesKt.toList(SequencesKt.filter(
                            ViewGroupKt.getChildren(webView), WebViewPredicate.INSTANCE));
                    if (!viewList.isEmpty()) {
                        View lastView = viewList.get(viewList.size() - 1);
                        webView.removeView(lastView);
                        consumed = true;
                    }
                }

                if (consumed) {
                    //WebView child was consumed, do not process back action.
                    return;
                }

                //user hit back button, do not show activity progress bar
                UrlNavigator.suppressLoader = true;

                // A LoginFragment goes back to the url stored in its arguments instead of popping
                // the stack.
                if (f instanceof LoginFragment
                        && f.getArguments() != null) {
                    String currentUrl = f.getArguments().getString("url");
                    navigateTo(currentUrl);
                } else if (UrlNavigator.navigationPending) {
                    // While a navigation is pending, back reloads the WebView's original url.
                    navigateTo(f.webView.getOriginalUrl());
                } else {
                    // Non-KgoFragment pages clear the title and let UrlNavigator pop. The new
                    // title comes from f, the fragment captured before the pop, and is set only
                    // when it is non-empty.
                    if (!(f instanceof KgoFragment)) {
                        toolbar.setTitle("");
                        UrlNavigator.handleBackPress(this);
                        if (!TextUtils.isEmpty(f.webView.getTitle())
                                && getSupportActionBar() != null) {
                            getSupportActionBar().setTitle(f.webView.getTitle());
                        }
                    } else {
                        //If user logged in, don't show login screen on back.
                        if (getIntent().getExtras() != null
                                && getIntent().getExtras().containsKey(LoginActivity.TAG)) {
                            // When the activity was opened from login and the current page is the
                            // login url itself, back closes the activity instead of returning to
                            // the login screen.
                            Link kurl = RenviTroCreator.create(f.getTag());
                            Link loginurl = RenviTroCreator.create(AppConfig2.loginUrl);
                            if (kurl != null && loginurl != null
                                    && TextUtils.equals(kurl.getAbsoluteUrl(), loginurl.getAbsoluteUrl())) {
                                finish();
                                return;
                            }
                        }

                        // customUrl chooses the back behaviour when the page is not its tab root
                        // per urlsMatch. Empty means a normal pop, "site" goes home, "none"
                        // finishes, "module" goes to the tab url, "current" walks the back stack,
                        // and any other value is a url to pop to. At a tab root, back finishes the
                        // activity.
                        String customRoot = ((KgoFragment) f).customUrl;
                        if (!UrlNavigator.urlsMatch(f)) {
                            if (customRoot == null || customRoot.isEmpty()) {
                                UrlNavigator.handleBackPress(this);
                            } else {
                                switch (customRoot) {
                                    case "site":
                                        // do nav actions to home tab
                                        UrlNavigator.goHome(this);
                                        break;
                                    case "none":
                                        finish();
                                        break;
                                    case "module": // navigate up a level
                                        // Reads the current fragment again. If its tab url is
                                        // already on the stack the stack pops to it, otherwise it
                                        // navigates there; with no tab url or no KgoFragment it
                                        // goes home.
                                        f = getCurrentFragment();

                                        if (f instanceof KgoFragment) {
                                            MutableRenviTro homeKurl = UrlNavigator.getTabUrl(
                                                    (KgoFragment) f);
                                            if (homeKurl != null) {

                                                if (getSupportFragmentManager()
                                                        .findFragmentByTag(homeKurl.getAbsoluteUrl()) != null) {
                                                    UrlNavigator.popToUrl(this, homeKurl);
                                                    //parent view is from cache, pull that instead of
                                                    // going to module greedy.

                                                    String newUrl = homeKurl.getAbsoluteUrl();
                                                } else {
                                                    UrlNavigator.navigateToUrl(this, homeKurl);
                                                }
                                            } else {
                                                String appName = KurogoApplication.TAG;

                                                UrlNavigator.goHome(this);
                                                Log.w(UrlNavigator.logTag, "nav group parent not found");
                                            }
                                        } else {
                                            Log.w(UrlNavigator.logTag, "nav group home not found");
                                            //navigate to home page
                                            String appName = KurogoApplication.TAG;
                                            UrlNavigator.goHome(this);
                                        }
                                        break;
                                    case "current": // navigate up 3 levels
                                        // Every exception in this block, including the ones thrown
                                        // on purpose below and a failed KgoFragment cast, ends in
                                        // the catch, which sends the user home.
                                        try {
                                            FragmentManager fm = getSupportFragmentManager();

                                            if (fm.getBackStackEntryCount() < 1) {
                                                UrlNavigator.goHome(this);
                                            } else {
                                                int backStackLevel = fm.getBackStackEntryCount();
                                                // Only stacks with two or more entries are
                                                // processed; a single entry leaves this case with no
                                                // action.
                                                if (backStackLevel >= 2) {
                                                    BaseWebFragment firstResponder = getCurrentFragment();
                                                    // Fragments at levels 0, 1 and 2 come from
                                                    // UrlNavigator.getFragmentAtLevel; level 3 is read
                                                    // only when three or more entries exist.
                                                    BaseWebFragment secondResponder = UrlNavigator.getFragmentAtLevel(this, 0);
                                                    BaseWebFragment prevResponder = UrlNavigator.getFragmentAtLevel(this, 1);
                                                    BaseWebFragment prevFragment = UrlNavigator.getFragmentAtLevel(this, 2);
                                                    BaseWebFragment fourthFragment = null;

                                                    int fourthFragmentIndex = -1;
                                                    if (backStackLevel >= 3) {
                                                        fourthFragment = UrlNavigator.getFragmentAtLevel(this, 3);
                                                    }

                                                    int indexOfPrevious = UrlNavigator.findBackStackIndex(this,
                                                            RenviTroCreator.create(firstResponder.getTag()));

                                                    // If the current fragment's url is not found in the
                                                    // back stack (-1), the level-1 fragment becomes the
                                                    // fourth target. Otherwise the window shifts down
                                                    // one level, so firstResponder becomes the level-0
                                                    // fragment.
                                                    if (indexOfPrevious == -1) {
                                                        fourthFragment = prevResponder;
                                                    } else { //page load from first responder
                                                        firstResponder = secondResponder;
                                                        secondResponder = prevResponder;
                                                        prevResponder = prevFragment;
                                                    }

                                                    // The plugin status of the first two fragments picks
                                                    // the pop target: both plugin pops to
                                                    // fourthFragment, neither plugin pops to
                                                    // prevResponder, and a mix pops to secondResponder.
                                                    boolean pluginNav = UrlNavigator
                                                            .isPluginFragment(firstResponder);

                                                    int secondFragmentIndex = secondResponder != null
                                                            ? UrlNavigator.findBackStackIndex(this,
                                                                    RenviTroCreator.create(secondResponder.getTag()))
                                                            : -1;
                                                    int prevIndex = prevResponder != null
                                                            ? UrlNavigator.findBackStackIndex(this,
                                                                    RenviTroCreator.create(prevResponder.getTag()))
                                                            : -1;
                                                    if (fourthFragment != null) {
                                                        fourthFragmentIndex = UrlNavigator.findBackStackIndex(this,
                                                                RenviTroCreator.create(fourthFragment.getTag()));
                                                    }

                                                    if (secondResponder != null) {
                                                        boolean internalPostPluginNav = UrlNavigator
                                                                .isPluginFragment(secondResponder);

                                                        if (pluginNav && internalPostPluginNav) {
                                                            // Pops to the entry located by findBackStackIndex
                                                            // and keeps it (flag 0), then reloads that fragment
                                                            // with its own currentUrl through onIntentLoaded.
                                                            if (fourthFragment != null && fourthFragmentIndex >=
                                                                    0 && fm.popBackStackImmediate(fourthFragmentIndex, 0)) {

                                                                KgoFragment fourthFragmentTyped = ((KgoFragment)fourthFragment);
                                                                MutableRenviTro homeUrl = RenviTroCreator.create(fourthFragmentTyped.currentUrl);
                                                                if (homeUrl != null && homeUrl.getAbsoluteUrl() != null) {
                                                                    String url = homeUrl.getAbsoluteUrl();

                                                                    fourthFragment.onIntentLoaded(homeUrl);

                                                                } else {
                                                                    throw new Exception("Last accessed URL is null in third previous fragment.");
                                                                }

                                                            } else {
                                                                throw new Exception("Third previous fragment is null, or failed to pop backstack.");
                                                            }
                                                        } else if (!pluginNav && !internalPostPluginNav) {
                                                            if (prevResponder != null && fm.popBackStackImmediate(prevIndex, 0)) {
                                                                KgoFragment prevResponderTyped = ((KgoFragment)prevResponder);

                                                                MutableRenviTro homeUrl = RenviTroCreator.create(prevResponderTyped.currentUrl);
                                                                if (homeUrl != null && homeUrl.getAbsoluteUrl() != null) {
                                                                    String url = homeUrl.getAbsoluteUrl();

                                                                    prevResponder.onIntentLoaded(homeUrl);
                                                                } else {
                                                                    throw new Exception("Last accessed URL is null in second previous fragment.");
                                                                }

                                                            } else {
                                                                throw new Exception("Second previous fragment is null, or failed to pop backstack.");
                                                            }
                                                        } else { //one is plugin view and other is internalwebpage
                                                            // In the mixed case secondResponder is reloaded with
                                                            // a null url, and a pop that fails does nothing
                                                            // further.
                                                            if (fm.popBackStackImmediate(secondFragmentIndex, 0)) {
                                                                KgoFragment prevResponderTyped = ((KgoFragment)prevResponder);
                                                                String url = prevResponderTyped.homeUrl;

                                                                secondResponder.onIntentLoaded(null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        } catch (Exception rex) {
                                            rex.toString();
                                            UrlNavigator.goHome(this);
                                        }
                                        break;
                                    default: //condition is not set to module, site, current or none, handled as XML url
                                        // Any other customUrl value is treated as a url;
                                        // customRootNavigation is set before popping to it.
                                        MutableRenviTro endPoint = createRenviTro(customRoot);
                                        UrlNavigator.customRootNavigation = true;
                                        UrlNavigator.popToUrl(this, endPoint);
                                        break;
                                }
                            }

                            // Lifts the loader suppression set earlier in this method; the
                            // navigateTo paths above lift it themselves.
                            UrlNavigator.suppressLoader = false;
                        } else {
                            finish();
                        }
                    }
                }
            } else { //is site url, back hit on phone does not close webview from top level view
                // With no web fragment on screen, back closes the activity.
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show the splash dialog, reusing one that is already attached
        ConnectivityDialogFragment.Companion companion = ConnectivityDialogFragment.Companion;
        // Synchronizes on the ConnectivityDialogFragment companion so that finding and showing the
        // splash dialog happen as one step. A dialog already attached under
        // "splash_screen_dialog", for example after recreation, is reused, and a new one is made
        // only when none of that type exists.
        VersionCheckCallback onAttached = new VersionCheckCallback(this);
        synchronized (companion) {
            Fragment existing = null;
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if ("splash_screen_dialog".equals(fragment.getTag())) {
                    existing = fragment;
                    break;
                }
            }

            ConnectivityDialogFragment splash = null;
            if (existing instanceof ConnectivityDialogFragment) {
                splash = (ConnectivityDialogFragment) existing;
            }
            if (splash == null) {
                splash = new ConnectivityDialogFragment();
            }

            // A dialog not yet added runs the version check from its ready callback once it is
            // shown; one that is already added runs the check at once.
            if (!splash.isAdded()) {
                splash.setOnReadyCallback(new SplashDialogShowAction(onAttached, splash));
                splash.show(getSupportFragmentManager(), "splash_screen_dialog");
            } else {
                onAttached.invoke(splash);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops all pending handlers; startActivityForHandler creates a new map if it is needed
        // later.
        super.onDestroy();
        this.pendingResults = null;
    }

    /*
     * Stores the url of the new intent in the current intent's extras
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Merges the new intent into getIntent() instead of replacing it, so onResume finds its
        // url there; newIntentReceived is set only when there was something to merge.
        Bundle extras = intent.getExtras();
        MutableRenviTro url = RenviTroCreator.fromIntent(intent);
        // With no extras, only the url parsed by RenviTroCreator.fromIntent is stored. With no url
        // either, the method returns without setting newIntentReceived.
        if (extras == null || extras.isEmpty()) {
            if (url != null) {
                getIntent().putExtra("url", url.getAbsoluteUrl());
            } else {
                return;
            }
        } else {
            if (url != null) {
                // The parsed url overrides any url extra already present and is stored in absolute
                // form.
                extras.putString("url", url.getAbsoluteUrl());
            }
            getIntent().putExtras(extras);

            BaseWebFragment f = getCurrentFragment();

            //show loader in case of slow loading content
            if (extras != null && extras.containsKey("url")
                    && f != null) {
                showBottomLoader();
            }
        }

        newIntentReceived = true;
    }

    @Override
    public void onPause() {
        // Dismisses the tracked dialogs and pauses the current fragment, then unregisters the
        // reload receiver to match its registration in onResume.
        super.onPause();
        BaseWebFragment f = getCurrentFragment();

        dismissDialogs();
        if (f != null) {
            f.onPause();
        }

        // if user returns to broken page during session
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
    }

    /*
     * Will do nothing if login in process or just finished
     */
    @Override
    public void onResume() {
        super.onResume();

        // Checks run in a fixed order: notification state, receiver registration, return from
        // login or refresh, launch with no content, content already loading, and finally a url
        // from a new intent.
        hideBottomLoader();
        Intent newIntent = getIntent();
        MutableRenviTro url = null;

        //if return from background notification, read in intent extras
        if (newIntent != null) {
            Bundle mdExtras = getIntent().getExtras();

            // The STATE and url extras are removed before acting, so a notification is handled
            // only once. A STATE_NOTIFICATION_RECEIVED resume returns before the reload receiver
            // is registered, and other STATE values fall through.
            if (mdExtras != null && mdExtras.containsKey("STATE")) {
                String desiredState = mdExtras.getString("STATE");
                if (desiredState != null && !desiredState.isEmpty()) {
                    newIntent.removeExtra("STATE");
                    newIntent.removeExtra("url");
                    setIntent(newIntent);

                    if (desiredState.equals("STATE_NOTIFICATION_RECEIVED")) {
                        String startupUrl = mdExtras.getString("url");
                        url = createRenviTro(startupUrl);
                        // only a new intent's: the intent the screen was created with is opened by the start (LaunchIntentHandler)
                        if (url != null && newIntentReceived) {
                            Log.w(LOG_TAG, "new intent url: " + url.getAbsoluteUrl());
                            UrlNavigator.navigateTo(this, url,
                                    !"external".equals(url.getType()));
                        }

                        return;
                    }
                }
            }
        }

        // Registered only on paths that reach this point; onPause unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                reloadReceiver, new IntentFilter(BusySnackbar.TAG));

        Fragment activeFragment = getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);

        // launch is true when the content frame holds no fragment or holds the splash fragment.
        boolean launch = activeFragment == null
                || SplashFragment.TAG.equals(activeFragment.getTag());

        // A LoginActivity.TAG extra or a refresh tag on the toolbar means the page is only
        // resumed, not reloaded: its WebView timers and rendering start again. The content frame
        // fragment is cast to BaseWebFragment for this.
        if ((newIntent != null && newIntent.getExtras() != null && newIntent.getExtras().containsKey(LoginActivity.TAG)) || toolbar.getTag(R.string.refresh) != null) { //is return from login activity/request OR navtap
            // failure, do not refresh, just view again
            Log.w(LOG_TAG, "onResume has extra, has tag, do not refresh after return");
            if (!launch) {
                BaseWebFragment webFragment = (BaseWebFragment) activeFragment;
                WebView webView = webFragment.webView;
                if (webView != null) {
                    webView.resumeTimers();
                    webFragment.webView.onResume();
                }
            }

            return;
        }

        // With no content the action bar is hidden. Offline shows the launch network error, and a
        // failed hello request shows the splash again.
        if (launch) { // no content
            if(getSupportActionBar() != null)
                getSupportActionBar().hide();

            if (!KurogoApplication.instance.isOnline()) {
                KurogoBaseActivity.networkErrorAtLaunch(this);
                Log.e(LOG_TAG, "no network");

            } else if (HelloRequest.helloFailed) {
                UrlNavigator.showSplashFragment(this, true);
            }

            return;
        }

        activeFragment.onResume();

        // The content_frame tag set by startLoad marks content already being loaded. The tag and
        // newIntentReceived are cleared and nothing is navigated.
        if (toolbar.getTag(R.id.content_frame) != null) {
            // viewing content already loaded
            toolbar.setTag(R.id.content_frame, null);
            newIntentReceived = false;
            Log.w(LOG_TAG, "reset tag to null");
            return;
        }

        // A url from onNewIntent is opened once; newIntentReceived is reset first so later resumes
        // do not open it again.
        if (newIntentReceived) { // from navMenu or search
            newIntentReceived = false;

            if (UrlNavigator.navigationPending) {
                UrlNavigator.navigationPending = false;
            }

            if (newIntent != null && (intentExtras = newIntent.getExtras()).containsKey("url")) {
                if (getSupportActionBar() != null)
                    getSupportActionBar().hide();
                url = createRenviTro(intentExtras.getString("url", null));

                if (url != null) {
                    // this entering app onResume() not a pull menu click, must reset
                    // because return from web fragment on pull menu loads as new intent
                    // while a new instance of ModuleActivity is already resumed
                    Log.w(LOG_TAG, "new intent url: " + url.getAbsoluteUrl());
                    UrlNavigator.navigateTo(this, url,
                            !"external".equals(url.getType()));
                }
            }
        }
    }

    /**
     * Does no work off the UI thread: doInBackground posts a LoginSetupTask built from this task
     * and the first activity passed to execute. forceReload and pageUrl carry startLoad's
     * arguments to that task, and the one-argument constructor always forces a reload.
     */
    public static class PageLoadTask extends AsyncTask<ModuleActivity, Void, Void> {
        public final boolean forceReload;
        public String pageUrl;

        /**
         * Used by the request 21 result in onActivityResult, with forceReload fixed at true.
         */
        public PageLoadTask(String loadTag) {
            this.forceReload = true;
            this.pageUrl = loadTag;
        }

        @Override
        public Void doInBackground(ModuleActivity... activities) {
            if (activities != null) {
                ModuleActivity activity = activities[0];
                activity.runOnUiThread(new LoginSetupTask(this, activity));
            }

            return null;
        }

        public PageLoadTask(boolean forceReload, String loadTag) {
            this.forceReload = forceReload;
            this.pageUrl = loadTag;
        }
    }

    /*
     * Load kurogo-linked specific url within the app.
     * Hide the bottom progress bar once navigation is done.
     */
    public void navigateTo(String url) {
        // Sets suppressLoader for the whole call and clears it, along with navigationPending and
        // the loader, at the end whichever branch runs.
        UrlNavigator.suppressLoader = true;
        MutableRenviTro newUrl = createRenviTro(url);
        if (newUrl != null) {
            MutableRenviTro kgoFallback = UrlNavigator.resolveParentUrl(newUrl);
            String authority = newUrl.getParam("_kgologin_authority");

            BaseWebFragment fr = getCurrentFragment();

            // When the url has a parent fallback, the stack pops to it only while a LoginFragment
            // is on screen; otherwise this branch does nothing.
            if (kgoFallback != null) {
                String fallbackUrl = kgoFallback.getAbsoluteUrl();
                if (fr instanceof LoginFragment && fr.getActivity() instanceof ModuleActivity) {
                    UrlNavigator.popToUrl(this, kgoFallback);
                }
            } else if (AppConfig2.loginAuthority != null
                    && AppConfig2.loginAuthority.equals(authority) && AppConfig2.loginUrl != null) {
                // Without a fallback, a url whose _kgologin_authority parameter equals the
                // configured login authority opens the login url in a module activity.
                UrlNavigator.openModuleActivity(this, AppConfig2.loginUrl);
            }

            getToolbar().setTag(R.id.loginLoader, null);
            UrlNavigator.navigationPending = false;
        } else {
            // A null url goes home.
            UrlNavigator.goHome(this);
        }

        UrlNavigator.suppressLoader = false;
        UrlNavigator.navigationPending = false;
        setLoaderVisible(false);
    }

    /**
     * Returns false when the map is null (before the first registration or after onDestroy) or
     * empty; indexOfKey gives a negative value for keys that are absent.
     */
    public boolean hasPendingResult(int requestCode) {
        return pendingResults != null &&
                pendingResults.size() > 0 &&
                pendingResults.indexOfKey(requestCode) >= 0;
    }

    /**
     * Null entries are skipped, and the list is cleared afterwards so each dialog is dismissed
     * only once; onPause calls this.
     */
    public void dismissDialogs() {
        for (Iterator<AlertDialog> iterator = dialogs.iterator(); iterator.hasNext();) {
            AlertDialog d = iterator.next();
            if (d != null) {
                d.dismiss();
            }
        }
        dialogs.clear();

    }

    @Override
    public void runSearch(MutableRenviTro url) {
        // Closes the drawer before navigating to the search url.
        drawerLayout.closeDrawer(leftDrawer, true);
        UrlNavigator.navigateToUrl(this, url);
    }

    /**
     * load the current fragment on display in MAIN frame
     * @return fragment
     */
    public BaseWebFragment getCurrentFragment() {
        // Returns null while the splash fragment holds the content frame, even if another web
        // fragment is visible.
        FragmentManager fm = getSupportFragmentManager();
        Fragment fr = fm.findFragmentById(R.id.content_frame);
        if (fr instanceof SplashFragment) {
            return null;
        } else if (fr != null && (fr.isInLayout() || fr.isVisible())) {
            return (BaseWebFragment) fr;
        }

        // Otherwise returns the first BaseWebFragment in FragmentManager's list that is in layout
        // or visible, or null when there is none.
        List<Fragment> frList = fm.getFragments();
        for (Fragment f : frList) {
            if (f instanceof BaseWebFragment && (f.isInLayout() || f.isVisible())) {
                return (BaseWebFragment) f;
            }
        }

        return null;
    }

    public boolean hideCustomView() {
        FrameLayout fl = (FrameLayout) this.findViewById(R.id.customViewContainer);

        // Any state other than GONE counts as shown. Returns true only after it has removed the
        // views, restored the content frame and refreshed the action bar.
        if (fl != null && fl.getVisibility() != View.GONE) {
            fl.removeAllViews();
            fl.setVisibility(View.GONE);
            this.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            refreshCurrentFragment();

            return true;
        }

        return false;
    }

    /**
     * refresh the current fragment view such as actionbar or layout
     * alternative method that does not trigger re-creation of fragment
     * so content reloads not required
     */
    public void refreshCurrentFragment() {
        // Only the action bar is updated, through updateActionBar; the fragment and its WebView
        // are not recreated or reloaded.
        BaseWebFragment f = getCurrentFragment();
        updateActionBar(f);
    }

    @Override
    public void userMenuUpdate(NavigationMenu m) {
        // Null menus are ignored. Otherwise the base class takes the menu and the options menu is
        // rebuilt on the UI thread.
        if (m != null) {
            super.userMenuUpdate(m);
            runOnUiThread(invalidateMenuTask);
        }
    }

    public void updateActionBar(final BaseWebFragment f) {
        // A null or splash fragment resets the action bar. Otherwise the theme's text colour is
        // applied and the title is set once both menus are loaded; if either is missing,
        // menuUpdatePending is set instead.
        if (f == null || (SplashFragment.TAG.equals(f.getTag()))) {
            runOnUiThread(new ActionBarResetter(this));
        } else {
            SiteTheme site = AppConfig2.getTheme();
            if (site != null) {
                toolbar.setTitleTextColor(site.navbarTextColor);
            }
            NavigationMenu m = AppConfig2.getNavigationMenu();
            if (m != null && AppConfig2.getUserMenu() != null) {
                if (f instanceof KgoFragment) {
                    // prevF is whatever getCurrentFragment returns at call time, which can be f
                    // itself.
                    BaseWebFragment prevF = getCurrentFragment();
                    boolean loggedIn = Boolean.valueOf(AppConfig2.getLoggedIn());
                    boolean clearActionBar = false;
                    if (prevF instanceof KgoFragment) {
                        // The bar is cleared only when the user is logged out and both the
                        // on-screen fragment and f match per urlsMatch. Boolean.valueOf treats any
                        // value other than "true", in any case, as logged out.
                        clearActionBar =
                                !loggedIn && UrlNavigator.urlsMatch(prevF);
                    }

                    if (clearActionBar && UrlNavigator.urlsMatch(f)) {
                        runOnUiThread(new ActionBarClearer(this));
                    } else {
                        runOnUiThread(new DrawerTitleUpdater(this, f));
                    }
                } else {
                    runOnUiThread(new DrawerTitleUpdater(this, f));
                }
            } else {
                menuUpdatePending = true;
            }
        }
    }

    public void startLoad(String tag, boolean foreReload) {
        // The tag stored under content_frame is what onActivityResult request 21 and onResume read
        // back, so it is set before the task starts.
        toolbar.setTag(R.id.content_frame, tag);
        PageLoadTask loadPage = new PageLoadTask(foreReload, tag);
        loadPage.execute(this);
    }

    /** Clears what a failed load left on screen before a retry: the snackbar is dismissed. */
    public void clearNetworkError() {
        // Does nothing when no snackbar exists or it is not on screen.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public void resetNavigation() {
        // Shows the splash again and clears the anchor and drawer tags before the menus are
        // rebuilt.
        UrlNavigator.showSplashFragment(this, true);
        this.findViewById(R.id.anchor).setTag(null);
        drawerLayout.setTag(R.id.drawer_layout, null); //for orientation change

        if (leftDrawerList.getFooterViewsCount() > 0) {
            leftDrawerList.removeFooterView(footerView);
            footerView = null;
        }

        // The search header is removed only when more than one header exists, so the first header
        // stays.
        if (leftDrawerList.getHeaderViewsCount() > 1) {
            leftDrawerList.removeHeaderView(searchView);
            searchView = null;
        }

        // Reloads both menus and the app config, then reapplies the theme, refreshes the action
        // bar and reruns configuration handling for the current configuration.
        new NavigationMenuLoadTask().execute();
        new UserMenuLoadTask().execute();

        AppConfig2.loadConfig(this);

        SiteTheme.addListener(this);
        if (AppConfig2.getTheme() != null) {
            applyThemeToToolbar(AppConfig2.getTheme());
        }

        refreshCurrentFragment();
        this.onConfigurationChanged(getResources().getConfiguration());
    }

    public void setLoaderVisible(boolean visible) {
        // Does nothing when no visible web fragment exists, for example while the splash fragment
        // holds the content frame and getCurrentFragment returns null.
        BaseWebFragment f = getCurrentFragment();
        if (f != null && f.isVisible()) {
            if (visible) {
                showBottomLoader();
            } else {
                hideBottomLoader();
            }
        }
    }

    /**
     * Creates a KgoUrl for the given url, or returns null when the url is null.
     * Fails when RenviTroCreator has not been initialized.
     */
    private static MutableRenviTro createRenviTro(String url) {
        // This check runs before the null check, so even a null url throws while RenviTroCreator is
        // uninitialised. Every caller here relies on that init having run, and a null url
        // otherwise yields null rather than an exception.
        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
            throw ModuleActivity.<RuntimeException>sneakyThrow(
                    new Exception("RenviTroCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        return RenviTroCreator.create(url);
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so any Throwable, even a checked Exception,
        // leaves here undeclared. The RuntimeException return type lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }

}
