/*
 * Returns the toolbar view model held by the dependencies' content initializer, reading it again
 * on each call.
 */
package welbemex.kurogo.dependencies

import app.toolbar.ToolbarViewModel

internal class Multi2ToolbarViewModelProvider(private val impl: EntryPointDependenciesImpl) :
    () -> ToolbarViewModel {
    override fun invoke() = impl.contentInitializer.toolbarViewModel
}
