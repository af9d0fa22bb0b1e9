/*
 * Base data binding class holding the UserMenuSectionHeadingViewModel for its layout; the
 * constructor only forwards to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.toolbar.usermenu.UserMenuSectionHeadingViewModel;

public abstract class AbstractViewBinding extends ViewDataBinding {

    public UserMenuSectionHeadingViewModel viewModel;

    public AbstractViewBinding(Object c, View root, int i) {
        super(c, root, i);
    }
}
