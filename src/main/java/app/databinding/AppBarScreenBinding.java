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

import app.core.bottombar.BottomBarViewModel;
import app.content.viewmodel.ScreenViewModel;
import app.menu.MenuItemBaseViewModel;
import app.toolbar.ToolbarViewModel;
import welbemex.kurogo.R$style;

public class AppBarScreenBinding extends ScreenLayoutBinding {
    // Fields
    public final ConstraintLayout rootLayout;
    public final FrameLayout customViewContainer;
    public long dirtyFlags = -1L;
    public static final SparseIntArray sIdsToViews = new SparseIntArray();

    static {
        sIdsToViews.put(R.id.app_bar_layout, 4);
        sIdsToViews.put(R.id.anchor, 5);
        sIdsToViews.put(R.id.screen_view_model_custom_view, 6);
    }

    public AppBarScreenBinding(DataBindingComponent component, View view) {
        this(component, view, ViewDataBinding.x(
                component, view, 7, sIdsToViews));
    }

    private AppBarScreenBinding(DataBindingComponent component, View view, Object[] objectsOfViews) {
        super(component, view, 3, (View) objectsOfViews[5], (AppBarLayout) objectsOfViews[4],
                (FrameLayout) objectsOfViews[2], (FrameLayout) objectsOfViews[3], (FrameLayout) objectsOfViews[6]);

        rootLayout = (ConstraintLayout)objectsOfViews[0];
        rootLayout.setTag(null);
        titleFrame.setTag(null);
        actionFrame.setTag(null);
        customViewContainer = (FrameLayout)objectsOfViews[1];
        customViewContainer.setTag(null);

        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        B();
    }

    @Override
    public boolean u() {
        synchronized (this) {
            return dirtyFlags == 0L ? false : true;
        }
    }

    // Methods

    @Override
    public boolean E(int n, Object object) {
        if (7 == n) {
            viewModel = (ScreenViewModel)object;
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            p(7);
            B();
            return true;
        }
        return false;
    }

    @Override
    public boolean y(int n, Object observable, int changeId) {
        switch(n) {
        // arg 0: ScreenViewModel.LiveData childViewModels
        case 0:
            d.s.v mutableLiveData = (d.s.v)observable;
            if (changeId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= (long)1;
                    return true;
                }
            }
            break;
        // arg 1: ScreenViewModel.LiveData sidebarState
        case 1:
            d.s.v mutableLiveData1 = (d.s.v)observable;
            if (changeId == 0) {
                synchronized(this) {
                    this.dirtyFlags |= (long)2;
                    return true;
                }
            }
            break;
        // arg 2: ScreenViewModel.LiveData toolbarState
        case 2:
            d.s.v mutableLiveData2 = (d.s.v)observable;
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
    public void r() {
        long l;
        synchronized (this) {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }

        ScreenViewModel viewModel =
                this.viewModel;
        LiveData sidebarStateLive, toolbarStateLive, childViewModelsLive;
        BottomBarViewModel bottomBarViewModel = null;
        MenuItemBaseViewModel toolbarViewModel = null;
        MenuItemBaseViewModel childViewModel = null;

        if ((l & 0x1FL) != 0L) {
            if ((l & 0x19L) != 0L) {
                childViewModelsLive = viewModel != null ?
                        viewModel.childViewModels : null;
                F(0, childViewModelsLive);
                if (childViewModelsLive != null) {
                    childViewModel =
                            (MenuItemBaseViewModel)childViewModelsLive.d();
                }
            }

            if ((l & 0x1AL) != 0L) {
                sidebarStateLive = viewModel != null ?
                        viewModel.sidebarState : null;
                F(1, sidebarStateLive);
                if (sidebarStateLive != null) {
                    bottomBarViewModel =
                            (BottomBarViewModel)sidebarStateLive.d();
                }
            }

            if ((l & 0x1CL) != 0L) {
                toolbarStateLive = viewModel != null ?
                        viewModel.toolbarState : null;
                F(2, toolbarStateLive);
                if (toolbarStateLive != null) {
                    toolbarViewModel =
                            (ToolbarViewModel)toolbarStateLive.d();
                }
            }
        }

        if ((l & 0x1AL) != 0L) {
            R$style.bindViewModel(titleFrame, bottomBarViewModel);
        }

        if ((l & 0x19L) != 0L) {
            R$style.bindViewModel(actionFrame, childViewModel);
        }

        if ((l & 0x1CL) != 0L) {
            R$style.bindViewModel(customViewContainer, toolbarViewModel);
        }
    }
}
