/*
 * Runnable that acts on a request link for a KgoFragment's web view, unless the web view client
 * reports that view as busy. The link is dispatched on its type and id: console log, navigation
 * back and page state change are handled here. Any other type goes to a WebBridgeHandler built for
 * the link. The state change writes five state values into AppConfig2, and the back action goes
 * through UrlNavigator with the loader suppressed.
 */
package app.launch;

import android.webkit.WebViewClient;

import app.browser.BaseWebFragment;
import app.browser.KgoFragment;
import app.location4.AppConfig2;
import app.handler.script.WebBridgeHandler;
import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.webview.KgoWebViewClient;

import welbemex.kurogo.activity.ModuleActivity;

public final class UrlActionTask implements Runnable {
    public final KgoFragment fragment;
    public final MutableRenviTro request;
    public final WebViewClient webClient;

    public UrlActionTask(WebViewClient webViewClient, MutableRenviTro mutableRenviTro, KgoFragment kgoFragment) {
        this.webClient = webViewClient;
        this.request = mutableRenviTro;
        this.fragment = kgoFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        WebViewClient webViewClient = this.webClient;
        Link link = this.request;
        BaseWebFragment webFragment = this.fragment;
        // The client must be a KgoWebViewClient; any other WebViewClient fails this cast.
        KgoWebViewClient kgoWebViewClient = (KgoWebViewClient) webViewClient;
        // When the web view is busy, the link is dropped and this runnable does not retry it.
        if (!kgoWebViewClient.isWebViewBusy(webFragment.webView)) {
            String type = link.getType();
            // A link with no type is ignored; the check also keeps the String switch below from
            // receiving null.
            if (type != null) {
                String id = link.getId();
                switch (type) {
                    case "console":
                        if (id != null && id.equals("/log")) {
                            String param = link.getParam("message");
                            if (param != null) {
                                param.isEmpty();
                            }
                        }
                        break;
                    case "navigation":
                        if (id != null && id.equals("/back")) {
                            ModuleActivity activity = PageCallback.getActivity(kgoWebViewClient.activityRef);
                            if (activity != null) {
                                // suppressLoader is set before handleBackPress runs, so it is
                                // already in place during the back press.
                                UrlNavigator.suppressLoader = true;
                                UrlNavigator.handleBackPress(activity);
                            }
                        }
                        break;
                    case "page":
                        if (id != null && id.equals("/statechange")) {
                            // Each value comes from its own parameter and is passed as read, null
                            // included when that parameter is absent.
                            AppConfig2.setStateHash(link.getParam("statehash"));
                            AppConfig2.setNavigationState(link.getParam("navigationMenuAPIState"));
                            AppConfig2.setUserMenuState(link.getParam("userMenuAPIState"));
                            AppConfig2.setSiteConfigState(link.getParam("siteConfigAPIState"));
                            AppConfig2.setUnreadCountState(link.getParam("unreadMessageCountState"));
                        }
                        break;
                    default:
                        // Any other type, unknown ones included, goes to WebBridgeHandler.create,
                        // with the activity passed as both of its last two arguments.
                        ModuleActivity activity2 = PageCallback.getActivity(kgoWebViewClient.activityRef);
                        if (activity2 != null) {
                            WebBridgeHandler create = WebBridgeHandler.create(link, activity2, activity2);
                            // The new handler replaces activeHandler under handlerLock before
                            // handle() is called.
                            synchronized (KgoWebViewClient.handlerLock) {
                                KgoWebViewClient.activeHandler = create;
                            }
                            create.handle();
                        }
                        break;
                }
            }
        }
    }
}
