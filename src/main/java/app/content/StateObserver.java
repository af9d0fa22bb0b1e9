package app.content;

import androidx.lifecycle.Observer;

import app.content.webview.NoOpWebViewNavigation;
import app.content.webview.WebViewNavigation;

import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

/**
 * Forwards the web view navigation state to the browser control view model. A missing state
 * is treated as the no-op navigation.
 */
public final class StateObserver implements Observer<WebViewNavigation> {
    public final InternalBrowserControlViewModel viewModel;

    public StateObserver(InternalBrowserControlViewModel vm) {
        viewModel = vm;
    }

    @Override
    public final void onChanged(WebViewNavigation navigation) {
        InternalBrowserControlViewModel viewModel = this.viewModel;
        // A null state becomes the no-op navigation, so all three values are set on every call,
        // even when no web view navigation exists.
        if (navigation == null) {
            navigation = NoOpWebViewNavigation.INSTANCE;
        }
        viewModel.canGoBack.setValue(navigation.canGoBack());
        viewModel.canGoForward.setValue(navigation.canGoForward());
        viewModel.isLoading.setValue(navigation.isLoading());
    }
}
