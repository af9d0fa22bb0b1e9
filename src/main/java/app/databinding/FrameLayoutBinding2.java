/*
 * Abstract binding base holding a TabbedContentViewModel for subclasses; both constructors only
 * pass the component, root view and observed-field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.TabbedContentViewModel;

public abstract class FrameLayoutBinding2 extends ViewDataBinding {
    public TabbedContentViewModel viewModel;

    public FrameLayoutBinding2(Object o, View view, int id) {
        super(o, view, id);
    }

    public FrameLayoutBinding2(Object o, View view, int id, FrameLayout container) {
        super(o, view, id);
    }
}
