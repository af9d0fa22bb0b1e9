/*
 * Binds a ToolbarViewModel to the Toolbar: visibility follows expanded, the title follows title,
 * colours follow theme, and the menu is rebuilt from menuItems. Each source sets its own dirty
 * bit: 1 expanded, 2 title, 4 menuItems, 8 theme. Bit 16 marks a new view model and bit 32 the
 * initial bind, and executeBindings updates only the parts whose mask overlaps the pending bits. A
 * menu icon comes either from a drawable resource or from a remote image that Picasso loads into a
 * target holding the item.
 */
package app.databinding;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welbemex.imodo.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import androidx.databinding.DataBindingComponent;
import kotlin.jvm.internal.Intrinsics;

import theme.TopNavigationBarTheme;
import app.toolbar.MenuItemIconTarget;
import app.toolbar.ToolbarViewModel;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;

import welbemex.kurogo.toolbar.MenuItemViewModel;
import welbemex.kurogo.toolbar.MenuItemClickListener;
import welbemex.kurogo.views.Toolbar;

public class ToolbarBinding extends AbstractToolbarBinding {

    public long dirtyFlags;

    public ToolbarBinding(DataBindingComponent dataBindingComponent, View view) {
        super(dataBindingComponent, view, 4, (Toolbar) mapBindings(dataBindingComponent, view, 1, null)[0]);
        // Starts fully dirty, then is narrowed to 32, a bit that lies in every section mask, so
        // the first pass sets all parts.
        this.dirtyFlags = -1;
        this.toolbar.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            this.dirtyFlags = 32;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableID, Object obj) {
        // Variable id 7 is the only one this binding takes; any other id returns false without
        // changes.
        if (7 != variableID) {
            return false;
        }
        final ToolbarViewModel toolbarViewModel = (ToolbarViewModel) obj;
        this.viewModel = toolbarViewModel;
        synchronized (this) {
            // Bit 16 is in every section mask, so a new view model refreshes all four parts and
            // re-registers every observer.
            this.dirtyFlags |= 16;
        }
        notifyPropertyChanged(7);
        requestRebind();
        return true;
    }

    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        // Each registration slot maps to one bit: slot 0 expanded to 1, slot 1 title to 2, slot 2
        // menu items to 4, slot 3 theme to 8. Only field id 0 counts.
        switch (i) {
            case 0:
                ObservableBoolean observableBoolean = (ObservableBoolean) obj;
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 1;
                }
                return true;
            case 1:
                ObservableField observableField = (ObservableField) obj;
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 2;
                }
                return true;
            case 2:
                androidx.lifecycle.MutableLiveData mutableLiveData = (androidx.lifecycle.MutableLiveData) obj;
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 4;
                }
                return true;
            case 3:
                LiveData liveData = (LiveData) obj;
                if (i2 != 0) {
                    return false;
                }
                synchronized (this) {
                    this.dirtyFlags |= 8;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void executeBindings() {
        long j;
        Boolean menuItemViewModelsList = false;
        ToolbarViewModel toolbarViewModel;
        boolean z = false;
        String str = null;
        List<MenuItemViewModel> list = null;
        TopNavigationBarTheme theme = null;
        int backgroundColor = 0;
        int textColor = 0;
        synchronized (this) {
            j = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        toolbarViewModel = this.viewModel;
        // 63 is the union of all six bits; when none are set, nothing is read and the apply steps
        // below are skipped too.
        if ((j & 63) != 0) {

            // 49 is 32, 16 and 1, so expanded is re-read only on the initial bind, on a new view
            // model or on its own change.
            if ((j & 49) != 0) {
                ObservableBoolean menuItemViewModelsBoolean = toolbarViewModel != null ? toolbarViewModel.expanded : null;
                updateRegistration(0, menuItemViewModelsBoolean);
                if (menuItemViewModelsBoolean != null) {
                    z = menuItemViewModelsBoolean.get();
                }
            }
            // 50 is 32, 16 and 2, so a title change alone, with pending bits equal to 2, updates
            // only the title and leaves the menu untouched.
            if ((j & 50) != 0) {
                ObservableField<String> toolbarViewModel$title = toolbarViewModel != null ? toolbarViewModel.title : null;
                updateRegistration(1, toolbarViewModel$title);
                if (toolbarViewModel$title != null) {
                    str = toolbarViewModel$title.get();
                }
            }
            // 60 is 32, 16, 8 and 4, so a change to either the menu items or the theme rebuilds
            // the whole menu, because icon tinting depends on the theme.
            if ((j & 60) != 0) {
                LiveData<List<MenuItemViewModel>> toolbarViewModel$menuItems = toolbarViewModel != null ? toolbarViewModel.menuItems : null;
                LiveData<TopNavigationBarTheme> toolbarViewModel$theme = toolbarViewModel != null ? toolbarViewModel.theme : null;
                updateLiveDataRegistration(2, toolbarViewModel$menuItems);
                updateLiveDataRegistration(3, toolbarViewModel$theme);
                if (toolbarViewModel$menuItems != null) {
                    list = toolbarViewModel$menuItems.getValue();
                }
                if (toolbarViewModel$theme != null) {
                    theme = toolbarViewModel$theme.getValue();
                }
                // 56 leaves out bit 4, so colours are read only when the theme is involved; on a
                // menu-only change they stay 0 and are not applied either.
                if ((j & 56) != 0 && theme != null) {
                    backgroundColor = theme.backgroundColor;
                    textColor = theme.textColor;
                }
                // The helper's result is kept as a Boolean, and a null result is treated as false
                // further down.
                menuItemViewModelsList = welbemex.kurogo.R.style.shouldTintIcons(theme);
            }
        }
        // With no theme both colours stay 0, so the toolbar gets a fully transparent background
        // and title colour.
        if ((j & 56) != 0) {

            ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
            Toolbar toolbar = this.toolbar;
            toolbar.setBackground(colorDrawable);
            toolbar.setTitleTextColor(textColor);
        }
        if ((j & 50) != 0) {
            Toolbar toolbar;
            toolbar = this.toolbar;
            toolbar.setTitle(str);
        }
        if ((j & 49) != 0) {
            View view = this.toolbar;
            Intrinsics.checkNotNullParameter(view, "view");
            // A collapsed toolbar uses INVISIBLE, so it still takes its space in the layout.
            view.setVisibility(z ? View.VISIBLE : View.INVISIBLE);
        }
        if ((j & 60) != 0) {
            Toolbar toolbar = this.toolbar;
            Intrinsics.checkNotNullParameter(toolbar, "toolbar");
            // The menu item list must be non-null here; a missing list or view model throws before
            // the menu is cleared.
            Intrinsics.checkNotNullParameter(list, "menuItemViewModels");
            // The menu is cleared and rebuilt in full on each pass, so items never pile up across
            // updates.
            toolbar.getMenu().clear();
            boolean tintIcons = menuItemViewModelsList == null ? false : menuItemViewModelsList;
            Drawable navigationIcon = toolbar.getNavigationIcon();
            if (navigationIcon != null) {
                welbemex.kurogo.R.style.tintIcon(navigationIcon, tintIcons);
            }
            for (MenuItemViewModel model : list) {
                MenuItem item = toolbar.getMenu().add(model.getTitle());
                item.setOnMenuItemClickListener(new MenuItemClickListener(model)::invoke);
                // This depends on the order of the presentation type constants, and any ordinal
                // past 2 throws instead of falling back to a default.
                int ordinal = model.getPresentationType().ordinal();
                int showAsAction;
                if (ordinal == 0) {
                    showAsAction = MenuItem.SHOW_AS_ACTION_ALWAYS;
                } else if (ordinal == 1) {
                    showAsAction = MenuItem.SHOW_AS_ACTION_IF_ROOM;
                } else if (ordinal == 2) {
                    showAsAction = MenuItem.SHOW_AS_ACTION_NEVER;
                } else {
                    throw new NoWhenBranchMatchedException();
                }
                item.setShowAsAction(showAsAction);
                Intrinsics.checkNotNullExpressionValue(item, "this");
                MenuItemViewModel.IconInfo icon = model.getIconInfo();
                // A remote icon takes precedence over the resource; the drawable id then serves as
                // the placeholder and must be nonzero.
                if (icon.getImageUrl() != null) {
                    // remote icon loaded with Picasso, sized from the user menu drawable
                    int size = toolbar.getResources().getDrawable(R.drawable.menu_user).getIntrinsicHeight() * 2;
                    MenuItemIconTarget target = new MenuItemIconTarget(toolbar, item, tintIcons);
                    toolbar.getTag(R.id.toolbar_user_menu_picasso_target);
                    // Picasso holds targets weakly, so the toolbar tag keeps this one alive while
                    // it loads; each remote icon replaces the tag, so only the last target stays
                    // referenced.
                    toolbar.setTag(R.id.toolbar_user_menu_picasso_target, target);
                    RequestCreator requestCreator = Picasso.get().load(icon.getImageUrl());
                    requestCreator.resize(size, size);
                    int placeholder = icon.getDrawableId();
                    if (placeholder == 0) {
                        // A zero placeholder throws after the request was created but before
                        // into() starts loading.
                        throw new IllegalArgumentException("Placeholder image resource invalid.");
                    }
                    requestCreator.placeholder(placeholder);
                    requestCreator.into(target);
                    continue;
                }
                // Without an image URL the drawable id is set directly, and a zero id is not
                // checked on this path.
                item.setIcon(icon.getDrawableId());
            }
        }
    }
}
