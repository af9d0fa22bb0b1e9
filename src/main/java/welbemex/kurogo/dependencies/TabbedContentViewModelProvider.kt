/*
 * Function object that builds a new TabbedContentViewModel on every call.
 */
package welbemex.kurogo.dependencies

import app.content.viewmodel.TabbedContentViewModel

object TabbedContentViewModelProvider : () -> TabbedContentViewModel {
    override fun invoke() = TabbedContentViewModel()
}
