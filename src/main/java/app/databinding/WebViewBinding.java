/*
 * Base binding for the browser tab layout. It exposes the layout's WebView and a TabViewModel
 * variable that subclasses bind, and passes localFieldCount to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import welbemex.kurogo.views.BottomBarLoader;

import app.browser.TabViewModel;

abstract public class WebViewBinding extends ViewDataBinding {

    public final WebView webView;


    public TabViewModel viewModel;

    public WebViewBinding(Object dataBindingComponent, View view, int localFieldCount
            , ImageButton btnBack
            , ImageButton btnForward
            , ImageButton btnViewInBrowser
            , ImageButton btnRefresh
            , BottomBarLoader progressBar
            , LinearLayout actionButtonReportIssue
            , WebView webView
    ) {
        super(dataBindingComponent, view, localFieldCount);
        this.webView = webView;
    }
}
