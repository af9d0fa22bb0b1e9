/*
 * Function object that builds a new ScreenViewModel on every call.
 */
package welbemex.kurogo.dependencies

import app.content.viewmodel.ScreenViewModel

object ScreenViewModelProvider : () -> ScreenViewModel {
    override fun invoke() = ScreenViewModel()
}
