/*
 * Shared base for frame-based bindings: it holds the WebContentViewModel that subclasses set, and
 * keeps the FrameLayout it receives as tabLayout.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import app.content.viewmodel.WebContentViewModel;

public abstract class FrameLayoutBindingBase extends ViewDataBinding {
    public WebContentViewModel viewModel;
    public final FrameLayout tabLayout;

    public FrameLayoutBindingBase(Object obj, View view, int localFieldCount, FrameLayout frameLayout) {
        super(obj, view, localFieldCount);
        this.tabLayout = frameLayout;
    }
}
