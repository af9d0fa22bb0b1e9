/*
 * Binds one clickable text view to a CloseUserMenuViewModel. The click listener is attached once,
 * on the initial bind, and each tap forwards to the view model's onClick function. Setting the
 * view model marks dirty bit 0x1 but changes no view, because onClick reads the field at tap time.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbemex.imodo.R;

import app.binding.callback.OnClickCallback;
import app.toolbar.usermenu.CloseUserMenuViewModel;

public class ActionButtonBinding extends AbstractLayoutBinding implements OnClickCallback.Listener {
    public final TextView actionButton;
    public final View.OnClickListener callback;
    public long mDirtyFlags;

    public ActionButtonBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 1, null));
    }

    private ActionButtonBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        TextView viewActionButton = (TextView) objArr[0];
        this.actionButton = viewActionButton;
        viewActionButton.setTag(null);
        view.setTag(R.id.dataBinding, this);
        // Source id 1 is what this callback passes back to onClick when the button is tapped.
        this.callback = new OnClickCallback(this, 1);
        synchronized (this) {
            this.mDirtyFlags = 2;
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
        // Only bit 0x2, set in the constructor, attaches the listener. A later setVariable (bit
        // 0x1) leaves the view as it is.
        if ((dirtyFlags & (0x2)) != 0) {
            actionButton.setOnClickListener(callback);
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
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (CloseUserMenuViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    public final void onClick(int sourceId, View view) {
        // The field is read once into a local, so the null check and the call use the same
        // reference. A tap before any view model is set does nothing.
        CloseUserMenuViewModel viewModelCopy = viewModel;
        boolean widgetInteractionEnabled = viewModelCopy != null;
        if (widgetInteractionEnabled) {
            viewModelCopy.getOnClick().invoke();
        }
    }
}
