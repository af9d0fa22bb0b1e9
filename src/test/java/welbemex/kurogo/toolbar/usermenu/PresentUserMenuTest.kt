/*
 * Builds a user menu with one titled section of two links and one untitled, empty section, and
 * hands it to UserMenuDependencies.presentUserMenu on the main dispatcher. The test then inspects
 * the popup window that results. The popup's content is a RecyclerView, which the test measures
 * and lays out 600 px wide so that its rows exist as children. It reads the row texts, clicks the
 * second link, and expects the click callback to receive that link and the popup to close.
 */
package welbemex.kurogo.toolbar.usermenu

import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.api.models.MenuLink
import app.api.models.MenuSection
import app.api.models.UserMenuApiResponse
import app.toolbar.usermenu.UserMenuDependencies
import com.welbemex.imodo.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.ResourceProvider
import theme.Padding
import theme.ThemeStyle

/** The user menu of the toolbar: a popup under the anchor with headings and links; a link closes it and is handed on. */
@RunWith(RobolectricTestRunner::class)
class PresentUserMenuTest {

    @Test
    fun popupShowsSectionsAndLinkClosesItAndIsHandedOn() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.setTheme(R.style.KurogoContentTheme)
        val root = FrameLayout(activity)
        // The popup is placed under the view with id anchor, so that view is in the content before
        // the menu is shown.
        root.addView(View(activity).apply { id = R.id.anchor })
        activity.setContentView(root)
        // Profile has a subtitle and Sign out has none, so the second row shows two texts.
        val profile = MenuLink("profile", "Profile", "Your account", "/profile", null, null)
        val signOut = MenuLink("logout", "Sign out", null, "/logout", null, null)
        // Builds a menu titled Me with two sections: Account, holding both links, and help, with
        // no title and no links.
        val menu = UserMenuApiResponse(
            "Me", null,
            listOf(MenuSection("account", null, "Account", listOf(profile, signOut)), MenuSection("help", null, null, listOf())),
            null, null,
        )
        val padding = Padding(4, 4, 4, 4)
        // A theme built by hand, which the last lambda of the dependencies returns, so the rows
        // get colours and sizes without reading a theme from elsewhere.
        val theme = ThemeStyle(null, padding, padding, 0xFF000000.toInt(), 0xFFEEEEEE.toInt(), 0xFFFFFFFF.toInt(),
            0xFF000000.toInt(), 0xFF0000FF.toInt(), 0xFF666666.toInt(), 32f, 24f, padding, padding)
        val clicked = mutableListOf<MenuLink>()
        // The lambdas supply the activity, record each clicked link, and supply the theme.
        val dependencies = UserMenuDependencies(GlobalScope, ResourceProvider(activity), { activity }, { clicked.add(it) }, { theme })

        // Dispatchers.Main work stays queued in Robolectric's paused main looper until the idle on
        // the next line.
        GlobalScope.launch(Dispatchers.Main) { dependencies.presentUserMenu(menu) }
        shadowOf(Looper.getMainLooper()).idle()

        val popup = shadowOf(activity.application).latestPopupWindow
        assertTrue(popup.isShowing)
        val list = popup.contentView as RecyclerView
        // A RecyclerView creates its child rows only during layout, so measuring and laying out
        // here gives getChildAt something to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 600, list.measuredHeight)
        // heading, 2 links, then the untitled section's empty heading (no close rows without a screen reader)
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("Account", texts(list.getChildAt(0)).single())
        // Sorted, because the order of the title and subtitle among the row's child views is not
        // fixed by this check.
        assertEquals(listOf("Profile", "Your account"), texts(list.getChildAt(1)).sorted())

        // Row 2 is Sign out, the section's second link.
        list.getChildAt(2).performClick()
        assertEquals(listOf(signOut), clicked)
        assertFalse(popup.isShowing)
    }

    /**
     * Collects the text of every TextView in the tree, depth first, and drops empty texts, so a
     * blank subtitle adds nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }.filter { it.isNotEmpty() }
}
