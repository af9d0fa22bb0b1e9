/*
 * Replaces the screen's child view model with a newly created splash view model.
 */
package welbemex.kurogo.content

import app.content.viewmodel.SplashViewModel

internal fun Modo4ContentInitializer.showSplash() {
    val splashViewModel = SplashViewModel()
    
    screenViewModel.childViewModels.postValue(splashViewModel)
}
