/*
 * Base for bindings around a platform WebView: it holds the TabViewModel that subclasses assign
 * and stores the web view. The BottomBarLoader and SwipeRefreshLayout arguments are not kept.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browser.TabViewModel;
import welbemex.kurogo.views.BottomBarLoader;

public abstract class WebViewBindingBase extends ViewDataBinding {
    public TabViewModel viewModel;
    public final WebView webView;

    public WebViewBindingBase(Object obj, View view, int localFieldCount, WebView webView, BottomBarLoader bottomBarLoader, SwipeRefreshLayout swipeRefreshLayout) {
        super(obj, view, localFieldCount);
        this.webView = webView;
    }
}
