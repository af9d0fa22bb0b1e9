package welbemex.kurogo.content

import app.toolbar.ToolbarViewModel

private inline fun Modo4ContentInitializer.showContent(toolbar: ToolbarViewModel) {
    // Each field is posted separately, so observers can see them change one at a time.
    screenViewModel.content.postValue(tabbedContentViewModel)
    screenViewModel.toolbar.postValue(toolbar)
    screenViewModel.bottomNavigation.postValue(bottomNavigationViewModel)
}
