/*
 * Runs on the UI thread after PageCallback has decided that a response can be shown. The Referer
 * header becomes the new fragment's lastUrl. The fragment type is chosen from the request's
 * allowed actions, its _renvitro_nativebrowser value and the host of the page now shown.
 * ContentUtils.openPage receives the result together with the parsed header parts.
 */
package app.launch;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.browser.BaseWebFragment;
import app.browser.BrowserFragment;
import app.browser.KgoFragment;
import app.browser.NoNavBrowserFragment;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.page.PageOptions;

import welbemex.kurogo.activity.ModuleActivity;

import okhttp3.Headers;

/**
 * Builds the fragment that shows a loaded response, then opens it. Links without the external
 * action stay in a KgoFragment. External links use a BrowserFragment unless _renvitro_nativebrowser
 * says otherwise.
 */
public final class OpenLinkTask implements Runnable {
    public final ModuleActivity activity;
    public final Headers headers;
    public final PageOptions pageInfo;
    public final MutableRenviTro request;
    /**
     * Header parts from ContentUtils.parseResponse, passed through to openPage unchanged.
     */
    public final String[] tags;

    public OpenLinkTask(ModuleActivity moduleActivity, PageOptions pageOptions, Headers headers, MutableRenviTro mutableRenviTro, String[] strArr) {
        this.activity = moduleActivity;
        this.pageInfo = pageOptions;
        this.headers = headers;
        this.request = mutableRenviTro;
        this.tags = strArr;
    }

    @Override // java.lang.Runnable
    public final void run() {
        BaseWebFragment browserFragment;
        ModuleActivity activity = this.activity;
        PageOptions pageOptions = this.pageInfo;
        Headers headers = this.headers;
        MutableRenviTro request = this.request;
        String[] strArr = this.tags;
        // This is null when the response had no Referer header.
        String lastUrl = headers.get("Referer");
        String str = ContentUtils.TAG;
        // Without the external action, the page stays in a KgoFragment that carries the page
        // options.
        if (!request.isActionAllowed("external")) {
            String fragment = request.getExternalUrl();
            KgoFragment kgoFragment = new KgoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", fragment);
            kgoFragment.setArguments(bundle);
            kgoFragment.pageOptions = pageOptions;
            browserFragment = kgoFragment;
            browserFragment.lastUrl = lastUrl;
        } else if (!request.hasParam("_renvitro_nativebrowser")) {
            browserFragment = BrowserFragment.newInstance(request.getExternalUrl());
            browserFragment.lastUrl = lastUrl;
        } else {
            // The value internal_page selects a NoNavBrowserFragment; any other value falls
            // through to the host comparison below.
            boolean equals = "internal_page".equals(request.getParam("_renvitro_nativebrowser"));
            browserFragment = null;
            if (equals) {
                request.getExternalUrl();
                String fragment2 = request.getExternalUrl();
                NoNavBrowserFragment noNavBrowserFragment = new NoNavBrowserFragment();
                Bundle bundle2 = new Bundle();
                bundle2.putString("url", fragment2);
                noNavBrowserFragment.setArguments(bundle2);
                noNavBrowserFragment.pageOptions = pageOptions;
                browserFragment = noNavBrowserFragment;
            } else {
                // Hosts are compared only when the current fragment is a KgoFragment with a known
                // URL. A request to the same host as the shown page stays in a KgoFragment.
                // Example: with the current page on host a, a request to host a gives a
                // KgoFragment, and a request to host b gives a BrowserFragment.
                BaseWebFragment currentFragment = activity.getCurrentFragment();
                if (currentFragment instanceof KgoFragment) {
                    String str3 = ((KgoFragment) currentFragment).currentUrl;
                    // Building a URL needs RenviTroCreator to be initialised first; fail loudly
                    // otherwise.
                    if (RenviTroCreator.getAppUrl == null || RenviTroCreator.getBaseUrl == null) {
                        throw sneakyThrow(new Exception("RenviTroCreator.init() must be called before calling create()"));
                    }
                    RenviTroImpl create = str3 == null ? null : new RenviTroImpl(str3, RenviTroCreator.getAppUrl, RenviTroCreator.getBaseUrl);
                    if (create != null && !TextUtils.isEmpty(create.getExternalUrl())) {
                        String currentHost = Uri.parse(create.getExternalUrl()).getHost();
                        String requestHost = Uri.parse(request.getExternalUrl()).getHost();
                        // A request URL with no host never matches, even if the current URL lacks
                        // one too.
                        if (requestHost != null && requestHost.equals(currentHost)) {
                            String fragment3 = request.getExternalUrl();
                            KgoFragment kgoFragment2 = new KgoFragment();
                            Bundle bundle3 = new Bundle();
                            bundle3.putString("url", fragment3);
                            kgoFragment2.setArguments(bundle3);
                            kgoFragment2.pageOptions = pageOptions;
                            browserFragment = kgoFragment2;
                            request.getExternalUrl();
                        }
                    }
                }
            }
            // Any case in this branch that found no other fragment falls back to a
            // BrowserFragment.
            if (browserFragment == null) {
                request.getExternalUrl();
                browserFragment = BrowserFragment.newInstance(request.getExternalUrl());
            }
            // lastUrl is set after the choice, so every fragment from this branch gets it, the
            // NoNavBrowserFragment included.
            browserFragment.lastUrl = lastUrl;
        }
        ContentUtils.openPage(activity, request, browserFragment, strArr);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The erased cast rethrows the Throwable unchanged. The return type only lets the caller
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
