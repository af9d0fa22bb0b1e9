/*
 * Binds the user menu list. From a UserMenuViewModel and its theme it sets padding, background and
 * content description on a RecyclerView and submits the menu sections to a MenuAdapter. Bit 0x1
 * (new item from setVariable) or 0x2 (initial bind from the constructor) triggers a full
 * recompute; nothing inside the item is observed. The adapter is created on the first bind and
 * reused afterwards, so later binds only submit the new list.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.welbemex.imodo.R;

import java.util.List;

import app.menu.MenuItemBaseViewModel;
import app.menu.adapter.MenuAdapter;
import theme.Padding;
import theme.ThemeStyle;
import app.toolbar.usermenu.UserMenuViewModel;
import kotlin.jvm.internal.Intrinsics;

public class RecyclerViewBinding extends ItemBinding {
    public final RecyclerView recyclerView;
    public long mDirtyFlags;

    public RecyclerViewBinding(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 1, null));
    }

    private RecyclerViewBinding(DataBindingComponent bindingComponent, View view, Object[] objArr) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1;
        RecyclerView viewRecyclerView = (RecyclerView) objArr[0];
        this.recyclerView = viewRecyclerView;
        viewRecyclerView.setTag(null);
        view.setTag(R.id.dataBinding, this);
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
        UserMenuViewModel itemUma = this.item;
        Drawable backgroundDrawable = null;
        int paddingBottom = 0;
        int paddingTop = 0;
        int paddingEnd = 0;
        int paddingStart = 0;
        List<MenuItemBaseViewModel> navSectionVms = null;
        String titleString = null;

        // A null item or theme leaves all padding at 0 and the background null.
        boolean bindingsChanged = (dirtyFlags & (0x3)) != 0;
        if (bindingsChanged) {
            ThemeStyle style = null;
            if (itemUma != null) {
                style = itemUma.theme;
                navSectionVms = itemUma.sections;
                titleString = itemUma.title;
            }
            if (style != null) {
                backgroundDrawable = style.background;
                Padding padding = style.padding;
                if (padding != null) {
                    paddingBottom = padding.bottom;
                    paddingTop = padding.top;
                    paddingEnd = padding.end;
                    paddingStart = padding.start;
                }
            }
        }
        if (bindingsChanged) {
            ViewBindingAdapter.setPaddingTop(recyclerView, paddingTop);
            ViewBindingAdapter.setPaddingEnd(recyclerView, paddingEnd);
            ViewBindingAdapter.setPaddingBottom(recyclerView, paddingBottom);
            ViewBindingAdapter.setPaddingStart(recyclerView, paddingStart);
            recyclerView.setBackground(backgroundDrawable);

            RecyclerView recyclerViewSectionVms = recyclerView;
            List<MenuItemBaseViewModel> viewModelsSectionVms = navSectionVms;
            Intrinsics.checkNotNullParameter(recyclerViewSectionVms, "view");
            // The sections list is required: checkNotNullParameter rejects null, which is what a
            // null item yields.
            Intrinsics.checkNotNullParameter(viewModelsSectionVms, "viewModels");
            RecyclerView.Adapter adapterSectionVms = recyclerViewSectionVms.getAdapter();
            // An existing adapter that is not a MenuAdapter is treated as absent and gets replaced
            // below.
            MenuAdapter menuAdapterSectionVms = adapterSectionVms instanceof MenuAdapter ? (MenuAdapter) adapterSectionVms : null;
            if (menuAdapterSectionVms != null) {
                // useDiffUtil is set to true on both the reused and the new adapter before the
                // list is submitted.
                menuAdapterSectionVms.useDiffUtil = true;
                menuAdapterSectionVms.submitViewModels(viewModelsSectionVms);
            }
            // The first branch never changes menuAdapterSectionVms, so exactly one of the two
            // blocks runs on each bind.
            if (menuAdapterSectionVms == null) {
                MenuAdapter newAdapter = new MenuAdapter();
                newAdapter.useDiffUtil = true;
                newAdapter.submitViewModels(viewModelsSectionVms);
                recyclerViewSectionVms.setAdapter(newAdapter);
            }
            if (ViewDataBinding.SDK_INT >= 4) {
                // setContentDescription exists from API level 4. The menu title becomes the list's
                // accessibility text.
                recyclerView.setContentDescription(titleString);
            }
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
        this.item = (UserMenuViewModel) value;
        synchronized (this) {
            mDirtyFlags |= 0x1;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }
}
