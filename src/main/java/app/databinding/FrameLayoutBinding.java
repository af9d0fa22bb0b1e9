/*
 * Keeps a FrameLayout showing a view for the currently selected tab of a TabbedContentViewModel.
 * Setting the view model, or a change in its selectedTab LiveData, sets a dirty bit.
 * executeBindings then re-reads the selected tab, clears the layout and adds a view built for it.
 * The dirty bits are 1 for the selectedTab LiveData, 2 for the view model and 4 for the initial
 * full bind.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;

import androidx.databinding.DataBindingComponent;
import kotlin.jvm.internal.Intrinsics;

import app.content.viewmodel.TabbedContentViewModel;
import app.menu.MenuItemBaseViewModel;


public class FrameLayoutBinding extends FrameLayoutBinding2 {

    public final FrameLayout frameLayout;
    public long dirtyFlags;

    public FrameLayoutBinding(DataBindingComponent dataBindingComponent, View view) {
        super(dataBindingComponent, view, 1);
        // -1 marks everything dirty while the views are mapped; the value is then narrowed to 4,
        // so the first executeBindings pass runs the full bind.
        this.dirtyFlags = -1;
        this.frameLayout = (FrameLayout) mapBindings(dataBindingComponent, view, 1, null)[0];
        this.frameLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int tag, Object obj) {
        // Only variable id 7 is accepted; any other id leaves the binding untouched and returns
        // false.
        if (7 != tag) {
            return false;
        }
        final TabbedContentViewModel tabbedContentViewModel = (TabbedContentViewModel) obj;
        this.viewModel = tabbedContentViewModel;
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        switch (i) {
            case 0:
                LiveData liveData = (LiveData) obj;
                // Only a change with field id 0 marks the selected tab dirty; any other field id
                // is ignored.
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long j;
        TabbedContentViewModel tabbedContentViewModel;
        MenuItemBaseViewModel menuItemBaseViewModel;
        synchronized (this) {
            j = this.dirtyFlags;
            // Flags are read and cleared under the lock, so a change that arrives during this pass
            // sets fresh bits for the next one.
            this.dirtyFlags = 0;
        }
        tabbedContentViewModel = this.viewModel;
        if ((j & 7) != 0) {
            LiveData<MenuItemBaseViewModel> tabbedContentViewModel$selectedTab = tabbedContentViewModel != null ? tabbedContentViewModel.getSelectedTab() : null;
            // Registers on the current view model's selectedTab, which moves the observer when the
            // view model is replaced; a null source drops the registration.
            updateLiveDataRegistration(0, tabbedContentViewModel$selectedTab);
            if (tabbedContentViewModel$selectedTab != null) {
                menuItemBaseViewModel = tabbedContentViewModel$selectedTab.getValue();
            } else {
                menuItemBaseViewModel = null;
            }
        } else {
            menuItemBaseViewModel = null;
        }
        if ((j & 7) != 0) {
            FrameLayout frameLayout = this.frameLayout;
            Intrinsics.checkNotNullParameter(frameLayout, "viewGroup");
            // The old child is always removed, so with no view model or no selected tab the layout
            // stays empty.
            frameLayout.removeAllViews();
            if (menuItemBaseViewModel != null) {
                frameLayout.addView(welbemex.kurogo.R.style.createView(frameLayout, menuItemBaseViewModel));
            }
        }
    }
}
