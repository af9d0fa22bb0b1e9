/*
 * Base binding that stores the layout's TabLayout and carries a MenuDefaultViewModel variable for
 * subclasses to bind.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

import app.menu.MenuDefaultViewModel;

abstract public class TabLayoutBinding extends ViewDataBinding {

    public final TabLayout tabLayout;


    public MenuDefaultViewModel viewModel;

    public TabLayoutBinding(Object dataBindingComponent, View view, int localFieldCount
            , TabLayout tabLayout
    ) {
        super(dataBindingComponent, view, localFieldCount);
        this.tabLayout = tabLayout;
    }
}
