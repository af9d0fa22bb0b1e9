/*
 * Binds a layout of a KgouiWebView, a bottom bar loader and a pull-to-refresh container to a
 * TabViewModel. The public constructor maps four views, using viewIdMap to place the loader and
 * container. The base class keeps only the web view. The constructor marks bit 2 and setVariable()
 * marks bit 1. Whenever either bit is pending, executeBindings() hands the web view and the
 * current model to BindingAdapters.bindWebView.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welbemex.imodo.R;

import app.browser.TabViewModel;
import androidx.databinding.DataBindingComponent;
import welbemex.kurogo.BindingAdapters;
import welbemex.kurogo.views.BottomBarLoader;
import welbemex.kurogo.webview.KgouiWebView;

public class KgouiRefreshBinding extends KgouiWebBindingBase {

    /**
     * Maps view ids to array slots for mapBindings(). Slots 0 and 1, the root and the web view, do
     * not appear in it.
     */
    public static final SparseIntArray viewIdMap;

    static
    {
        SparseIntArray sUrlaActionBackIdArr = new SparseIntArray();
        viewIdMap = sUrlaActionBackIdArr;
        sUrlaActionBackIdArr.put(R.id.bottomBarLoader, 2);
        viewIdMap.put(R.id.pullToRefreshContainer, 3);
    }

    public long dirtyFlags;
    public final RelativeLayout rootLayout;

    public KgouiRefreshBinding(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 4, viewIdMap));
    }

    // Receives the views mapped from the layout root.
    private KgouiRefreshBinding(DataBindingComponent component, View view, Object[] objArr) {
        // The loader and container go to the base constructor, which does not keep them, so this
        // binding holds no field for either.
        super(component, view, 0, (KgouiWebView) objArr[1], (BottomBarLoader) objArr[2], (SwipeRefreshLayout) objArr[3]);
        dirtyFlags = -1;
        webView.setTag(null);
        rootLayout = (RelativeLayout) objArr[0];
        rootLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Value 2 makes the first executeBindings() pass bind the web view before any view model is set.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Only id 7 stores a model. Other ids return false.
        if (7 == variableId) {
            viewModel = (TabViewModel) value;
            synchronized (this) {
                // OR-ing preserves a still-pending bit 2.
                dirtyFlags |= 1L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long flags;
        synchronized (this) {
            // Copying and clearing under the lock keeps a concurrent setVariable() from losing its
            // bit.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        TabViewModel iTabViewModel = viewModel;
        // This also fires on the first pass with viewModel still null, so bindWebView can receive
        // a null model.
        if ((flags & 3) != 0) {
            BindingAdapters.bindWebView(webView, iTabViewModel);
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed (local field count 0), so this never asks for a rebind.
        return false;
    }
}
