package app.webview;

import android.webkit.WebView;

import app.launch.UrlNavigator;
import app.renvitro.MutableRenviTro;
import welbemex.kurogo.activity.ModuleActivity;

/**
 * Client of KgoFragment pages: web links open as new pages of the module screen, and the
 * navigation parent that a page posts with a form (_renvitro_navigationparent, reported through
 * InterceptHeaders) goes with the page it opens.
 */
public class InterceptingWebViewClient extends KgoWebViewClient implements InterceptListener {
    public volatile String navigationParent;

    public InterceptingWebViewClient(ModuleActivity activity) {
        super(activity);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(InterceptHeaders.getInterceptHeader(), null);
    }

    @Override
    public boolean openPage(ModuleActivity activity, MutableRenviTro link) {
        String parent = navigationParent;
        navigationParent = null;
        if (parent != null && !link.hasParam("_renvitro_navigationparent")) {
            link.putParam("_renvitro_navigationparent", parent);
        }
        UrlNavigator.navigateTo(activity, link, true);
        return true;
    }

    @Override
    public void onResolvedUrl(String url) {
    }

    @Override
    public void onRequestContents(InterceptRequestContents contents) {
        if ("POST".equals(contents.method) && contents.body != null) {
            navigationParent = android.net.Uri.parse("?" + contents.body).getQueryParameter("_renvitro_navigationparent");
        }
    }

    @Override
    public void onResponseContents(InterceptResponseContents contents) {
    }
}
