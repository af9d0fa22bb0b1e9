/*
 * Binds a BottomTabBarViewModel to its layout with two tabs and checks the round trip between the
 * view and the view model. The tab view model turns drawable names into resource ids and supplies
 * the click listener that both menu items share. Badges come from tabsSource, a LiveData that
 * holds a LiveData of badge configurations. A tap on tab 1 must update both selectedIndex and the
 * view's selected item. Replacing the badges with BadgeNone must then leave tab 1's badge hidden.
 */
package app.databinding

import android.os.Looper
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.MutableLiveData
import app.bottomnav.BadgeConfiguration
import app.bottomnav.BottomTabBarViewModel
import app.bottomnav.TabItemViewModel
import app.menu.MenuItemViewModel
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import theme.BottomTabBarTheme

/** The bottom tabs of the content screen, bound through the data-binding stand-in. */
@RunWith(RobolectricTestRunner::class)
class BottomNavBindingTest {

    @Test
    fun aTapSelectsTheTabAndZeroHidesTheBadge() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.KurogoContentTheme)
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        // The six colours are ARGB ints. A literal such as 0xFF000000 exceeds Int's range, so
        // Kotlin types it as Long, and toInt() keeps its low 32 bits, the same colour bits as a
        // signed Int.
        val theme = BottomTabBarTheme(0xFF000000.toInt(), 0, 0xFFFFFFFF.toInt(), 0xFF888888.toInt(), 0xFFFF0000.toInt(), 0xFFFFFFFF.toInt())
        val bar = BottomTabBarViewModel(true, mutableListOf(), flowOf(theme))
        val tabs = TabItemViewModel(bar) { name -> activity.resources.getIdentifier(name, "drawable", activity.packageName) }
        val click = tabs.createMenuItemClickListener()
        bar.menuItems.value = mutableListOf(
            MenuItemViewModel(0, "Home", tabs.getDrawableIdByTabName("outline_home_white_24dp"), tabs.getDrawableIdByTabName("home_white_24dp"), click),
            MenuItemViewModel(1, "Messages", tabs.getDrawableIdByTabName("outline_chat_white_24dp"), tabs.getDrawableIdByTabName("chat_white_24dp"), click),
        )
        bar.tabsSource.value = MutableLiveData(listOf<BadgeConfiguration>(BadgeConfiguration.BadgeNone.DEFAULT, BadgeConfiguration.BadgeCount(3)))

        val binding = DataBindingUtil.inflate<ViewDataBinding>(activity.layoutInflater, bar.viewType, parent, true)
        binding.setVariable(7, bar)
        // Data binding only observes LiveData when it has a lifecycle owner, so without this the
        // menu items and badges would not reach the view.
        binding.lifecycleOwner = activity
        // Runs the binding's pending work queued on the main looper before the view is read.
        shadowOf(Looper.getMainLooper()).idle()

        val navigation = binding.root as BottomNavigationView
        // A tap selects the tab through the tab view model; an unread count of 0 hides the badge.
        navigation.menu.performIdentifierAction(1, 0)
        // The badges are replaced after the tap, so the hidden badge shows that a later update
        // reaches the view, not just the first one.
        bar.tabsSource.value = MutableLiveData(listOf<BadgeConfiguration>(BadgeConfiguration.BadgeNone.DEFAULT, BadgeConfiguration.BadgeNone.DEFAULT))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, bar.selectedIndex.value)
        assertEquals(1, navigation.selectedItemId)
        assertFalse(navigation.getBadge(1)!!.isVisible)
    }
}
