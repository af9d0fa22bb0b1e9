package app.modal;

import androidx.lifecycle.Observer;

import app.content.webview.NoOpWebViewNavigation;
import app.content.webview.WebViewNavigation;

import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

/**
 * Forwards the web view navigation state to the browser control view model of a dialog.
 * A missing state is treated as the no-op navigation.
 */
public final class BrowserStateObserver implements Observer {
    public final InternalBrowserControlViewModel viewModel;

    public BrowserStateObserver(InternalBrowserControlViewModel vm) {
        viewModel = vm;
    }

    @Override
    public final void onChanged(Object state) {
        InternalBrowserControlViewModel viewModel = this.viewModel;
        WebViewNavigation navigation = (WebViewNavigation) state;
        // Null falls back to NoOpWebViewNavigation, so callGoBack, canGoForward and isLoading are
        // each set on every call, whatever the dialog's web view state.
        if (navigation == null) {
            navigation = NoOpWebViewNavigation.INSTANCE;
        }
        viewModel.canGoBack.setValue(navigation.canGoBack());
        viewModel.canGoForward.setValue(navigation.canGoForward());
        viewModel.isLoading.setValue(navigation.isLoading());
    }
}
