/*
 * Base for bindings over a KgouiWebView: it holds the TabViewModel that subclasses assign and
 * keeps the web view. Among the views passed to its constructor, only the web view is stored.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.browser.TabViewModel;
import welbemex.kurogo.views.BottomBarLoader;
import welbemex.kurogo.webview.KgouiWebView;

public abstract class KgouiWebBindingBase extends ViewDataBinding {
    public TabViewModel viewModel;
    public final KgouiWebView webView;

    public KgouiWebBindingBase(Object obj, View view, int localFieldCount, KgouiWebView kgouiWebView, BottomBarLoader bottomBarLoader, SwipeRefreshLayout swipeRefreshLayout) {
        super(obj, view, localFieldCount);
        this.webView = kgouiWebView;
    }
}
