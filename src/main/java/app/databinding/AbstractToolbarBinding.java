/*
 * Base data binding for a toolbar layout. It keeps the Toolbar view given at construction and the
 * ToolbarViewModel that a subclass binds into it.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.toolbar.ToolbarViewModel;

import welbemex.kurogo.views.Toolbar;

public abstract class AbstractToolbarBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public ToolbarViewModel viewModel;

    public AbstractToolbarBinding(Object obj, View view, int i, Toolbar toolbar) {
        super(obj, view, i);
        this.toolbar = toolbar;
    }
}
