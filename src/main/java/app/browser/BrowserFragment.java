/*
 * Shows a web page inside the app, with a bottom bar of back, forward, refresh and open-externally
 * buttons. The address arrives as the "url" argument. onViewCreated configures the WebView and the
 * buttons. onIntentLoaded turns an address into a RenviTro, decides where it should go and starts
 * a LoadUrlTask. That task fetches the page off the main thread and hands downloads, PDFs and
 * calendar files to launchers. It also checks redirects, and its onPostExecute shows the content,
 * opens it elsewhere or reports an error. pageAddress, lastUrl and the WebView's history are
 * shared between the click listener, onIntentLoaded and updateNavigationButtons.
 */
package app.browser;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welbemex.imodo.R;

import java.util.Locale;

import app.error.ErrorDetails;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.launch.ContentUtils;
import app.launch.UrlNavigator;
import app.page.PageOptions;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.pagerefresh.CacheUtils;
import app.util.CalendarIntentLauncher;
import app.util.IntentLauncher;
import app.util.UrlUtils;
import app.webview.ModuleWebViewClient;
import app.webview.WebViewHelper;
import kotlin.jvm.functions.Function0;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.api.OKGoInterceptor;
import welbemex.kurogo.application.KurogoApplication;
import welbemex.kurogo.views.BottomBarLoader;
import okhttp3.Response;

public class BrowserFragment extends BaseWebFragment {
    public static final String TAG4 = BrowserFragment.class.getSimpleName();
    public ImageButton backButton;
    public PageOptions pageOptions;
    public ImageButton externalButton;
    public ImageButton refreshButton;
    public ImageButton forwardButton;
    /**
     * Address of the page being shown. It is copied from the "url" argument in onCreateView and
     * refreshed from the WebView after back, forward or an external open. onIntentLoaded(null)
     * reloads this address.
     */
    public String pageAddress;
    /**
     * Null until onCreateView finds the bar, and set back to null when the fragment has no
     * address. updateNavigationButtons does nothing while it is null.
     */
    public View bottomMenu = null;
    /**
     * Set at the end of onViewCreated and cleared at the end of every onResume. So the first
     * resume after creation leaves the bottom loader showing, and later resumes hide it.
     */
    public boolean bottomLoaderShown = false;

    /**
     * One listener serves all four bar buttons, switching on the view id. A button is disabled at
     * the start of a click to block repeated taps. It is re-enabled only on the paths where its
     * action ran, so a button whose action could not run stays disabled.
     */
    public final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                v.setEnabled(false);
                Intent intent;

                int id = v.getId();
                if (id == R.id.urla_action_back) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        // pageAddress follows the history move, so a later external open or reload
                        // by address uses the page the user moved to.
                        pageAddress = webView.getUrl();
                        updateNavigationButtons();
                        v.setEnabled(true);
                    } else {
                        Log.w(TAG4, "back should already be disabled");
                    }
                } else if (id == R.id.urla_action_forward) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        pageAddress = webView.getUrl();
                        updateNavigationButtons();
                        v.setEnabled(true);
                    }
                } else if (id == R.id.urla_action_refresh) {
                    if (webView.getUrl() == null) {
                        Log.w(TAG4, "null mPageAddress in refresh");
                    } else {
                        // Clears the cache, including disk files, before reloading, so the page is
                        // fetched again instead of served from cache.
                        webView.clearCache(true);
                        String url = webView.getUrl();
                        MutableRenviTro mutableRenviTro;
                        // Both providers must be set by RenviTroCreator.init(), or this throws. A
                        // null URL yields null, which onIntentLoaded treats as a reload of
                        // pageAddress.
                        if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                            throw new Exception("RenviTroCreator.init() must be called before calling create()");
                        } else if (url == null) {
                            mutableRenviTro = null;
                        } else {
                            Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                            if (appUrlProvider == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                                throw null;
                            }
                            Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                            if (baseUrlProvider != null) {
                                mutableRenviTro = new RenviTroImpl(url, appUrlProvider, baseUrlProvider);
                            } else {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                                throw null;
                            }
                        }
                        // Reuses the intent path with a non-null RenviTro, so the reload starts a
                        // LoadUrlTask with no arguments.
                        onIntentLoaded(mutableRenviTro);
                    }
                    v.setEnabled(true);
                } else if (id == R.id.urla_action_external) {
                    // Prefers the WebView's live URL and falls back to the stored pageAddress. The
                    // page then opens in whatever app handles ACTION_VIEW for it.
                    if (webView.getUrl() != null) {
                        pageAddress = webView.getUrl();
                    }
                    if (pageAddress != null) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(pageAddress));
                        startActivity(intent);
                        v.setEnabled(true);
                    } else {
                        Log.w(TAG4, "mPageAddress activity external action has empty URL");
                    }
                }
            } catch (Throwable thrown) {
                // Rethrows anything thrown here, including the checked exception from the init
                // check, without wrapping it.
                throw sneakyThrow(thrown);
            }
        }
    };

    /**
     * Background loader built on ReloadTask, which supplies fragmentRef, currentUrl and the
     * address passed in. doInBackground returns a content-info array or null. Index 0 is used as a
     * URL or file name and index 2 as a MIME type. onPostExecute picks a display path from that
     * array.
     */
    public static class LoadUrlTask extends ReloadTask {
        /**
         * Stays 0 unless the direct fetch below succeeds. onPostExecute compares it with 401.
         */
        public int responseCode;

        public LoadUrlTask(BrowserFragment contentFragment, String pageAddress, String currentUrl) {
            super(contentFragment, pageAddress, currentUrl);
        }

        @Override
        public String[] doInBackground(Object... obj) {
            Fragment fragment = fragmentRef.get();
            // The fragment is held through a reference that may be cleared. Once it is gone, the
            // task cancels itself and returns nothing.
            if (fragment == null) {
                cancel(true);
                return null;
            }
            FragmentActivity activity = fragment.getActivity();
            MutableRenviTro parse = RenviTroCreator.create(currentUrl);
            // URLs carrying _renvitro_download are fetched as downloads. PDFs go to a document
            // viewer; text/calendar or .ics goes to the calendar. The task then always returns
            // null.
            if (parse != null && parse.hasParam("_renvitro_download")) {
                Context context = fragment.getContext();
                String downloadUrl = currentUrl;
                String tag = CalendarIntentLauncher.TAG;
                // A gateway-timeout response is logged and closed, and nothing is launched.
                Response response = CacheUtils.fetchDownload(context, downloadUrl);
                if (OKGoInterceptor.isGatewayTimeout(response)) {
                    Log.e(CalendarIntentLauncher.TAG, "bad response: " + downloadUrl);
                    if (response != null) {
                        response.close();
                    }
                } else if (response != null) {
                    String[] contentInfo = ContentUtils.getContentInfo(response);
                    if (contentInfo != null && contentInfo[2] != null) {
                        if (contentInfo[2].equals("application/pdf")) {
                            CalendarIntentLauncher.launchDocument(context, response, contentInfo[2]);
                            cancel(false);
                        } else if (contentInfo[2].equals("text/calendar") || contentInfo[0].endsWith(".ics")) {
                            CalendarIntentLauncher.launchCalendar(context, downloadUrl);
                            cancel(false);
                            Uri.parse(downloadUrl).getLastPathSegment();
                        }
                    }
                    // Every response except a PDF one is closed here. The PDF response is passed
                    // to launchDocument and left open.
                    if (contentInfo == null || !"application/pdf".equals(contentInfo[2])) {
                        response.close();
                    }
                }
                return null;
            }
            // A task started with execute() and no arguments (a refresh, or an intent with a
            // RenviTro) uses ReloadTask's own loading. execute(true) from a null intent fetches
            // the page directly below.
            if (obj.length == 0) {
                return super.doInBackground(obj);
            }
            Response response = CacheUtils.fetchPage(fragment.getContext(), currentUrl);
            // The fetch counts when it succeeds, or when its code is 999 and it is not a redirect.
            // Only then is responseCode recorded.
            if (response != null && (response.isSuccessful() || response.code() == 999 && !response.isRedirect())) {
                this.responseCode = response.code();
                String[] contentInfo = ContentUtils.getContentInfo(response);
                response.close();
                // A calendar response is handed to the calendar launcher, and the task is
                // cancelled so onPostExecute does not also display it.
                if (contentInfo != null && (contentInfo[2].equals("text/calendar") || contentInfo[0].endsWith(".ics"))) {
                    CalendarIntentLauncher.launchCalendar(fragment.getContext(), contentInfo[0]);
                    cancel(false);
                    return null;
                }
                return contentInfo;
            }
            Log.w(ReloadTask.TAG, "unsuccessful LoadUrl task " + (response == null ? "null response" : Integer.valueOf(response.code())));
            if (response != null) {
                response.close();
            }
            // For a redirect, the Location header is parsed. If UrlNavigator handles that target,
            // the task is cancelled, so no error is shown. Otherwise null is returned and
            // onPostExecute reports an error.
            if (response != null && response.isRedirect()) {
                MutableRenviTro redirectUrl = RenviTroCreator.create(response.header("Location"));
                if (redirectUrl != null && redirectUrl.getExternalUrl() != null && activity instanceof ModuleActivity
                        && UrlNavigator.handleUrl((ModuleActivity) activity, redirectUrl)) {
                    cancel(true);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String[] result) {
            // Clears isLoaded first. It then returns early when the fragment or activity is gone,
            // the activity is finishing or the task was cancelled. The download, calendar and
            // handled-redirect paths all end that way.
            ModuleActivity currentActivity = null;
            BaseWebFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.isLoaded = false;
                currentActivity = (ModuleActivity) fragment.getActivity();
            }
            if (currentActivity == null || currentActivity.isFinishing() || isCancelled()) {
                Log.w(ReloadTask.TAG, "LoadUrl task has no context");
                return;
            }
            if (result == null) {
                ErrorDetails.showError(currentActivity);
            } else if (responseCode == 401) {
                if (result.length <= 0 || TextUtils.isEmpty(result[0])) {
                    fragment.webView.loadUrl(currentUrl);
                } else {
                    fragment.webView.loadUrl(result[0]);
                }
                return;
            } else if (result.length <= 2 || TextUtils.isEmpty(result[2]) || UrlUtils.TEXT_MIME_TYPES.contains(result[2])) {
                ContentUtils.showContent(fragment, result);
            } else if ("application/pdf".equals(result[2])) {
                new CalendarIntentLauncher(result[0], currentActivity).execute(new Void[0]);
            } else if (fragment.getContext() != null) {
                IntentLauncher.openUri(fragment.getContext(), Uri.parse(result[0]));
            }
            ((BrowserFragment) fragment).updateNavigationButtons();
            currentActivity.hideBottomLoader();
        }
    }

    /**
     * The address travels as the "url" argument. onCreateView copies it into pageAddress, and
     * getViewModelKey returns it as the key.
     */
    public static BrowserFragment newInstance(String str) {
        BrowserFragment browserFragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", str);
        browserFragment.setArguments(bundle);
        return browserFragment;
    }

    @Override
    public String getViewModelKey() {
        // Each address gives its own key. Without arguments, every instance shares the fixed
        // string.
        Bundle arguments = getArguments();
        if (arguments != null) {
            return arguments.getString("url");
        }
        return "OKBrowserFragment";
    }

    @Override
    public void onIntentLoaded(MutableRenviTro url) {
        try {
            MutableRenviTro renviTro;
            boolean intentOriginallyNull = false;
            if (url == null) {
                intentOriginallyNull = true;
                String previousUrl = pageAddress;
                // Throws if RenviTroCreator.init() has not run. A null pageAddress leaves nothing to
                // load, and the method ends without a task.
                if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                    throw new Exception("RenviTroCreator.init() must be called before calling create()");
                } else if (previousUrl == null) {
                    renviTro = null;
                } else {
                    Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                    if (appUrlProvider == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                        throw null;
                    }
                    Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                    if (baseUrlProvider != null) {
                        renviTro = new RenviTroImpl(previousUrl, appUrlProvider, baseUrlProvider);
                    } else {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                        throw null;
                    }
                }
            } else {
                renviTro = url;
            }
            if (renviTro != null) {
                String fragmentUrl = renviTro.getExternalUrl();
                String scheme = Uri.parse(fragmentUrl).getScheme();
                // http and https targets load in this fragment: the loader is hidden and lastUrl
                // records the page now in the WebView. Other schemes go to UrlNavigator first. If
                // it declines, the WebView's current URL is loaded instead, and with no page
                // loaded an error toast shows and the activity goes back. An address with no
                // scheme skips both branches and is loaded as given.
                if (!TextUtils.isEmpty(scheme)) {
                    if (scheme.equals("http") || scheme.equals("https")) {
                        FragmentActivity activity = getActivity();
                        if (activity instanceof ModuleActivity) {
                            ((ModuleActivity) activity).hideBottomLoader();
                        }
                        if (webView != null && webView.getUrl() != null) {
                            RenviTroImpl currentRenviTro = null;
                            String currentUrl = webView.getUrl();
                            if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                                throw new Exception("RenviTroCreator.init() must be called before calling create()");
                            }
                            if (currentUrl != null) {
                                Function0<String> appUrlProvider = RenviTroCreator.getAppUrl;
                                if (appUrlProvider == null) {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getAppUrl");
                                    throw null;
                                }
                                Function0<String> baseUrlProvider = RenviTroCreator.getBaseUrl;
                                if (baseUrlProvider == null) {
                                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("getBaseUrl");
                                    throw null;
                                }
                                currentRenviTro = new RenviTroImpl(currentUrl, appUrlProvider, baseUrlProvider);
                            }
                            if (currentRenviTro != null) {
                                // For example, with the WebView on page A and a request for page
                                // B, the task receives A as the last URL and B as the URL to load.
                                lastUrl = currentRenviTro.getExternalUrl();
                            }
                        }
                    } else {
                        ModuleActivity activity = (ModuleActivity) getActivity();
                        if (UrlNavigator.handleUrl(activity, renviTro)) {
                            return;
                        }
                        if (webView == null || webView.getUrl() == null) {
                            // Without a page to fall back to there is nothing to reload, so the
                            // user is told and taken back.
                            Toast.makeText(activity, getString(R.string.generic_error_description), 0).show();
                            if (activity != null) {
                                activity.onBackPressed();
                                return;
                            }
                            return;
                        }
                        fragmentUrl = webView.getUrl();
                    }
                }
                // The argument to execute only selects the path in doInBackground; its value is
                // never read.
                if (!intentOriginallyNull) {
                    String lastLoadedUrl = lastUrl;
                    new LoadUrlTask(this, lastLoadedUrl, fragmentUrl).execute();
                    return;
                }
                String lastLoadedUrl = lastUrl;
                new LoadUrlTask(this, lastLoadedUrl, fragmentUrl).execute(true);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Does nothing while detached. When online, the bottom bar goes from VISIBLE (0) to GONE (8);
     * offline it stays up. Then the buttons are refreshed and the activity's loader is hidden.
     */
    public void finishLoading() {
        if (getActivity() != null) {
            boolean online = KurogoApplication.instance.isOnline();
            if (online && bottomBar.getVisibility() == 0) {
                bottomBar.setVisibility(8);
            }
            updateNavigationButtons();
            FragmentActivity activity = getActivity();
            if (activity instanceof ModuleActivity) {
                ((ModuleActivity) activity).hideBottomLoader();
            }
        }
    }

    /**
     * MULTIPLY tints the icon with the theme colour and keeps its shape. darkBG picks the dark
     * button background.
     */
    public void styleButton(ImageButton image, int color, boolean darkBG) {
        if (darkBG) {
            image.setBackgroundResource(R.drawable.bg_browser_btn_dk);
        } else {
            image.setBackgroundResource(R.drawable.bg_browser_btn);
        }
        image.getDrawable().setColorFilter(new PorterDuffColorFilter(
                color, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * An alpha of 102 out of 255 shows a disabled icon at 40% opacity, and 255 shows an enabled
     * one fully. invalidate makes the change visible at once.
     */
    public final void updateButtonAlpha(ImageButton button) {
        if (button.isEnabled()) {
            button.getDrawable().setAlpha(255);
        } else {
            button.getDrawable().setAlpha(102);
        }
        button.invalidate();
    }

    /**
     * Relies on onViewCreated having found the buttons, and a null bottomMenu marks the case where
     * they were never looked up. Back and forward follow the WebView history. Refresh is off only
     * while the WebView has no URL.
     */
    public final void updateNavigationButtons() {
        if (bottomMenu == null) {
            return;
        }
        backButton.setEnabled(webView.canGoBack());
        updateButtonAlpha(backButton);
        forwardButton.setEnabled(webView.canGoForward());
        updateButtonAlpha(forwardButton);
        if (webView != null && webView.getUrl() == null) {
            refreshButton.setEnabled(false);
        } else {
            refreshButton.setEnabled(true);
        }
        updateButtonAlpha(refreshButton);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = super.onCreateView(layoutInflater, container, savedInstanceState);
        if (inflatedView == null) {
            return null;
        }

        webView = (WebView) inflatedView.findViewById(R.id.urla_WebView);
        bottomBar = (BottomBarLoader) inflatedView.findViewById(R.id.urla_bottomBarLoader);
        bottomMenu = inflatedView.findViewById(R.id.urla_bottomMenu);
        if (getArguments() != null) {
            pageAddress = getArguments().getString("url");
        }
        return inflatedView;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (!bottomLoaderShown) {
            Log.w(TAG4, "resume hide bottom loader");
            if (activity instanceof ModuleActivity) {
                ((ModuleActivity) activity).hideBottomLoader();
            }
        }
        if (bottomMenu != null) {
            SiteTheme theme = AppConfig2.getSiteTheme();
            if (theme != null) {
                bottomMenu.setBackgroundColor(theme.navbarBackgroundColor);
                boolean isDark = false;
                if (!TextUtils.isEmpty(theme.navbarIconStyle) && theme.navbarIconStyle.toLowerCase(Locale.ENGLISH).contains("dark")) {
                    isDark = true;
                }
                styleButton(backButton, theme.navbarTextColor, isDark);
                styleButton(forwardButton, theme.navbarTextColor, isDark);
                styleButton(refreshButton, theme.navbarTextColor, isDark);
                styleButton(externalButton, theme.navbarTextColor, isDark);
            }
            if (!bottomLoaderShown) {
                Log.w(TAG4, "resume hide bottom loader");
                if (activity instanceof ModuleActivity) {
                    ((ModuleActivity) activity).hideBottomLoader();
                }
            } else {
                Log.w(TAG4, "no theme for browser buttons");
            }
            updateNavigationButtons();
        }
        bottomLoaderShown = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an address the app goes home. bottomMenu is nulled so later button updates are
        // skipped, and none of the setup below runs.
        if (TextUtils.isEmpty(pageAddress)) {
            Log.e(TAG4, "Fragment error, browser type with no url, returning home");
            ContentUtils.returnHome = true;
            UrlNavigator.goHome((ModuleActivity) getActivity());
            bottomMenu = null;
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ModuleActivity) {
            ((ModuleActivity) activity).showBottomLoader();
        }
        if (getContext() != null) {
            WebViewHelper.configure(getContext(), webView);
        }
        // The client gets this fragment and getLinkType, so a subclass that overrides getLinkType
        // changes what the client receives.
        webView.setWebViewClient(new ModuleWebViewClient(this, getLinkType()));
        if (bottomMenu != null) {
            // All three navigation buttons start disabled until updateNavigationButtons sees the
            // WebView's state. The external button keeps its default enabled state.
            backButton = (ImageButton) view.findViewById(R.id.urla_action_back);
            backButton.setEnabled(false);
            forwardButton = (ImageButton) view.findViewById(R.id.urla_action_forward);
            forwardButton.setEnabled(false);
            refreshButton = (ImageButton) view.findViewById(R.id.urla_action_refresh);
            refreshButton.setEnabled(false);
            externalButton = (ImageButton) view.findViewById(R.id.urla_action_external);
            refreshButton.setOnClickListener(this.actionClickListener);
            backButton.setOnClickListener(this.actionClickListener);
            forwardButton.setOnClickListener(this.actionClickListener);
            externalButton.setOnClickListener(this.actionClickListener);
        }
        // Tells the following onResume to leave the loader showing, since a page load is starting.
        bottomLoaderShown = true;
        if (getActivity() != null) {
            ActionBar supportActionBar = ((ModuleActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.show();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_browser;
    }

    /**
     * Passed to ModuleWebViewClient in onViewCreated.
     */
    public String getLinkType() {
        return "internal";
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
