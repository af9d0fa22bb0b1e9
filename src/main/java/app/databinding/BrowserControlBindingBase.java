/*
 * Abstract binding base that holds the InternalBrowserControlViewModel read by subclasses; its
 * constructor only forwards to ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

public abstract class BrowserControlBindingBase extends ViewDataBinding {

    public InternalBrowserControlViewModel viewModel;

    public BrowserControlBindingBase(Object o, View view, int n) {
        super(o, view, n);
        }
}
