/*
 * Binds a browser layout to a TabViewModel. The layout holds a web view, a bottom menu, four image
 * buttons, a loader and a root. The constructor maps eight views and marks bit 2, and
 * setVariable() marks bit 1. Whenever either bit is pending, executeBindings() sends the web view
 * and the current model to BindingAdapters.bindWebView; the buttons, menu and loader get no bound
 * values here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welbemex.imodo.R;

import app.browser.TabViewModel;
import androidx.databinding.DataBindingComponent;
import welbemex.kurogo.BindingAdapters;
import welbemex.kurogo.views.BottomBarLoader;

public class WebBrowserBinding extends WebViewBinding {

    /**
     * Assigns array slots 2 to 7 by view id. Slot 0 is the root and slot 1 the web view, and
     * neither is listed.
     */
    public static final SparseIntArray viewIdMap;
    static {
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.urla_bottomMenu, 2);
        viewIdMap.put(R.id.urla_action_back, 3);
        viewIdMap.put(R.id.urla_action_forward, 4);
        viewIdMap.put(R.id.urla_action_external, 5);
        viewIdMap.put(R.id.urla_action_refresh, 6);
        viewIdMap.put(R.id.urla_bottomBarLoader, 7);
    }

    public long dirtyFlags;
    public final RelativeLayout rootLayout;

    public WebBrowserBinding(DataBindingComponent component, View view) {
        // Eight slots: the two unlisted views plus the six mapped ones.
        this(component, view, mapBindings(component, view, 8, viewIdMap));
    }

    // Receives the views mapped from the layout root.
    private WebBrowserBinding(DataBindingComponent component, View view, Object[] objArr) {
        // The argument order differs from the slot order: slots 3, 5, 4 and 6 are passed in that
        // sequence, then loader 7, menu 2 and web view 1.
        super(component, view, 0, (ImageButton) objArr[3], (ImageButton) objArr[5], (ImageButton) objArr[4], (ImageButton) objArr[6], (BottomBarLoader) objArr[7], (LinearLayout) objArr[2], (WebView) objArr[1]);
        dirtyFlags = -1;
        rootLayout = (RelativeLayout) objArr[0];
        rootLayout.setTag(null);
        webView.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Value 2 makes the first executeBindings() pass bind the web view even with no view model set.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any id other than 7 returns false with no change.
        if (7 == variableId) {
            viewModel = (TabViewModel) value;
            synchronized (this) {
                // OR-ing keeps bit 2 pending if the initial pass has not run.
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
        long dirtyFlags;
        synchronized (this) {
            // Copying and zeroing the field under the lock means a model set during the pass
            // raises a fresh bit for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TabViewModel viewModel = this.viewModel;
        // This runs on the initial pass even with a null model.
        if ((dirtyFlags & 3) != 0) {
            BindingAdapters.bindWebView(webView, viewModel);
        }

    }
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The bits become nonzero at construction and again on each setVariable().
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, a field change never triggers a rebind.
        return false;
    }
}
