/*
 * Binds a screen layout to a ScreenViewModel, placing the values of its childViewModels,
 * sidebarState and toolbarState LiveData into three FrameLayouts. Each input owns one bit of
 * dirtyFlags: 0x1, 0x2 and 0x4 for those LiveData, 0x8 for the viewModel variable and 0x10 for the
 * first pass. setVariable and onFieldChange only set bits and ask for a rebind. executeBindings
 * then takes and clears the bits and redoes just the blocks whose mask meets them.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.google.android.material.appbar.AppBarLayout;
import com.welbemex.imodo.R;

import app.bottomnav.BottomTabBarViewModel;
import app.content.viewmodel.ScreenViewModel;
import app.menu.MenuItemBaseViewModel;
import app.toolbar.ToolbarViewModel;

public class AppBarScreenBinding extends ScreenLayoutBinding {
    // Fields
    public final ConstraintLayout rootLayout;
    public final FrameLayout customViewContainer;
    public long dirtyFlags = -1L;
    /**
     * Gives array slots 4 to 6 from mapBindings by view id; slots 0 to 3 come from the layout's
     * binding tags.
     */
    public static final SparseIntArray sIdsToViews = new SparseIntArray();

    static {
        sIdsToViews.put(R.id.app_bar_layout, 4);
        sIdsToViews.put(R.id.anchor, 5);
        sIdsToViews.put(R.id.screen_view_model_custom_view, 6);
    }

    public AppBarScreenBinding(DataBindingComponent component, View view) {
        this(component, view, mapBindings(
                component, view, 7, sIdsToViews));
    }

    private AppBarScreenBinding(DataBindingComponent component, View view, Object[] objectsOfViews) {
        // 3 is the count of observed LiveData slots, matching cases 0 to 2 of onFieldChange. The
        // base gets slot 5 as the anchor, slot 4 as the app bar, slots 2 and 3 as the title and
        // action frames, and slot 6 as the custom view.
        super(component, view, 3, (View) objectsOfViews[5], (AppBarLayout) objectsOfViews[4],
                (FrameLayout) objectsOfViews[2], (FrameLayout) objectsOfViews[3], (FrameLayout) objectsOfViews[6]);

        rootLayout = (ConstraintLayout)objectsOfViews[0];
        rootLayout.setTag(null);
        titleFrame.setTag(null);
        actionFrame.setTag(null);
        customViewContainer = (FrameLayout)objectsOfViews[1];
        customViewContainer.setTag(null);

        // Tagging the root with this binding lets the data-binding library find this instance for
        // the view rather than bind it again.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Only 0x10 is set, and every mask in executeBindings contains it, so the first pass
            // reads and binds all three values.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags == 0L ? false : true;
        }
    }

    // Methods

    @Override
    public boolean setVariable(int n, Object object) {
        if (7 == n) {
            viewModel = (ScreenViewModel)object;
            synchronized (this) {
                // Bit 0x8 is in all three masks, so a new view model makes every LiveData it
                // exposes be read again.
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int n, Object observable, int changeId) {
        switch(n) {
        // arg 0: ScreenViewModel.LiveData childViewModels
        case 0:
            androidx.lifecycle.MutableLiveData mutableLiveData = (androidx.lifecycle.MutableLiveData)observable;
            // changeId 0 means the whole value changed; the slot's bit is set, and returning true
            // makes the library request a rebind.
            if (changeId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= (long)1;
                    return true;
                }
            }
            break;
        // arg 1: ScreenViewModel.LiveData sidebarState
        case 1:
            androidx.lifecycle.MutableLiveData mutableLiveData1 = (androidx.lifecycle.MutableLiveData)observable;
            if (changeId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= (long)2;
                    return true;
                }
            }
            break;
        // arg 2: ScreenViewModel.LiveData toolbarState
        case 2:
            androidx.lifecycle.MutableLiveData mutableLiveData2 = (androidx.lifecycle.MutableLiveData)observable;
            if (changeId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= (long)4;
                    return true;
                }
            }
        default:
            return false;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long l;
        synchronized (this) {
            // Copying and clearing the flags under the lock means a change that arrives during
            // binding sets fresh bits for another pass rather than being lost.
            l = dirtyFlags;
            dirtyFlags = 0L;
        }

        ScreenViewModel viewModel =
                this.viewModel;
        LiveData sidebarStateLive, toolbarStateLive, childViewModelsLive;
        BottomTabBarViewModel bottomBarViewModel = null;
        MenuItemBaseViewModel toolbarViewModel = null;
        MenuItemBaseViewModel childViewModel = null;

        if ((l & 0x1FL) != 0L) {
            // 0x19 is 0x10 | 0x8 | 0x1. If only childViewModels changed, l is 0x1, so this block
            // runs; 0x1 & 0x1A and 0x1 & 0x1C are zero, so the other two blocks are skipped.
            if ((l & 0x19L) != 0L) {
                childViewModelsLive = viewModel != null ?
                        viewModel.getChildViewModels() : null;
                // Points observation slot 0 at the current LiveData; with a null view model the
                // slot is cleared and childViewModel stays null.
                updateLiveDataRegistration(0, childViewModelsLive);
                if (childViewModelsLive != null) {
                    childViewModel =
                            (MenuItemBaseViewModel)childViewModelsLive.getValue();
                }
            }

            if ((l & 0x1AL) != 0L) {
                sidebarStateLive = viewModel != null ?
                        viewModel.getSidebarState() : null;
                updateLiveDataRegistration(1, sidebarStateLive);
                if (sidebarStateLive != null) {
                    bottomBarViewModel =
                            (BottomTabBarViewModel)sidebarStateLive.getValue();
                }
            }

            if ((l & 0x1CL) != 0L) {
                toolbarStateLive = viewModel != null ?
                        viewModel.getToolbarState() : null;
                updateLiveDataRegistration(2, toolbarStateLive);
                if (toolbarStateLive != null) {
                    toolbarViewModel =
                            (ToolbarViewModel)toolbarStateLive.getValue();
                }
            }
        }

        if ((l & 0x1AL) != 0L) {
            welbemex.kurogo.R.style.bindViewModel(titleFrame, bottomBarViewModel);
        }

        if ((l & 0x19L) != 0L) {
            welbemex.kurogo.R.style.bindViewModel(actionFrame, childViewModel);
        }

        if ((l & 0x1CL) != 0L) {
            welbemex.kurogo.R.style.bindViewModel(customViewContainer, toolbarViewModel);
        }
    }
}
