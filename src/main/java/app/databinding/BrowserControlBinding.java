/*
 * Binds a layout made of a ConstraintLayout root, a tab frame and a content frame to a
 * WebContentViewModel. The constructor picks up the three views and marks bit 2 as pending.
 * setVariable() stores the model and marks bit 1. On the next pass, executeBindings() reads three
 * values from the model and pushes them into the two frames. Dirty bits are read and written only
 * under this object's monitor.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbemex.imodo.R;

import app.content.viewmodel.WebContentViewModel;
import androidx.databinding.DataBindingComponent;
import welbemex.kurogo.BindingAdapters;
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;
import welbemex.kurogo.content.viewmodel.WebViewViewModel;

public class BrowserControlBinding extends FrameLayoutBindingBase {


    public final ConstraintLayout rootLayout;
    /**
     * Pending-change bits guarded by this object's lock: value 1 means a new view model and value
     * 2 means the initial pass. Mask 3 tests for either.
     */
    public long dirtyFlags;
    public final FrameLayout contentFrame;

    public BrowserControlBinding(DataBindingComponent component, View view) {
        // mapBindings gathers 3 views and is given no id map. The private constructor reads index
        // 0 as the root, 1 as the tab frame and 2 as the content frame.
        this(component, view, mapBindings(component, view, 3, null));
    }

    // Receives the views mapped from the layout root.
    private BrowserControlBinding(DataBindingComponent component, View view, Object[] objArr) {
        // The super call must run first so that the inherited tabLayout field holds index 1 before
        // the tag is cleared on it below.
        super(component, view, 0, (FrameLayout) objArr[1]);
        dirtyFlags = -1;
        tabLayout.setTag(null);
        rootLayout = (ConstraintLayout) objArr[0];
        rootLayout.setTag(null);
        contentFrame = (FrameLayout) objArr[2];
        contentFrame.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Value 2 makes the first executeBindings() pass apply the defaults before any view model is set.
            dirtyFlags = 2;
        }
        // Only schedules a pass, which runs because bit 2 is pending.
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Only variable id 7 is accepted. Any other id returns false and leaves the model and bits
        // untouched.
        if (7 == variableId) {
            viewModel = (WebContentViewModel) value;
            synchronized (this) {
                // OR-ing keeps bit 2 if the first pass has not run yet, so one pass serves both
                // causes.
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
            // The flags are copied and cleared in one locked step, so a setVariable() arriving
            // during the pass sets a fresh bit instead of being lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        WebContentViewModel webContentViewModel = viewModel;
        boolean showTabBar = false;
        InternalBrowserControlViewModel controlViewModel = null;
        WebViewViewModel webViewViewModel = null;
        // With a null model the values stay false, null and null, so both frames get bound to null
        // and the tab bar gets the visibility for false.
        if ((flags & 3) != 0 && webContentViewModel != null) {
            showTabBar = webContentViewModel.getUseInternalBrowser();
            controlViewModel = webContentViewModel.getInternalBrowserControl();
            webViewViewModel = webContentViewModel.getWebViewViewModel();
        }

        if ((flags & 3) != 0) {
            BindingAdapters.bindViewModel(tabLayout, controlViewModel);
            tabLayout.setVisibility(BindingAdapters.toVisibility(showTabBar));
            BindingAdapters.bindViewModel(contentFrame, webViewViewModel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until the first pass clears bit 2.
            return this.dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the super call passes 0), so no field change ever
        // requests a rebind.
        return false;
    }
}
