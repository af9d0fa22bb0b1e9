/*
 * Checks in Robolectric that a Toolbar inflated for a ToolbarViewModel follows the model. It
 * starts invisible. Once the model is expanded, it shows the model's title and the theme's first
 * colour as its background. It shows one menu entry per menu item and runs an item's lambda when
 * its entry is performed. Each change to the model is followed by idling the main looper, so any
 * work the binding posts to the main thread has run before the assertions.
 */
package app.toolbar

import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.welbemex.imodo.R
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import theme.TopNavigationBarTheme
import welbemex.kurogo.toolbar.MenuItemViewModel
import welbemex.kurogo.views.Toolbar

/** The content screen's toolbar, bound to its view model: theme colours, title, visibility and menu items. */
@RunWith(RobolectricTestRunner::class)
class ToolbarBindingTest {

    @Test
    fun toolbarFollowsItsViewModel() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The theme is set before any view is created, so the FrameLayout and the inflated toolbar
        // resolve their attributes from it.
        activity.setTheme(R.style.KurogoContentTheme)
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        // flowOf emits this one theme and completes; the background colour asserted below is the
        // theme's first argument.
        val model = ToolbarViewModel(flowOf(TopNavigationBarTheme(0xFF112233.toInt(), 0xFFEEEEEE.toInt(), "dark")))
        val clicks = mutableListOf<String>()
        // The ICON item is expected to carry an icon and the OVERFLOW item is the one performed
        // below; each lambda records its own name in clicks.
        model.menuItems.value = listOf(
            MenuItemViewModel("Me", MenuItemViewModel.PresentationType.ICON, MenuItemViewModel.IconInfo(R.drawable.menu_user, null)) { clicks += "Me" },
            MenuItemViewModel("Help", MenuItemViewModel.PresentationType.OVERFLOW, MenuItemViewModel.IconInfo(R.drawable.android_help, null)) { clicks += "Help" },
        )
        val toolbar = welbemex.kurogo.R.style.inflateViewModelLayout(activity, model.viewType, model, parent) as Toolbar
        parent.addView(toolbar)
        // Runs the pending main-looper work, so the initial state is applied before it is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle()

        // collapsed until expanded, keeping its space
        assertEquals(View.INVISIBLE, toolbar.visibility)
        model.expanded.set(true)
        model.title.set("Campus news")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, toolbar.visibility)
        assertEquals("Campus news", toolbar.title)
        assertEquals(0xFF112233.toInt(), (toolbar.background as ColorDrawable).color)

        assertEquals(2, toolbar.menu.size())
        assertNotNull(toolbar.menu.getItem(0).icon)
        (toolbar.menu as androidx.appcompat.view.menu.MenuBuilder).performItemAction(toolbar.menu.getItem(1), 0)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Help"), clicks)

        // a new list replaces the menu
        model.menuItems.value = listOf(model.menuItems.value!!.first())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, toolbar.menu.size())
    }
}
