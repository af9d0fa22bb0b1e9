package app.menu

import d.s.f0

/**
 * viewType is also passed to f.c as the second argument when the adapter builds a row.
 */
open class MenuItemBaseViewModel(val viewType: Int) : f0()
