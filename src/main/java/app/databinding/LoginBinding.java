/*
 * Binds a layout made of a root RelativeLayout, a WebView and a loader view, but keeps no observed
 * data. Zero LiveData slots are passed to the base, onFieldChange always returns false, and
 * executeBindings only clears dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbemex.imodo.R;

import app.browser.TabViewModel;
import welbemex.kurogo.views.BottomBarLoader;

public class LoginBinding extends BottomBarBinding {
    // Fields
    public final RelativeLayout loginRoot;
    public long dirtyFlags = -1L;
    public static final SparseIntArray sIdsToViews;

    static {
        sIdsToViews = new SparseIntArray();
        sIdsToViews.put(R.id.login_wview, 1);
        sIdsToViews.put(R.id.login_bottomBarLoader, 2);
    }

    public LoginBinding(DataBindingComponent component, View view) {
        // Three slots: slot 0 is the root, found by its tag, and slots 1 and 2 are found through
        // sIdsToViews and passed to the base as the WebView and the loader.
        this(component, view, mapBindings(component, view, 3, sIdsToViews));
    }

    private LoginBinding(DataBindingComponent component, View view, Object[] objectsOfViews) {
        super(component, view, 0, (BottomBarLoader) objectsOfViews[2], (WebView) objectsOfViews[1]);

        loginRoot = (RelativeLayout)objectsOfViews[0];
        loginRoot.setTag(null);
        view.setTag(R.id.dataBinding, this);

        synchronized (this) {
            // Starting at 2 makes hasPendingBindings true until the first executeBindings clears
            // it.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    // Methods

    @Override
    public boolean setVariable(int n, Object object) {
        // Returns true only for variable id 7, and false for any other id.
        if (7 == n) {
            TabViewModel viewModel = (TabViewModel) object;
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int n, Object object, int n2) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
