/*
 * Binds a row of four image buttons to an InternalBrowserControlViewModel. Clicks go through
 * OnClickCallback objects, each carrying an id from 1 to 4, into onClick, which turns that id into
 * a change request emitted on the view model's mutableChangeRequests. In the other direction,
 * three Boolean LiveData fields drive the visibility of the back, forward and refresh buttons.
 * dirtyFlags uses 0x1 for canGoForward, 0x2 for canGoBack, 0x4 for isLoading, 0x8 for the
 * viewModel variable and 0x10 for the first pass. executeBindings redoes only the blocks whose
 * mask meets the set bits.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;

import app.binding.callback.OnClickCallback;
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

// Browser control bar: back, forward, open externally and refresh buttons
public class BrowserControlBinding2 extends BrowserControlBindingBase
    implements OnClickCallback.Listener {
    // Fields
    public long dirtyFlags = -1L;
    public final LinearLayout root;
    public final ImageButton backButton;
    public final ImageButton forwardButton;
    public final ImageButton externalBrowserButton;
    public final ImageButton refreshButton;
    public final View.OnClickListener externalClickListener;
    public final View.OnClickListener refreshClickListener;
    public final View.OnClickListener backClickListener;
    public final View.OnClickListener forwardClickListener;

    public BrowserControlBinding2(DataBindingComponent component, View view) {
        // 3 is the number of observed LiveData slots, matching cases 0 to 2 of onFieldChange.
        super(component, view, 3);

        // A null id map means all five views are found through the layout's binding tags, in slots
        // 0 to 4.
        Object[] objectsOfViews = mapBindings(component, view, 5, null);

        root = (LinearLayout)objectsOfViews[0];
        root.setTag(null);

        backButton = (ImageButton)objectsOfViews[1];
        backButton.setTag(null);

        forwardButton = (ImageButton)objectsOfViews[2];
        forwardButton.setTag(null);

        externalBrowserButton = (ImageButton)objectsOfViews[3];
        externalBrowserButton.setTag(null);

        refreshButton = (ImageButton)objectsOfViews[4];
        refreshButton.setTag(null);

        view.setTag(R.id.dataBinding, this);

        // The ids given here pick the branch in onClick: 1 is back, 2 is forward, 3 is the
        // external browser and 4 is refresh. The listeners exist before requestRebind, so the
        // first pass has them to attach.
        externalClickListener =
                new OnClickCallback(this, 3);
        refreshClickListener =
                new OnClickCallback(this, 4);
        backClickListener =
                new OnClickCallback(this, 1);
        forwardClickListener =
                new OnClickCallback(this, 2);

        synchronized (this) {
            // Only 0x10 is set, and every mask in executeBindings contains it, so the first pass
            // attaches the listeners and binds all three visibilities.
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }


    // Methods

    @Override
    public boolean setVariable(int n, Object object) {
        // Accepts only variable id 7. Bit 0x8 then makes all three LiveData blocks read again from
        // the new view model.
        if (7 == n) {
            viewModel = (InternalBrowserControlViewModel)object;
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            notifyPropertyChanged(7);
            requestRebind();
            return true;
        }
        return false;
    }

    @Override
    public final void onClick(int n, View view) {
        // Each id maps to one request type. With no view model set, a click does nothing, and an
        // id outside 1 to 4 is ignored.
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    if (n == 4) {
                        InternalBrowserControlViewModel viewModel = this.viewModel;
                        if (viewModel != null) {
                            viewModel.mutableChangeRequests.tryEmit(InternalBrowserControlViewModel.ChangeContentRequestType.REFRESH);
                        }
                    }
                } else {
                    InternalBrowserControlViewModel viewModel = this.viewModel;
                    if (viewModel != null) {
                        viewModel.mutableChangeRequests.tryEmit(InternalBrowserControlViewModel.ChangeContentRequestType.OPEN_IN_EXTERNAL_BROWSER);
                    }
                }
            } else {
                InternalBrowserControlViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.mutableChangeRequests.tryEmit(InternalBrowserControlViewModel.ChangeContentRequestType.GO_FORWARD);
                }
            }
        } else {
            InternalBrowserControlViewModel viewModel = this.viewModel;

            if (viewModel != null) {
                viewModel.mutableChangeRequests.tryEmit(InternalBrowserControlViewModel.ChangeContentRequestType.GO_BACK);
            }
        }
    }

    @Override
    public void executeBindings() {
        long l;
        synchronized (this) {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        // These false defaults are never pushed to a button by a skipped block, because each
        // visibility is applied only under the same mask that computed it.
        boolean mBoolean = false;
        boolean mBoolean2 = false;
        boolean mBoolean4 = false;

        Boolean b;

        InternalBrowserControlViewModel viewModel = this.viewModel;

        if ((l & 0x1FL) != 0L) {
            if ((l & 0x19L) != 0L) {
                LiveData canGoForwardLive =
                        viewModel != null ? viewModel.canGoForward : null;
                updateLiveDataRegistration(0, canGoForwardLive);
                b = canGoForwardLive != null ?
                        (Boolean)canGoForwardLive.getValue() : null;
                // safeUnbox turns a null LiveData or a null value into false.
                mBoolean = safeUnbox(b);
            }

            if ((l & 0x1AL) != 0L) {
                LiveData canGoBackLive =
                        viewModel != null ? viewModel.canGoBack : null;
                updateLiveDataRegistration(1, canGoBackLive);
                b = canGoBackLive != null ?
                        (Boolean)canGoBackLive.getValue() :
                        null;
                mBoolean2 = safeUnbox(b);
            }

            if ((l & 0x1CL) != 0L) {
                LiveData isLoadingLive =
                        viewModel != null ? viewModel.isLoading : null;
                updateLiveDataRegistration(2, isLoadingLive);
                b = isLoadingLive != null ?
                        (Boolean)isLoadingLive.getValue() :
                        null;
                mBoolean4 = safeUnbox(b);
            }
        }

        // Listeners are attached only on the first pass, since in this class 0x10 is set only by
        // the constructor.
        if ((l & 0x10L) != 0L) {
            backButton.setOnClickListener(backClickListener);
            forwardButton.setOnClickListener(forwardClickListener);
            externalBrowserButton.setOnClickListener(externalClickListener);
            refreshButton.setOnClickListener(refreshClickListener);
        }

        if ((l & 0x1AL) != 0L) {
            // canGoBack drives the back button, canGoForward the forward button and isLoading the
            // refresh button. The external-browser button has no visibility binding.
            welbemex.kurogo.R.style.bindVisibility(backButton, mBoolean2);
        }

        if ((l & 0x19L) != 0L) {
            welbemex.kurogo.R.style.bindVisibility(forwardButton, mBoolean);
        }

        if ((l & 0x1CL) != 0L) {
            welbemex.kurogo.R.style.bindVisibility(refreshButton, mBoolean4);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return (dirtyFlags == 0L) ? false : true;
        }
    }

    @Override
    protected boolean onFieldChange(int inputInt, Object inputObj, int inputInt2) {
        boolean result = false;

        switch (inputInt) {
        // liveData canGoForward
        case 0:
            androidx.lifecycle.MutableLiveData mutableLiveData = (androidx.lifecycle.MutableLiveData)inputObj;
            // inputInt2 0 means the whole value changed; the slot's bit is set, and true asks for
            // a rebind. Any other change id returns false.
            if (inputInt2 == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                    return true;
                }
            }
            break;
        // liveData canGoBack
        case 1:
            androidx.lifecycle.MutableLiveData mutableLiveData1 = (androidx.lifecycle.MutableLiveData)inputObj;
            if (inputInt2 == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                    return true;
                }
            }
            break;
        // mutableLiveData isLoading
        case 2:
            androidx.lifecycle.MutableLiveData mutableLiveData2 = (androidx.lifecycle.MutableLiveData)inputObj;
            if (inputInt2 == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                    return true;
                }
            }
            break;
        default:
            return result;
        }
        return result;
    }
}
