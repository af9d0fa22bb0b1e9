/*
 * Wraps another ListAdapter and appends one extra row after its items, handing every other
 * position and call to the wrapped adapter. The extra row sits at index innerAdapter.count, so
 * with 3 inner items getCount returns 4 and position 3 is the menu item, while inner positions
 * stay unchanged.
 */
package app.launch

import android.database.DataSetObserver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

class MenuItemAdapter(
    private val innerAdapter: ListAdapter,
    private val menuItemViewType: Int,
    private val menuItemLayoutId: Int,
    private val menuItem: Any,
    val onClickMenuItem: () -> Unit
) : ListAdapter by innerAdapter {
    private fun isMenuItemPosition(position: Int) = position == innerAdapter.count

    override fun getCount(): Int = innerAdapter.count + 1

    override fun getItem(position: Int): Any = if (isMenuItemPosition(position)) {
        menuItem
    } else {
        innerAdapter.getItem(position)
    }

    override fun getItemId(position: Int): Long = if (isMenuItemPosition(position)) {
        position.toLong()
    } else {
        innerAdapter.getItemId(position)
    }

    /**
     * ListView expects view types from zero up to getViewTypeCount minus one, so menuItemViewType
     * must fall in that range.
     */
    override fun getItemViewType(position: Int): Int = if (isMenuItemPosition(position)) {
        menuItemViewType
    } else {
        innerAdapter.getItemViewType(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        if (isMenuItemPosition(position)) {
            // A fresh view is inflated on each call, and tapping it runs onClickMenuItem.
            LayoutInflater.from(parent.context).inflate(menuItemLayoutId, null)
                .apply { setOnClickListener { onClickMenuItem() } }
        } else {
            innerAdapter.getView(position, convertView, parent)
        }

    override fun getViewTypeCount(): Int = innerAdapter.viewTypeCount + 1

    override fun isEnabled(position: Int): Boolean = if (isMenuItemPosition(position)) {
        true
    } else {
        innerAdapter.isEnabled(position)
    }
}
