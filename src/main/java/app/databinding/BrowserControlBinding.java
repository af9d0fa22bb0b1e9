package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welbemex.imodo.R;

import app.content.viewmodel.WebContentViewModel;
import d.m.e_2;
import welbemex.kurogo.BindingAdapters;
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;
import welbemex.kurogo.content.viewmodel.WebViewViewModel;

/**
 * Binds a WebContentViewModel to a control frame (slot 1, field tabLayout) and a content frame
 * (slot 2).
 */
public class BrowserControlBinding extends FrameLayoutBindingBase {


    public final ConstraintLayout rootLayout;
    public long dirtyFlags;
    public final FrameLayout contentFrame;

    public BrowserControlBinding(e_2 component, View view) {
        this(component, view, x(component, view, 3, null));
    }

    // Receives the views mapped from the layout root.
    private BrowserControlBinding(e_2 component, View view, Object[] objArr) {
        super(component, view, 0, (FrameLayout) objArr[1]);
        dirtyFlags = -1;
        tabLayout.setTag(null);
        rootLayout = (ConstraintLayout) objArr[0];
        rootLayout.setTag(null);
        contentFrame = (FrameLayout) objArr[2];
        contentFrame.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Value 2 makes the first r() pass apply the defaults before any view model is set.
            dirtyFlags = 2;
        }
        B();
    }

    @Override
    public boolean E(int variableId, Object value) {
        if (7 == variableId) {
            viewModel = (WebContentViewModel) value;
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            p(7);
            B();
            return true;
        }
        return false;
    }

    @Override
    public void r() {
        long flags;
        synchronized (this) {
            // Reading and clearing the flags under the lock lets a change during binding trigger
            // another pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        WebContentViewModel webContentViewModel = viewModel;
        boolean showTabBar = false;
        InternalBrowserControlViewModel controlViewModel = null;
        WebViewViewModel webViewViewModel = null;
        // With no view model the defaults stay. Both frames are bound to null and the control
        // frame's visibility comes from false.
        if ((flags & 3) != 0 && webContentViewModel != null) {
            showTabBar = webContentViewModel.browserControlVisible;
            controlViewModel = webContentViewModel.browserControlViewModel;
            webViewViewModel = webContentViewModel.webViewViewModel;
        }

        // This runs on the initial pass (bit 2) and after every new view model (bit 1).
        if ((flags & 3) != 0) {
            BindingAdapters.bindViewModel(tabLayout, controlViewModel);
            tabLayout.setVisibility(BindingAdapters.toVisibility(showTabBar));
            BindingAdapters.bindViewModel(contentFrame, webViewViewModel);
        }
    }

    @Override
    public boolean u() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean y(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
