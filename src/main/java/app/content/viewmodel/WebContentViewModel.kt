/*
 * Bundles the WebView and internal browser control view models for the web_content_view_model
 * layout and decides once whether the internal browser is used.
 */
package app.content.viewmodel

import app.renvitro.MutableRenviTro
import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel
import welbemex.kurogo.content.viewmodel.WebViewViewModel

/**
 * The request is read only during construction. An email URL with no _renvitro_nativebrowser param
 * gives a null param, so useInternalBrowser is true, and later changes to the MutableRenviTro are
 * not reflected.
 */
class WebContentViewModel(
        val webViewViewModel: WebViewViewModel,
        val internalBrowserControl: InternalBrowserControlViewModel,
        requestRenviTro: MutableRenviTro
) : MenuItemBaseViewModel(R.layout.web_content_view_model) {

    /**
     * True only for email URLs, unless _renvitro_nativebrowser equals internal_page.
     */
    val useInternalBrowser = requestRenviTro.isEmail && requestRenviTro.getParam("_renvitro_nativebrowser") != "internal_page"
}
