package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;

import app.core.generated.callback.ClickListener;
import welbemex.kurogo.R$style;
import welbemex.kurogo.content.viewmodel.InternalBrowserControlViewModel;

// Browser control bar: back, forward, open externally and refresh buttons
public class BrowserControlBinding2 extends BrowserControlBindingBase
    implements ClickListener.Handler {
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
        super(component, view, 3);

        Object[] objectsOfViews = ViewDataBinding.x(component, view, 5, null);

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

        externalClickListener =
                new ClickListener(this, 3);
        refreshClickListener =
                new ClickListener(this, 4);
        backClickListener =
                new ClickListener(this, 1);
        forwardClickListener =
                new ClickListener(this, 2);

        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        B();
    }


    // Methods

    @Override
    public boolean E(int n, Object object) {
        if (7 == n) {
            viewModel = (InternalBrowserControlViewModel)object;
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
    public final void onClick(int n, View view) {
        if (n != 1) {
            if (n != 2) {
                if (n != 3) {
                    if (n == 4) {
                        InternalBrowserControlViewModel viewModel = this.viewModel;
                        if (viewModel != null) {
                            viewModel.mutableChangeRequests.n(InternalBrowserControlViewModel.ChangeContentRequestType.REFRESH);
                        }
                    }
                } else {
                    InternalBrowserControlViewModel viewModel = this.viewModel;
                    if (viewModel != null) {
                        viewModel.mutableChangeRequests.n(InternalBrowserControlViewModel.ChangeContentRequestType.OPEN_IN_EXTERNAL_BROWSER);
                    }
                }
            } else {
                InternalBrowserControlViewModel viewModel = this.viewModel;
                if (viewModel != null) {
                    viewModel.mutableChangeRequests.n(InternalBrowserControlViewModel.ChangeContentRequestType.GO_FORWARD);
                }
            }
        } else {
            InternalBrowserControlViewModel viewModel = this.viewModel;

            if (viewModel != null) {
                viewModel.mutableChangeRequests.n(InternalBrowserControlViewModel.ChangeContentRequestType.GO_BACK);
            }
        }
    }

    @Override
    public void r() {
        long l;
        synchronized (this) {
            l = dirtyFlags;
            dirtyFlags = 0L;
        }
        boolean mBoolean = false;
        boolean mBoolean2 = false;
        boolean mBoolean4 = false;

        Boolean b;

        InternalBrowserControlViewModel viewModel = this.viewModel;

        if ((l & 0x1FL) != 0L) {
            if ((l & 0x19L) != 0L) {
                LiveData canGoForwardLive =
                        viewModel != null ? viewModel.canGoForward : null;
                F(0, canGoForwardLive);
                b = canGoForwardLive != null ?
                        (Boolean)canGoForwardLive.d() : null;
                mBoolean = C(b);
            }

            if ((l & 0x1AL) != 0L) {
                LiveData canGoBackLive =
                        viewModel != null ? viewModel.canGoBack : null;
                F(1, canGoBackLive);
                b = canGoBackLive != null ?
                        (Boolean)canGoBackLive.d() :
                        null;
                mBoolean2 = C(b);
            }

            if ((l & 0x1CL) != 0L) {
                LiveData isLoadingLive =
                        viewModel != null ? viewModel.isLoading : null;
                F(2, isLoadingLive);
                b = isLoadingLive != null ?
                        (Boolean)isLoadingLive.d() :
                        null;
                mBoolean4 = C(b);
            }
        }

        if ((l & 0x10L) != 0L) {
            backButton.setOnClickListener(backClickListener);
            forwardButton.setOnClickListener(forwardClickListener);
            externalBrowserButton.setOnClickListener(externalClickListener);
            refreshButton.setOnClickListener(refreshClickListener);
        }

        if ((l & 0x1AL) != 0L) {
            R$style.bindVisibility(backButton, mBoolean2);
        }

        if ((l & 0x19L) != 0L) {
            R$style.bindVisibility(forwardButton, mBoolean);
        }

        if ((l & 0x1CL) != 0L) {
            R$style.bindVisibility(refreshButton, mBoolean4);
        }
    }

    @Override
    public boolean u() {
        synchronized (this) {
            return (dirtyFlags == 0L) ? false : true;
        }
    }

    @Override
    public boolean y(int inputInt, Object inputObj, int inputInt2) {
        boolean result = false;

        switch (inputInt) {
        // liveData canGoForward
        case 0:
            d.s.v mutableLiveData = (d.s.v)inputObj;
            if (inputInt2 == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                    return true;
                }
            }
            break;
        // liveData canGoBack
        case 1:
            d.s.v mutableLiveData1 = (d.s.v)inputObj;
            if (inputInt2 == 0) {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                    return true;
                }
            }
            break;
        // mutableLiveData isLoading
        case 2:
            d.s.v mutableLiveData2 = (d.s.v)inputObj;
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
