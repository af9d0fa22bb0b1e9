package app.content;

import d.s.w;

import app.content.webview.NoOpWebViewNavigation;
import app.content.webview.WebViewNavigation;

import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

/**
 * Forwards the web view navigation state to the browser control view model. A missing state
 * is treated as the no-op navigation.
 */
public final class StateObserver implements w {
    public final InternalBrowserControlViewModel viewModel;

    public StateObserver(InternalBrowserControlViewModel vm) {
        viewModel = vm;
    }

    @Override
    public final void d(Object state) {
        InternalBrowserControlViewModel viewModel = this.viewModel;
        WebViewNavigation navigation = (WebViewNavigation) state;
        // A null state becomes the no-op navigation, so all three values are set on every call,
        // even when no web view navigation exists.
        if (navigation == null) {
            navigation = NoOpWebViewNavigation.INSTANCE;
        }
        viewModel.callGoBack.k(navigation.canGoBack());
        viewModel.canGoForward.k(navigation.canGoForward());
        viewModel.isLoading.k(navigation.isLoading());
    }
}
