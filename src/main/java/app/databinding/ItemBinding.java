/*
 * Base binding that carries a UserMenuViewModel item for subclasses to bind, and adds no views of
 * its own.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.toolbar.usermenu.UserMenuViewModel;

abstract public class ItemBinding extends ViewDataBinding {

    public UserMenuViewModel item;

    public ItemBinding(Object dataBindingComponent, View view, int localFieldCount
    ) {
        super(dataBindingComponent, view, localFieldCount);
    }
}
