/*
 * Binds a section heading, taking title, colors and padding from a UserMenuSectionHeadingViewModel
 * and its theme and setting them on a background view and a title text view. setVariable sets
 * dirty bit 0x1 and requests a rebind; the constructor sets bit 0x2 for the first bind.
 * executeBindings takes and clears the dirty bits under the object lock. If either bit is set, it
 * recomputes every value and applies them all together. Nothing inside the view model is observed,
 * so its changes show only after the view model is set again.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.welbemex.imodo.R;

import theme.Padding;
import theme.ThemeStyle;
import app.toolbar.usermenu.UserMenuSectionHeadingViewModel;
import kotlin.jvm.internal.Intrinsics;

public class ActionBannerBinding extends AbstractViewBinding {
    public final FrameLayout frameLayout;
    public final View backgroundView;
    public final TextView titleView;
    /**
     * Dirty bits: 0x1 means a new view model and 0x2 the initial bind. They are read and written
     * only inside synchronized(this).
     */
    public long mDirtyFlags;

    public ActionBannerBinding(DataBindingComponent bindingComponent, View view) {
        // Three views are mapped: index 0 is the root frame, 1 the background view and 2 the
        // title, and the private constructor casts them in that order.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 3, null));
    }

    private ActionBannerBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        FrameLayout frameLayout = (FrameLayout) objArr[0];
        this.frameLayout = frameLayout;
        frameLayout.setTag(null);
        View viewBackgroundView = (View) objArr[1];
        this.backgroundView = viewBackgroundView;
        viewBackgroundView.setTag(null);
        TextView viewTitleView = (TextView) objArr[2];
        this.titleView = viewTitleView;
        viewTitleView.setTag(null);
        // Stores this binding on the root view under R.id.dataBinding, so the binding can be
        // looked up from its view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Replaces the -1 with only the initial-bind bit, so the first executeBindings applies
            // every value even before a view model is set.
            this.mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserMenuSectionHeadingViewModel itemVm = this.viewModel;
        boolean displayTitle = false;
        boolean isBackgroundViewVisible = false;
        int paddingTop = 0;
        // Either bit triggers a full recompute, because no single field is tracked separately.
        boolean bindingsChanged = (dirtyFlags & (0x3)) != 0;
        int padingStart = 0;
        int paddingEnd = 0;
        int paddingBottom = 0;
        int backgroundColor = 0;
        int textColor = 0;

        String title = null;
        if (bindingsChanged) {
            ThemeStyle style = null;
            if (itemVm != null) {
                style = itemVm.theme;
                title = itemVm.title;
            }
            if (style != null) {
                backgroundColor = style.headingBackgroundColor;
                textColor = style.headingTextColor;
                Padding padding = style.headingPadding;
                if (padding != null) {
                    paddingTop = padding.top;
                    padingStart = padding.start;
                    paddingEnd = padding.end;
                    paddingBottom = padding.bottom;
                }
            }
            // displayTitle and isBackgroundViewVisible are always opposites. A null title hides
            // the title and shows the background view, and a non-null title does the reverse. A
            // null view model gives a null title, so the background view shows with color 0.
            displayTitle = true;
            isBackgroundViewVisible = title == null;
            if (title == null) {
                displayTitle = false;
            }
        }
        if (bindingsChanged) {
            backgroundView.setBackground(new ColorDrawable(backgroundColor));
            int isViewVisible = welbemex.kurogo.R.style.toVisibility(isBackgroundViewVisible);
            backgroundView.setVisibility(isViewVisible);
            View minHeightView = backgroundView;
            Intrinsics.checkNotNullParameter(minHeightView, "view");
            // The background view's minimum height equals the heading's top padding, so a top
            // padding of 24 keeps it at least 24 tall. With no padding it is 0.
            minHeightView.setMinimumHeight(paddingTop);

            TextViewBindingAdapter.setText(titleView, title);
            titleView.setTextColor(textColor);
            ViewBindingAdapter.setPaddingTop(titleView, paddingTop);
            ViewBindingAdapter.setPaddingEnd(titleView, paddingEnd);
            ViewBindingAdapter.setPaddingBottom(titleView, paddingBottom);
            ViewBindingAdapter.setPaddingStart(titleView, padingStart);
            // The title gets the same heading background color as the background view.
            titleView.setBackground(new ColorDrawable(backgroundColor));
            int isViewVisible2 = welbemex.kurogo.R.style.toVisibility(displayTitle);
            titleView.setVisibility(isViewVisible2);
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
        // Only variable id 7 is accepted. Any other id returns false and leaves the binding
        // unchanged.
        if (7 != variableId) {
            return false;
        }
        this.viewModel = (UserMenuSectionHeadingViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        // Notifies observers of this binding that property 7 changed, then requests a rebind that
        // will see bit 0x1.
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }
}
