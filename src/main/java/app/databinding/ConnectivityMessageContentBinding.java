package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;


import app.binding.callback.OnClickCallback;
import kotlin.jvm.internal.Intrinsics;
import welbemex.kurogo.content.ConnectivityMessageViewModel;
import welbemex.kurogo.content.ConnectivityMessageViewModelRefreshKt;

/**
 * Binding for the offline message row. It observes the view model's isConnected LiveData and
 * retries on tap. Dirty bits: 0x1 means isConnected changed, 0x2 a new view model, 0x4 the
 * initial bind.
 */
public class ConnectivityMessageContentBinding extends ConnectivityMessageBinding implements OnClickCallback.Listener {
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps the snackbar_action view to array slot 3, which the constructor reads.
        sViewsWithIds.put(R.id.snackbar_action, 3);
    }

    public final View.OnClickListener callback;
    public long mDirtyFlags;

    public ConnectivityMessageContentBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 4, sViewsWithIds));
    }

    private ConnectivityMessageContentBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        // localFieldCount 1 means one observed field: isConnected at local id 0.
        super(bindingComponent, view, 1
                , (LinearLayout) objArr[0]
                , (ImageView) objArr[1]
                , (ImageView) objArr[3]
                , (TextView) objArr[2]
        );
        this.mDirtyFlags = -1;
        this.container.setTag(null);
        this.icon.setTag(null);
        this.messageText.setTag(null);
        view.setTag(R.id.dataBinding, this);
        this.callback = new OnClickCallback(this, 1);
        synchronized (this) {
            // 4 is the initial-bind bit.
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
        ConnectivityMessageViewModel viewModel = this.viewModel;
        String viewModelGetOfflineMessage = null;
        boolean isBackgroundViewVisible = false;

        if ((dirtyFlags & (0x7)) != 0) {
            // The message text depends only on the view model (0x2 or 0x4), so an isConnected
            // change alone leaves it untouched.
            viewModelGetOfflineMessage = (dirtyFlags & (0x6)) != 0 && viewModel != null ? viewModel.getOfflineMessage() : null;
            LiveData cVm = viewModel != null ? viewModel.isConnected() : null;
            // Re-registering on each relevant bind moves the observer to the current view model's
            // LiveData, or drops it when the view model is null.
            this.updateLiveDataRegistration(0, cVm);
            // A null LiveData or a null value unboxes to false.
            isBackgroundViewVisible = ViewDataBinding.safeUnbox(cVm != null ? (Boolean) cVm.getValue() : null);
        }
        if ((dirtyFlags & (0x4)) != 0) {
            this.container.setOnClickListener(this.callback);
        }
        if ((dirtyFlags & (0x7)) != 0) {
            // The icon follows isConnected: true shows it.
            int isViewVisible = welbemex.kurogo.R.style.toVisibility(isBackgroundViewVisible);
            this.icon.setVisibility(isViewVisible);
        }
        if ((dirtyFlags & (0x6)) != 0) {
            TextViewBindingAdapter.setText(this.messageText, viewModelGetOfflineMessage);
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
                return onChangeViewModelConnectedState((androidx.lifecycle.MutableLiveData) Var, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelConnectedState(androidx.lifecycle.MutableLiveData viewModelConnectedState, int fieldId) {
        // Only fieldId 0 marks isConnected dirty; returning true lets the base class schedule a
        // rebind.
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
        this.viewModel = (ConnectivityMessageViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x2;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        ConnectivityMessageViewModel viewModelCopy = viewModel;
        boolean viewModelDataBound = viewModelCopy != null;
        // A refresh starts only when isConnected is exactly TRUE; a null or false value makes
        // the tap do nothing.
        if (viewModelDataBound && Intrinsics.areEqual(viewModelCopy.isConnected().getValue(), Boolean.TRUE)) {
            ConnectivityMessageViewModelRefreshKt.refresh(viewModelCopy);
        }
    }
}
