/*
 * Binds a bottom tab bar view model to a BottomNavigationView in the generated data binding style.
 * Each observed source sets its own bit in dirtyFlags when it changes: tabs 0x01, selected index
 * 0x02, theme 0x04, visibility 0x08 and menu items 0x10. A new view model sets 0x20, and the first
 * bind sets 0x40. executeBindings takes and clears the flags under the lock, then re-reads only
 * the sources whose bits are set. It then applies visibility, colors, the menu rebuild, selection,
 * the listener and badges, in that order. The badge step reads the rebuilt menu.
 */
package app.databinding

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.content.res.ColorStateList
import android.view.Menu
import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import app.bottomnav.BadgeConfiguration
import app.bottomnav.BadgeConfiguration.BadgeCount
import app.bottomnav.BadgeConfiguration.BadgeNone
import app.bottomnav.BottomTabBarViewModel
import app.bottomnav.NavigationListener
import app.databinding.menu.MenuItemClickListener
import app.menu.MenuItemViewModel
import theme.BottomTabBarTheme
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbemex.imodo.R
import welbemex.kurogo.toVisibility

class BottomNavBinding(
    bindingComponent: DataBindingComponent?, root: View,
) : AbstractDataBinding(bindingComponent, root, 5) {
    /**
     * Starts with every bit set, but init replaces it with just 0x40 before the first binding
     * pass.
     */
    var dirtyFlags: Long = -1L
    val navigationView: BottomNavigationView
    var navigationListener: Any = object {}

    init {
        val bindings = mapBindings(bindingComponent, root, 1, null)
        navigationView = bindings[0] as BottomNavigationView
        navigationView.tag = null
        // Stores this binding on the root view under the dataBinding tag key, so it can be fetched
        // from the view.
        root.setTag(R.id.dataBinding, this)
        synchronized(this) {
            dirtyFlags = 0x40
        }
        requestRebind()
    }

    /**
     * Only variable id 7 is accepted. It replaces the view model and sets bit 0x20, which every
     * update group below includes, so the next pass re-reads all sources.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean =
        if (7 == variableId) {
            viewModel = value as BottomTabBarViewModel?
            synchronized(this) {
                dirtyFlags = dirtyFlags or 0x20L
            }
            notifyPropertyChanged(7)
            requestRebind()
            true
        } else {
            false
        }

    override fun executeBindings() {
        // Taking the flags and zeroing them inside one lock means a change that arrives during
        // this pass sets fresh bits for the next pass rather than being cleared.
        val dirtyFlags: Long
        synchronized(this) {
            dirtyFlags = this.dirtyFlags
            this.dirtyFlags = 0L
        }
        val bottomTabBarViewModel = viewModel
        var tabs: List<BadgeConfiguration>? = null
        var theme: BottomTabBarTheme? = null
        var selectedIndex: Int? = null
        var visible = false
        var menuItems: List<MenuItemViewModel>? = null

        var menuColor = 0
        var selectedColor = 0
        var regularColor = 0
        var badgeColor = 0
        var badgeTextColor = 0

        // 0x7f covers all seven bits. Each group mask is its own source bit plus 0x20 and 0x40.
        // For example, 0x62 is 0x40 | 0x20 | 0x02.
        if (dirtyFlags and 0x7fL != 0L) {
            if (dirtyFlags and 0x65L != 0L) {
                val tabsLiveData = bottomTabBarViewModel?.tabs
                val themeLiveData = bottomTabBarViewModel?.theme
                // Local ids 0 and 2 match the onFieldChange cases that set bits 0x01 and 0x04.
                updateLiveDataRegistration(0, tabsLiveData)
                updateLiveDataRegistration(2, themeLiveData)
                tabs = tabsLiveData?.value
                theme = themeLiveData?.value
                // The menu colors are taken only for theme, view model or initial changes (0x64).
                // The badge colors below are also read when only the tabs changed, because the
                // badge step at 0x65 needs them.
                if (dirtyFlags and 0x64L != 0L && theme != null) {
                    menuColor = theme.backgroundColor
                    selectedColor = theme.selectedItemColor
                    regularColor = theme.unselectedItemColor
                }
                if (theme != null) {
                    badgeColor = theme.badgeBackgroundColor
                    badgeTextColor = theme.badgeTextColor
                }
            }
            if (dirtyFlags and 0x62L != 0L) {
                val selectedIndexLiveData = bottomTabBarViewModel?.selectedIndex
                updateLiveDataRegistration(1, selectedIndexLiveData)
                selectedIndex = selectedIndexLiveData?.value
            }
            if (dirtyFlags and 0x68L != 0L) {
                val visibleObservable = bottomTabBarViewModel?.visible
                updateRegistration(3, visibleObservable)
                visible = visibleObservable?.get() ?: false
            }
            if (dirtyFlags and 0x70L != 0L) {
                val menuItemsLiveData = bottomTabBarViewModel?.menuItems
                updateLiveDataRegistration(4, menuItemsLiveData)
                menuItems = menuItemsLiveData?.value
            }
        }

        if (dirtyFlags and 0x68L != 0L) {
            navigationView.visibility = visible.toVisibility()
        }
        if (dirtyFlags and 0x64L != 0L) {
            // With no theme the colors stay 0, which gives a transparent background and
            // transparent item text and icons.
            navigationView.background = ColorDrawable(menuColor)
            val states = listOf(
                intArrayOf(android.R.attr.state_checked) to selectedColor,
                intArrayOf(android.R.attr.state_pressed) to selectedColor,
                intArrayOf() to regularColor
            )
            // ColorStateList uses the first entry whose states match. The empty array matches
            // everything, so it must stay last. A checked item gets selectedColor, and any other
            // unpressed item gets regularColor.
            val colorStateList = ColorStateList(states.map { it.first }.toTypedArray(),
                states.map { it.second }.toIntArray())
            navigationView.itemTextColor = colorStateList
            navigationView.itemIconTintList = colorStateList
        }

        if (dirtyFlags and 0x70L != 0L) {
            val menu = navigationView.menu
            menu.clear()
            // Requires the menu items LiveData to hold a value whenever bit 0x10, 0x20 or 0x40 is
            // set, otherwise the !! throws. Each item keeps its view model id and is ordered by
            // its list index.
            menuItems!!.forEachIndexed { index, menuItemViewModel2 ->
                val menuItem = menu.add(
                    Menu.NONE, menuItemViewModel2.id, index, menuItemViewModel2.title)
                val resources = navigationView.resources
                val drawable =
                    menuItemViewModel2.defaultIconDrawableId?.let { defaultIconDrawableId ->
                        val stateList = StateListDrawable()
                        // StateListDrawable picks the first matching state, so the selected icon
                        // is added before the catch-all default icon. Items without a default icon
                        // get no icon at all.
                        menuItemViewModel2.selectedIconDrawableId?.let { selectedIconDrawableId ->
                            stateList.addState(intArrayOf(android.R.attr.state_selected),
                                resources.getDrawable(selectedIconDrawableId))
                        }
                        stateList.addState(intArrayOf(),
                            resources.getDrawable(defaultIconDrawableId))
                        stateList
                    }
                drawable?.let {
                    menuItem.icon = it
                }
                menuItem.setOnMenuItemClickListener(MenuItemClickListener(menuItemViewModel2))
            }
        }

        // Assigning selectedItemId makes the view perform a selection, so it is done only when the
        // value differs from the current one.
        if (dirtyFlags and 0x62L != 0L && selectedIndex != null
            && selectedIndex != navigationView.selectedItemId) {
            navigationView.selectedItemId = selectedIndex
        }

        // Within this class, bit 0x40 is set only in init. The listener is therefore installed
        // once, with whatever navigationListener holds at the first pass.
        if (dirtyFlags and 0x40L != 0L) {
            navigationView.setOnNavigationItemSelectedListener(
                NavigationListener(navigationView, navigationListener))
        }

        // Badges follow menu position. With 3 menu items and tabs [BadgeCount(2)], item 0 shows 2
        // and items 1 and 2 fall back to BadgeNone. A null tabs list hides every badge.
        if (dirtyFlags and 0x65L != 0L) {
            val menu = navigationView.menu
            0.until(menu.size()).forEach { index ->
                val item = menu.getItem(index)
                when (val badge = tabs?.getOrElse(index) { BadgeNone.DEFAULT }
                    ?: BadgeNone.DEFAULT) {
                    is BadgeNone -> {
                        val itemId = item.itemId
                        val badgeDrawable = navigationView.getBadge(itemId)
                        // Hides an existing badge without removing it. Items that never had a
                        // badge are left untouched.
                        badgeDrawable?.setVisible(false, false)
                    }
                    is BadgeCount -> {
                        val key = item.itemId
                        // Fetch or create the item's badge and attach it to the matching item view.
                        navigationView.let { menuView ->
                            val ed = menuView.getOrCreateBadge(key)
                            ed.number = badge.count
                            ed.setVisible(true, false)
                            ed.backgroundColor = badgeColor
                            ed.badgeTextColor = badgeTextColor
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports pending work while any dirty bit remains set.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    // Field id 0 is BR._all.
    override fun onFieldChange(localFieldId: Int, observable: Any?, fieldId: Int): Boolean =
        when (localFieldId) {
            0 -> {
                onChangeTabs(observable as LiveData<List<BadgeConfiguration>>?, fieldId)
            }
            1 -> {
                onChangeSelectedIndex(observable as LiveData<Int?>?, fieldId)
            }
            2 -> {
                onChangeTheme(observable as LiveData<BottomTabBarTheme?>?, fieldId)
            }
            3 -> {
                onChangeVisible(observable as ObservableBoolean?, fieldId)
            }
            4 -> {
                onChangeMenuItems(observable as LiveData<MutableList<MenuItemViewModel>>?, fieldId)
            }
            else -> false
        }

    /**
     * Each onChange handler sets only its own bit, and only for field id 0. It returns false for
     * any other field id, leaving the flags unchanged.
     */
    private fun onChangeTabs(
        observable: LiveData<List<BadgeConfiguration>>?, fieldId: Int,
    ): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = this.dirtyFlags or 0x01L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeSelectedIndex(observable: LiveData<Int?>?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = this.dirtyFlags or 0x02L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeTheme(observable: LiveData<BottomTabBarTheme?>?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = this.dirtyFlags or 0x04L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeVisible(observable: ObservableBoolean?, fieldId: Int): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = this.dirtyFlags or 0x08L
                }
                return true
            }
        }
        return false
    }

    private fun onChangeMenuItems(
        observable: LiveData<MutableList<MenuItemViewModel>>?, fieldId: Int,
    ): Boolean {
        when (fieldId) {
            0 -> {
                synchronized(this) {
                    this.dirtyFlags = this.dirtyFlags or 0x10L
                }
                return true
            }
        }
        return false
    }
}
