package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.welbemex.imodo.R;

import java.util.List;

import app.binding.image.TabConfigurator;
import app.menu.MenuDefaultViewModel;
import app.menu.adapter.MenuAdapter;
import androidx.databinding.DataBindingComponent;
import kotlin.jvm.internal.Intrinsics;
import welbemex.kurogo.BindingAdapters;

/**
 * Binds a MenuDefaultViewModel to a pager with tabs. In objArr, slot 0 is the container, slot 1
 * the tab strip and slot 2 the pager.
 */
public class TabsViewPagerBinding extends TabLayoutBinding {


    /**
     * Bit 1 marks a new view model and bit 2 the initial pass. executeBindings() acts when either bit is set
     * (mask 3).
     */
    public long dirtyFlags;
    public final LinearLayout tabsContainer;
    public final ViewPager2 viewPager;
    private TabLayoutMediator tabMediator;

    public TabsViewPagerBinding(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 3, null));
    }

    // Receives the views mapped from the layout root.
    private TabsViewPagerBinding(DataBindingComponent component, View view, Object[] objArr) {
        super(component, view, 0, (TabLayout) objArr[1]);
        dirtyFlags = -1;
        tabsContainer = (LinearLayout) objArr[0];
        tabsContainer.setTag(null);
        viewPager = (ViewPager2) objArr[2];
        viewPager.setTag(null);
        tabLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this) {
            // Value 2 makes the first executeBindings() pass run its body even before any view model is set.
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Only variable id 7 is accepted. Any other id returns false and changes nothing.
        if (7 == variableId) {
            viewModel = (MenuDefaultViewModel) value;
            synchronized (this) {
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
        long flags;
        synchronized (this) {
            // The flags are read and cleared under the lock, so a change during binding sets them
            // again for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        MenuDefaultViewModel menuDefaultViewModel = viewModel;
        if ((flags & 3) != 0) {
            Intrinsics.checkNotNullParameter(viewPager, "viewPager");
            Intrinsics.checkNotNullParameter(tabLayout, "tabLayout");
            List list = null;
            Intrinsics.checkNotNullParameter(list, "viewModels");
            List<String> list2 = null;
            Intrinsics.checkNotNullParameter(list2, "titles");
            Intrinsics.checkNotNullParameter(viewPager, "viewPager");
            Intrinsics.checkNotNullParameter(list, "viewModels");
            MenuAdapter menuAdapter = null;

            // An existing MenuAdapter is reused. A new one is set only when the pager has no
            // adapter or one of another type.
            RecyclerView.Adapter<?> viewPagerAdapter = viewPager.getAdapter();

            if (viewPagerAdapter instanceof MenuAdapter) {
                menuAdapter = (MenuAdapter) viewPagerAdapter;
            }

            if (menuAdapter == null) {
                menuAdapter = new MenuAdapter();
                RecyclerView.Adapter<?> viewPagerAdapter2 = menuAdapter;
                viewPager.setAdapter(viewPagerAdapter2);
            }

            menuAdapter.submitViewModels(list);

            // Attach the mediator so the tabs follow the pager's adapter and position.
            if (tabMediator != null) {
                tabMediator.detach();
            }
            TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, new TabConfigurator(null));
            tabMediator = mediator;

            // attach() refuses a mediator already attached or a pager without an adapter, then
            // fills the tabs from the adapter and keeps tabs and pages in step.
            mediator.attach();
            // Visibility here is always computed from false.
            tabLayout.setVisibility(BindingAdapters.toVisibility(false));
        }

    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
