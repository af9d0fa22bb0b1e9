/*
 * Switches the screen to tabbed content by posting the content, toolbar and sidebar view models.
 */
package welbemex.kurogo.content

import app.toolbar.ToolbarViewModel

internal fun Modo4ContentInitializer.showContent(toolbar: ToolbarViewModel) {
    // postValue delivers each value on the main thread later, so observers may not see the three
    // updates together.
    screenViewModel.childViewModels.postValue(tabbedContentViewModel)
    screenViewModel.toolbarState.postValue(toolbar)
    screenViewModel.sidebarState.postValue(bottomNavigationViewModel)
}
