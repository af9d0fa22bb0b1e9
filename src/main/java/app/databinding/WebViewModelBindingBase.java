/*
 * Base binding that only adds a WebViewViewModel field and passes its arguments to
 * ViewDataBinding.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import welbemex.kurogo.content.viewmodel.WebViewViewModel;

public abstract class WebViewModelBindingBase extends ViewDataBinding {
    public WebViewViewModel webViewModel;

    public WebViewModelBindingBase(Object obj, View view, int localFieldCount) {
        super(obj, view, localFieldCount);
    }
}
