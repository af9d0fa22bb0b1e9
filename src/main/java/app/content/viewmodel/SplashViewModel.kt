/*
 * Binds only the splash_view_model layout and holds no state.
 */
package app.content.viewmodel

import app.menu.MenuItemBaseViewModel
import com.welbemex.imodo.R

class SplashViewModel : MenuItemBaseViewModel(R.layout.splash_view_model)
