/*
 * Menu row view model fixed to view type 0.
 */
package app.menu

class MenuDefaultViewModel protected constructor() : MenuItemBaseViewModel(0) {
}
