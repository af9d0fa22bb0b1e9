/*
 * Shows a content view model's current child inside a frame. It observes the item's
 * childViewModels LiveData and, on every rebind, passes its value together with the frame to
 * bindContent. Dirty bit 0x1 means the LiveData changed (reported through onFieldChange), 0x2 a
 * new item from setVariable, and 0x4 the initial bind set in the constructor. Any of the three
 * leads to the same full refresh.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;

import app.content.viewmodel.ContentViewModel;
import app.menu.MenuItemBaseViewModel;

public class LiveDataContentBinding extends LiveDataBinding {
    public final FrameLayout frame;
    public long mDirtyFlags;

    public LiveDataContentBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 1, null));
    }

    private LiveDataContentBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // One observed field: the childViewModels LiveData, registered at local id 0.
        super(bindingComponent, view, 1
        );
        this.mDirtyFlags = -1;
        FrameLayout viewFrame = (FrameLayout) objArr[0];
        this.frame = viewFrame;
        viewFrame.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ContentViewModel item = this.item;
        MenuItemBaseViewModel menuItemModel = null;

        if ((dirtyFlags & (0x7)) != 0) {
            LiveData childViewModels = item != null ? item.getChildViewModels() : null;
            // Registers slot 0 on the current item's LiveData, replacing any earlier registration,
            // so after an item swap changes from the old LiveData no longer mark this binding
            // dirty. A null item registers null.
            this.updateLiveDataRegistration(0, childViewModels);
            if (childViewModels != null) {
                // The value is cast to a single MenuItemBaseViewModel. A null item, LiveData or
                // value passes null on to bindContent.
                menuItemModel = (MenuItemBaseViewModel) childViewModels.getValue();
            }
        }
        if ((dirtyFlags & (0x7)) != 0) {
            welbemex.kurogo.R.style.bindContent(frame, menuItemModel);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object Var, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItemChildViewModels((androidx.lifecycle.MutableLiveData) Var, fieldId);
        }
        return false;
    }

    private boolean onChangeItemChildViewModels(androidx.lifecycle.MutableLiveData itemChildViewModels, int fieldId) {
        // Only fieldId 0 sets bit 0x1. Returning true tells the base class that this change needs
        // a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (7 != variableId) {
            return false;
        }
        this.item = (ContentViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }
}
