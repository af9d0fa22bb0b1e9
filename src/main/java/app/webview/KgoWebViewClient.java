package app.webview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

import app.handler.script.WebBridgeHandler;
import app.launch.PageCallback;
import app.launch.UrlNavigator;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import welbemex.kurogo.activity.ModuleActivity;

/**
 * Web view client of the module screen's pages: app links (phone, mail, login return, plug-ins,
 * kgobridge, kgonative, ...) go to UrlNavigator, web links load in place. The activity is held
 * weakly.
 */
public class KgoWebViewClient extends WebViewClient {
    /** Guards activeHandler, the bridge handler that answers the page last. */
    public static final Object handlerLock = new Object();
    public static WebBridgeHandler activeHandler;

    public final WeakReference<ModuleActivity> activityRef;
    public volatile boolean loading;

    public KgoWebViewClient(ModuleActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /** A page that is still loading takes no bridge calls. */
    public boolean isWebViewBusy(WebView view) {
        return view == null || loading;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loading = true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        loading = false;
        ModuleActivity activity = PageCallback.getActivity(activityRef);
        if (activity != null) {
            activity.hideBottomLoader();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ModuleActivity activity = PageCallback.getActivity(activityRef);
        MutableRenviTro link = RenviTroCreator.create(url);
        if (activity == null || link == null) {
            return false;
        }
        if (UrlNavigator.handleUrl(activity, link)) {
            return true;
        }
        if (!link.isShare()) {
            return UrlNavigator.handleSchemeUrl(activity, link);
        }
        return openPage(activity, link);
    }

    /** A web link: loaded in place. */
    public boolean openPage(ModuleActivity activity, MutableRenviTro link) {
        return false;
    }
}
