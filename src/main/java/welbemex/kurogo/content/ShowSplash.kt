package welbemex.kurogo.content

import app.content.viewmodel.SplashViewModel

private inline fun Modo4ContentInitializer.showSplash() {
    val splashViewModel = SplashViewModel()
    
    // postValue lets this run off the main thread; each call posts a fresh splash.
    screenViewModel.content.postValue(splashViewModel)
}
