package welbemex.kurogo

import android.webkit.WebView
import android.widget.FrameLayout
import app.browser.TabViewModel
import app.menu.MenuItemBaseViewModel

/** Binding adapters that the hand-written bindings (app.databinding) call. */
object BindingAdapters {
    /**
     * Binds a web fragment's tab to its WebView. The tab holds only its position, which the
     * WebView does not show, so the page the WebView holds stays as it is.
     */
    @JvmStatic
    fun bindWebView(webView: WebView, viewModel: TabViewModel?) = Unit

    /** Shows [viewModel]'s layout, bound to it, as the only child of [frame]; empty for null. */
    @JvmStatic
    fun bindViewModel(frame: FrameLayout, viewModel: MenuItemBaseViewModel?) {
        frame.removeAllViews()
        if (viewModel != null) {
            frame.addView(R.style.inflate(frame, viewModel))
        }
    }

    @JvmStatic
    fun toVisibility(visible: Boolean): Int = visible.toVisibility()
}
