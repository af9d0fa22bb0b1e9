/*
 * Abstract data-binding base whose constructor passes the binding component, root view and
 * observed-field count to ViewDataBinding.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

import welbemex.kurogo.views.BottomBarLoader;

public abstract class BottomBarBinding extends ViewDataBinding {
    public BottomBarBinding(Object component, View view, int id, BottomBarLoader bottomBarLoader, WebView loginWview) {
        super (component, view, id);
    }
}
