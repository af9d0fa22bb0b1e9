/*
 * Base data binding class whose subclasses bind their layout to the BottomTabBarViewModel held in
 * viewModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.bottomnav.BottomTabBarViewModel;

public abstract class AbstractDataBinding extends ViewDataBinding {
    public BottomTabBarViewModel viewModel;

    public AbstractDataBinding(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
