/*
 * Ties the splash dialog layout to a view model holding a SplashViewModel.
 */
package app.browser

import app.content.viewmodel.SplashViewModel
import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R

class SplashDialogViewModel : MenuItemBaseViewModel(R.layout.splash_dialog_fragment_view_model) {
  val stateHolder = SplashViewModel()
}
