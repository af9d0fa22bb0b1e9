/*
 * Binds a WebView inside a SwipeRefreshLayout to a WebViewViewModel. executeBindings reads seven
 * LiveData fields and one plain field from the view model and applies them to the WebView: content
 * to load, a script to run, background color, page and chrome clients, a JavaScript interface and
 * a one-shot page refresh, while isLoading drives the refresh spinner. Each LiveData owns one bit
 * of dirtyFlags from 0x1 to 0x40, in the order of onFieldChange's cases; 0x80 marks a new view
 * model and 0x100 the first pass, which also configures WebSettings. Pull-to-refresh comes back
 * through RefreshListener to onRefresh, which asks the view model to reload.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbemex.imodo.R;

import app.handler.script.JavaScriptCallbackPayload;
import app.content.webview.KurogoContentWebViewClient;
import app.content.webview.WebContentData;
import app.binding.callback.RefreshListener;
import app.pagerefresh.PageRefreshData;
import app.pagerefresh.PageRefreshOptions;
import theme.SiteTheme;
import app.util.Event;
import app.webview.InterceptHeaders;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.content.viewmodel.WebViewViewModel;

public class WebViewBinding2 extends WebViewModelBindingBase implements RefreshListener.Handler {
    // Fields
    public long dirtyFlags = -1L;
    public final WebView webView;
    public final SwipeRefreshLayout refreshLayout;
    public final SwipeRefreshLayout.OnRefreshListener refreshListener;

    public WebViewBinding2(DataBindingComponent dataBindingComponent, View view) {
        // 7 is the number of observed LiveData slots, matching cases 0 to 6 of onFieldChange.
        super(dataBindingComponent, view, 7);

        // With no id map, the refresh layout and the WebView are found through the layout's
        // binding tags, in slots 0 and 1.
        Object[] objectsOfViews = mapBindings(dataBindingComponent, view, 2, null);
        refreshLayout = (SwipeRefreshLayout) objectsOfViews[0];
        refreshLayout.setTag(null);
        webView = (WebView) objectsOfViews[1];
        webView.setTag(null);
        view.setTag(R.id.dataBinding, this);

        // Created before requestRebind, so the first pass, which sets it on refreshLayout, has it.
        refreshListener = new RefreshListener(this, 1);

        synchronized (this) {
            // 256 is 0x100, the first-pass bit. Every mask in executeBindings includes it, so the
            // first pass applies the settings and every view-model value.
            dirtyFlags = 256L;
        }
        requestRebind();
    }

    // Methods

    @Override
    public boolean setVariable(int n, Object object) {
        // Only variable id 7 is accepted. Bit 0x80 is in every mask except the settings one, so a
        // new view model makes all of its values be read again without repeating the WebSettings
        // setup.
        if (7 == n) {
            webViewModel = (WebViewViewModel)object;
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long l;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change during binding sets new
            // bits and triggers another pass instead of being lost.
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        WebViewViewModel webViewModel = this.webViewModel;

        WebContentData webContentData = null; // 0x180
        JavaScriptCallbackPayload javaScriptCallbackPayload = null; // 0x181
        int backgroundColor = 0; // 0x182
        boolean isLoading = false; // 0x184
        KurogoContentWebViewClient webViewClient = null; // 0x188
        InterceptHeaders interceptHeaders = null; //0x190
        WebChromeClient chromeClient = null; //0x1a0
        Event<PageRefreshOptions> event = null; // 0x1c0

        // Each mask is 0x100 | 0x80 | one field bit. For example, 0x184 covers the first pass, a
        // new view model or an isLoading change; if only isLoading changed, l is 0x4 and only the
        // 0x184 blocks run.
        if ((0x1FFL & l) != 0L) {
            // webContentData is a plain field with no observer, so it is read again only on the
            // first pass or when a view model is set, never on a change of its own.
            if ((l & 0x180L) != 0L && webViewModel != null) {
                webContentData = webViewModel.webContentData;
            }

            if ((l & 0x181L) != 0L) {
                LiveData booksStateLive =
                        webViewModel != null ? webViewModel.toolbarState : null;
                // Points observation slot 0 at this LiveData. With a null view model the slot is
                // cleared and the payload stays null, so no script runs.
                updateLiveDataRegistration(0, booksStateLive);
                if (booksStateLive != null) {
                    javaScriptCallbackPayload = (JavaScriptCallbackPayload)booksStateLive.getValue();
                } else {
                    javaScriptCallbackPayload = null;
                }
            }

            if ((l & 0x182L) != 0L) {
                LiveData<SiteTheme> sSiteThemeLive =
                        webViewModel != null ? webViewModel.siteThemeLive : null;
                updateLiveDataRegistration(1, sSiteThemeLive);
                SiteTheme sSiteTheme = sSiteThemeLive != null ?
                        sSiteThemeLive.getValue() : null;
                // With no theme, backgroundColor stays 0, which as an ARGB color is fully
                // transparent.
                if (sSiteTheme != null) {
                    backgroundColor = sSiteTheme.contentBackgroundColor;
                }
            }

            if ((l & 0x184L) != 0L) {
                LiveData<Boolean> isLoadingLive =
                        webViewModel != null ? webViewModel.isLoadingLive : null;
                updateLiveDataRegistration(2, isLoadingLive);
                Boolean b = isLoadingLive != null ?
                        isLoadingLive.getValue() : null;
                // safeUnbox maps a null LiveData or a null value to false, which stops the refresh
                // spinner.
                isLoading = safeUnbox(b);
            }

            if ((l & 0x188L) != 0L) {
                LiveData webViewClientLive =
                        webViewModel != null ? webViewModel.pageSource : null;
                updateLiveDataRegistration(3, webViewClientLive);
                if (webViewClientLive != null) {
                    webViewClient =
                            (KurogoContentWebViewClient)webViewClientLive.getValue();
                } else {
                    webViewClient = null;
                }
            }

            if ((l & 0x190L) != 0L) {
                LiveData requestHeadersLive =
                        webViewModel != null ? webViewModel.loadingTrigger : null;
                updateLiveDataRegistration(4, requestHeadersLive);
                if (requestHeadersLive != null) {
                    interceptHeaders = (InterceptHeaders)requestHeadersLive.getValue();
                }
            }

            if ((l & 0x1a0L) != 0L) {
                LiveData webChromeClientLive =
                        webViewModel != null ? webViewModel.chromeClient : null;
                updateLiveDataRegistration(5, webChromeClientLive);
                if (webChromeClientLive != null) {
                    chromeClient =
                            (WebChromeClient)webChromeClientLive.getValue();
                }
            }

            if ((l & 0x1c0L) != 0L) {
                LiveData<Event<PageRefreshOptions>> cachedPageLive =
                        webViewModel != null ? webViewModel.cachedPageUpdatesLive : null;
                updateLiveDataRegistration(6, cachedPageLive);
                if (cachedPageLive != null) {
                    event = cachedPageLive.getValue();
                }
            }
        }

        if ((l & 0x100L) != 0L) {
            // Everything in this block runs once, since 0x100 is set only by the constructor.
            refreshLayout.setOnRefreshListener(refreshListener);

            WebView webView = this.webView;

            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(false);
            settings.setBlockNetworkLoads(false);
            settings.setGeolocationEnabled(true);

            // Example: with a files directory of /files and an app name of App, the path is
            // /files/App/databases/.
            settings.setGeolocationDatabasePath(
                    webView.getContext().getFilesDir().getPath() + "/" + AppConfig.getAppName() +
                            "/databases/");
            settings.setJavaScriptCanOpenWindowsAutomatically(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setMediaPlaybackRequiresUserGesture(true);
            settings.setNeedInitialFocus(true);
            settings.setSaveFormData(false);
            settings.setSupportMultipleWindows(false);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setAllowContentAccess(false);
            settings.setAllowFileAccess(false);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setMixedContentMode(2);
            settings.setUserAgentString(AppConfig.getUserAgent());
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        }

        if ((0x184L & l) != 0L) {
            refreshLayout.setRefreshing(isLoading);
        }

        if ((l & 0x182L) != 0L) {
            // A new ColorDrawable is made on each theme change or view-model set.
            webView.setBackground(new ColorDrawable(backgroundColor));
        }

        // This runs before the content loads below, so a pass that changes both the client and the
        // content has the new client in place for that load. The client is set even when it is
        // null.
        if ((l & 0x188L) != 0L) {
            WebView webView = this.webView;

            webView.setWebViewClient(webViewClient);

        }

        if ((l & 0x1a0L) != 0L) {
            WebView webView = this.webView;

            // Unlike the page client, a null chrome client is skipped, which leaves whatever
            // chrome client the WebView already had.
            if (chromeClient != null) {
                webView.setWebChromeClient((WebChromeClient) chromeClient);
            }
        }

        if ((l & 0x180L) != 0L) {
            WebView webView = this.webView;

            // Null content leaves the current page in place, and null data is loaded as an empty
            // page. requestUrl serves as both the base URL, for resolving relative links, and the
            // history URL.
            if (webContentData != null) {
                String requestUrl = webContentData.getRequestUrl();
                String data = webContentData.getData();
                if (data == null) {
                    data = "";
                }

                webView.loadDataWithBaseURL(
                        requestUrl,
                        data,
                        webContentData.getMimeType(),
                        webContentData.getEncoding(),
                        requestUrl);
            }
        }

        if ((l & 0x181L) != 0L) {
            WebView webView =  this.webView;
            // No result callback is passed, so the value the script returns is discarded.
            if (javaScriptCallbackPayload != null) {
                String script = javaScriptCallbackPayload.toJavaScript();
                webView.evaluateJavascript(script, null);
            }
        }

        if ((l & 0x190L) != 0L) {
            WebView webView = this.webView;
            // Exposes the headers object to page JavaScript under the name interception, on every
            // pass that matches 0x190.
            webView.addJavascriptInterface((Object) interceptHeaders, "interception");
        }

        if ((l & 0x1c0L) != 0L) {
            WebView webView = this.webView;

            // The event hands out its content only once
            PageRefreshOptions pageRefreshOptions = null;
            // Setting the view model again (0x80) reads the same event a second time.
            // compareAndSet lets only the first pass that sees the event load the page, and every
            // later pass gets null.
            if (event != null) {
                pageRefreshOptions = event.getConsumed().compareAndSet(false, true) ? event.getValue() : null;
            }

            PageRefreshData pageRefreshData = pageRefreshOptions != null ?
                    pageRefreshOptions.getPageRefreshData() :
                    null;
            // The refresh data is loaded as the page, with baseUrl as both the base URL and the
            // history URL.
            if (pageRefreshData != null) {
                String baseUrl = pageRefreshData.getBaseUrl();
                webView.loadDataWithBaseURL(
                        baseUrl,
                        pageRefreshData.getData(),
                        pageRefreshData.getContentType(),
                        pageRefreshData.getEncoding(),
                        baseUrl);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags == 0L ? false : true;
        }
    }


    @Override
    protected boolean onFieldChange(int n, Object object, int n2) {
        switch(n) {
        case 0:
            androidx.lifecycle.MutableLiveData mutableLiveData = (androidx.lifecycle.MutableLiveData) object;
            // n2 0 means the whole value changed; bit 1 << n is set, and true asks for a rebind.
            // Example: case 2 sets 4, which the 0x184 mask catches to update the spinner.
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 1;
                    return true;
                }
            }
            break;
        case 1:
            LiveData sSiteThemeLive = (LiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 2;
                    return true;
                }
            }
            return false;
        case 2:
            LiveData isLoadingLive = (LiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 4;
                    return true;
                }
            }
            return false;
        case 3:
            androidx.lifecycle.MutableLiveData mutableLiveData3 = (androidx.lifecycle.MutableLiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 8;
                    return true;
                }
            }
            break;
        case 4:
            androidx.lifecycle.MutableLiveData mutableLiveData4 = (androidx.lifecycle.MutableLiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 16;
                    return true;
                }
            }
            break;
        case 5:
            androidx.lifecycle.MutableLiveData mutableLiveData5 = (androidx.lifecycle.MutableLiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 32;
                    return true;
                }
            }
            break;
        case 6:
            LiveData cachedPageUpdatesLive = (LiveData) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 64;
                    return true;
                }
            }
            return false;
        default:
            return false;
        }
        return false;
    }

    /** Pull-to-refresh reloads the page that the view model shows. */
    @Override
    public void onRefresh(int sourceId) {
        // With no view model set, a pull-to-refresh does nothing.
        WebViewViewModel viewModel = this.webViewModel;
        if (viewModel != null) {
            viewModel.reload();
        }
    }
}
