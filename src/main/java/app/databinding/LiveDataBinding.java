/*
 * Base binding that carries a ContentViewModel item for subclasses to bind, and adds no views of
 * its own.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.ContentViewModel;

abstract public class LiveDataBinding extends ViewDataBinding {

    public ContentViewModel item;

    public LiveDataBinding(Object dataBindingComponent, View view, int localFieldCount
    ) {
        super(dataBindingComponent, view, localFieldCount);
    }
}
