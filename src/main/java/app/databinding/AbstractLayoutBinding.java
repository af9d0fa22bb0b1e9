/*
 * Base data binding class holding the CloseUserMenuViewModel for its layout; the constructor only
 * forwards to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.toolbar.usermenu.CloseUserMenuViewModel;

public abstract class AbstractLayoutBinding extends ViewDataBinding {
    public CloseUserMenuViewModel viewModel;

    public AbstractLayoutBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
