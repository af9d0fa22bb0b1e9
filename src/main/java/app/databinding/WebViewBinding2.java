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
import app.core.content.webview.ContentWebViewClient;
import app.content.webview.WebContentData;
import app.core.generated.callback.RefreshListener;
import app.pagerefresh.PageRefreshData;
import app.pagerefresh.PageRefreshOptions;
import theme.SiteTheme;
import app.util.Event;
import app.webview.InterceptHeaders;
import welbemex.kurogo.application.AppConfig;
import welbemex.kurogo.content.viewmodel.WebViewViewModel;

public class WebViewBinding2 extends WebViewBinding implements RefreshListener.Handler {
    // Fields
    public long dirtyFlags = -1L;
    public final WebView webView;
    public final SwipeRefreshLayout refreshLayout;
    public final SwipeRefreshLayout.OnRefreshListener refreshListener;

    public WebViewBinding2(DataBindingComponent dataBindingComponent, View view) {
        super(dataBindingComponent, view, 7);

        Object[] objectsOfViews = x(dataBindingComponent, view, 2, null);
        refreshLayout = (SwipeRefreshLayout) objectsOfViews[0];
        refreshLayout.setTag(null);
        webView = (WebView) objectsOfViews[1];
        webView.setTag(null);
        view.setTag(R.id.dataBinding, this);

        refreshListener = new RefreshListener(this, 1);

        synchronized (this) {
            dirtyFlags = 256L;
        }
        B();
    }

    // Methods

    @Override
    public boolean E(int n, Object object) {
        if (7 == n) {
            webViewModel = (WebViewViewModel)object;
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            p(7);
            B();
            return true;
        }
        return false;
    }

    @Override
    public void r() {
        long l;
        synchronized (this) {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        WebViewViewModel webViewModel = this.webViewModel;

        WebContentData webContentData = null; // 0x180
        JavaScriptCallbackPayload javaScriptCallbackPayload = null; // 0x181
        int backgroundColor = 0; // 0x182
        boolean isLoading = false; // 0x184
        ContentWebViewClient webViewClient = null; // 0x188
        InterceptHeaders interceptHeaders = null; //0x190
        WebChromeClient chromeClient = null; //0x1a0
        Event<PageRefreshOptions> event = null; // 0x1c0

        if ((0x1FFL & l) != 0L) {
            if ((l & 0x180L) != 0L && webViewModel != null) {
                webContentData = webViewModel.webContentData;
            }

            if ((l & 0x181L) != 0L) {
                LiveData booksStateLive =
                        webViewModel != null ? webViewModel.toolbarState : null;
                F(0, booksStateLive);
                if (booksStateLive != null) {
                    javaScriptCallbackPayload = (JavaScriptCallbackPayload)booksStateLive.d();
                } else {
                    javaScriptCallbackPayload = null;
                }
            }

            if ((l & 0x182L) != 0L) {
                LiveData<SiteTheme> sSiteThemeLive =
                        webViewModel != null ? webViewModel.siteThemeLive : null;
                F(1, sSiteThemeLive);
                SiteTheme sSiteTheme = sSiteThemeLive != null ?
                        sSiteThemeLive.d() : null;
                if (sSiteTheme != null) {
                    backgroundColor = sSiteTheme.contentBackgroundColor;
                }
            }

            if ((l & 0x184L) != 0L) {
                LiveData<Boolean> isLoadingLive =
                        webViewModel != null ? webViewModel.isLoadingLive : null;
                F(2, isLoadingLive);
                Boolean b = isLoadingLive != null ?
                        isLoadingLive.d() : null;
                isLoading = C(b);
            }

            if ((l & 0x188L) != 0L) {
                LiveData webViewClientLive =
                        webViewModel != null ? webViewModel.pageSource : null;
                F(3, webViewClientLive);
                if (webViewClientLive != null) {
                    webViewClient =
                            (ContentWebViewClient)webViewClientLive.d();
                } else {
                    webViewClient = null;
                }
            }

            if ((l & 0x190L) != 0L) {
                LiveData requestHeadersLive =
                        webViewModel != null ? webViewModel.loadingTrigger : null;
                F(4, requestHeadersLive);
                if (requestHeadersLive != null) {
                    interceptHeaders = (InterceptHeaders)requestHeadersLive.d();
                }
            }

            if ((l & 0x1a0L) != 0L) {
                LiveData webChromeClientLive =
                        webViewModel != null ? webViewModel.chromeClient : null;
                F(5, webChromeClientLive);
                if (webChromeClientLive != null) {
                    chromeClient =
                            (WebChromeClient)webChromeClientLive.d();
                }
            }

            if ((l & 0x1c0L) != 0L) {
                LiveData<Event<PageRefreshOptions>> cachedPageLive =
                        webViewModel != null ? webViewModel.cachedPageUpdatesLive : null;
                F(6, cachedPageLive);
                if (cachedPageLive != null) {
                    event = cachedPageLive.d();
                }
            }
        }

        if ((l & 0x100L) != 0L) {
            refreshLayout.setOnRefreshListener(refreshListener);

            WebView webView = this.webView;

            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(false);
            settings.setBlockNetworkLoads(false);
            settings.setGeolocationEnabled(true);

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
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(
                    webView.getContext().getFilesDir().getPath() + "/" + AppConfig.getAppName() +
                            "/caches/");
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
            webView.setBackground(new ColorDrawable(backgroundColor));
        }

        if ((l & 0x188L) != 0L) {
            WebView webView = this.webView;

            webView.setWebViewClient(webViewClient);

        }

        if ((l & 0x1a0L) != 0L) {
            WebView webView = this.webView;

            if (chromeClient != null) {
                webView.setWebChromeClient((WebChromeClient) chromeClient);
            }
        }

        if ((l & 0x180L) != 0L) {
            WebView webView = this.webView;

            if (webContentData != null) {
                String requestUrl = webContentData.requestUrl;
                String data = webContentData.data;
                if (data == null) {
                    data = "";
                }

                webView.loadDataWithBaseURL(
                        requestUrl,
                        data,
                        webContentData.mimeType,
                        webContentData.encoding,
                        requestUrl);
            }
        }

        if ((l & 0x181L) != 0L) {
            WebView webView =  this.webView;
            if (javaScriptCallbackPayload != null) {
                String script = javaScriptCallbackPayload.toJavaScript();
                webView.evaluateJavascript(script, null);
            }
        }

        if ((l & 0x190L) != 0L) {
            WebView webView = this.webView;
            webView.addJavascriptInterface((Object) interceptHeaders, "interception");
        }

        if ((l & 0x1c0L) != 0L) {
            WebView webView = this.webView;

            // The event hands out its content only once
            PageRefreshOptions pageRefreshOptions = null;
            if (event != null) {
                pageRefreshOptions = event.hasBeenHandled.compareAndSet(false, true) ? event.content : null;
            }

            PageRefreshData pageRefreshData = pageRefreshOptions != null ?
                    pageRefreshOptions.pageRefreshData :
                    null;
            if (pageRefreshData != null) {
                String baseUrl = pageRefreshData.baseUrl;
                webView.loadDataWithBaseURL(
                        baseUrl,
                        pageRefreshData.data,
                        pageRefreshData.contentType,
                        pageRefreshData.encoding,
                        baseUrl);
            }
        }
    }

    @Override
    public boolean u() {
        synchronized (this) {
            return dirtyFlags == 0L ? false : true;
        }
    }


    @Override
    public boolean y(int n, Object object, int n2) {
        switch(n) {
        case 0:
            d.s.v mutableLiveData = (d.s.v) object;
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
            d.s.v mutableLiveData3 = (d.s.v) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 8;
                    return true;
                }
            }
            break;
        case 4:
            d.s.v mutableLiveData4 = (d.s.v) object;
            if (n2 == 0) {
                synchronized(this) {
                    dirtyFlags |= 16;
                    return true;
                }
            }
            break;
        case 5:
            d.s.v mutableLiveData5 = (d.s.v) object;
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
}
