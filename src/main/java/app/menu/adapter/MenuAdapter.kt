/*
 * RecyclerView adapter that shows menu view models and uses each model's viewType directly as the
 * layout resource it inflates with data binding. submitViewModels swaps in the list, then either
 * diffs old against new or redraws every row. Each row gets its model through one binding
 * variable, which is applied at once.
 */
package app.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuItemBaseViewModel
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.DiffUtil

class MenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {

    private var viewModels: List<MenuItemBaseViewModel> = emptyList()
    /**
     * Set to false to skip diffing and redraw every row. As a JVM field, Java callers can toggle
     * it directly.
     */
    @JvmField var useDiffUtil: Boolean = true

    /**
     * The new list is stored before dispatching, since the dispatched updates may call
     * getItemCount and bind rows from it.
     */
    fun submitViewModels(viewModels: List<MenuItemBaseViewModel>) {
        val oldViewModels = this.viewModels
        this.viewModels = viewModels
        if (useDiffUtil) {
            DiffUtil.calculateDiff(MenuDiffCallback(oldViewModels, viewModels)).dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return viewModels.size
    }

    override fun getItemViewType(position: Int): Int {
        // The value returned here reaches onCreateViewHolder as the layout resource to inflate.
        return viewModels[position].viewType
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val dataBinding = viewModels[position]

        // 7 is the binding variable id the view model is bound to
        holder.binding.setVariable(7, dataBinding)
        // Applies the variable now instead of waiting for the next scheduled binding pass.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        // attachToParent is false because RecyclerView attaches the row itself.
        val binding: ViewDataBinding = DataBindingUtil.inflate(
            LayoutInflater.from(parent.context),
            viewType,
            parent,
            false
        )
        return MenuViewHolder(
            binding
        )
    }

    /**
     * Compares positions of the list before and after a submit.
     */
    class MenuDiffCallback(
        private val oldViewModels: List<MenuItemBaseViewModel>,
        private val newViewModels: List<MenuItemBaseViewModel>
    ) : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldViewModels.size
        }

        override fun getNewListSize(): Int {
            return newViewModels.size
        }

        /**
         * areContentsTheSame gives exactly the same answer as areItemsTheSame, so both checks use the same equality test.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame(oldItemPosition, newItemPosition)
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // A position past either list's end reads as null. Models are compared with equals,
            // which MenuItemBaseViewModel does not override, so distinct instances differ unless a
            // subclass overrides it. For old [a, b] and new [b], position 0 compares a with b and
            // differs.
            return oldViewModels.getOrNull(oldItemPosition) == newViewModels.getOrNull(
                newItemPosition
            )
        }
    }
}
