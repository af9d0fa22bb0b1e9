/*
 * Holder that keeps a row's data binding and uses the binding's root view as the item view.
 */
package app.menu.adapter

import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView

class MenuViewHolder(val binding: ViewDataBinding) : RecyclerView.ViewHolder(binding.root) {
}
