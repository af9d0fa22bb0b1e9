/*
 * Picks the binding class for an inflated layout by comparing its layout id with each known
 * data-bound layout in turn, and returns null for any other layout. R.style.inflateViewModelLayout
 * creates a new mapper for each inflation and calls the single-view form with a null component. It
 * binds the view model only when a binding comes back, so a layout missing here is shown unbound.
 * The array form looks only at the first root view.
 */
package welbemex.kurogo;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbemex.imodo.R;

import app.databinding.ActionBannerBinding;
import app.databinding.ActionButtonBinding;
import app.databinding.AppBarScreenBinding;
import app.databinding.BottomNavBinding;
import app.databinding.BrowserControlBinding;
import app.databinding.BrowserControlBinding2;
import app.databinding.ConnectivityMessageContentBinding;
import app.databinding.FrameLayoutBinding;
import app.databinding.ImageLabelItemBinding;
import app.databinding.KgouiRefreshBinding;
import app.databinding.LiveDataContentBinding;
import app.databinding.LoginBinding;
import app.databinding.RecyclerViewBinding;
import app.databinding.ToolbarBinding;
import app.databinding.WebBrowserBinding;
import app.databinding.WebRefreshBinding;
import app.databinding.WebViewBinding2;

/**
 * Maps each data-bound layout of the app to the binding class that binds it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Each layout id appears once in this chain, so the order of the checks doesn't change the
        // result.
        if (layoutId == R.layout.screen_view_model) return new AppBarScreenBinding(component, view);
        if (layoutId == R.layout.toolbar_view_model) return new ToolbarBinding(component, view);
        if (layoutId == R.layout.bottom_navigation_view_model) return new BottomNavBinding(component, view);
        if (layoutId == R.layout.content_view_model) return new LiveDataContentBinding(component, view);
        if (layoutId == R.layout.tabbed_content_view_model) return new FrameLayoutBinding(component, view);
        if (layoutId == R.layout.web_content_view_model) return new BrowserControlBinding(component, view);
        // The WebView layout and the internal browser controls use the numbered variants
        // WebViewBinding2 and BrowserControlBinding2. web_content_view_model uses
        // BrowserControlBinding.
        if (layoutId == R.layout.web_view_view_model) return new WebViewBinding2(component, view);
        if (layoutId == R.layout.internal_browser_control_view_model) return new BrowserControlBinding2(component, view);
        if (layoutId == R.layout.connectivity_snackbar) return new ConnectivityMessageContentBinding(component, view);
        // The user menu's layouts: the close button, a section heading, a section link and the
        // menu list itself.
        if (layoutId == R.layout.close_user_menu_view_model) return new ActionButtonBinding(component, view);
        if (layoutId == R.layout.user_menu_section_heading_view_model) return new ActionBannerBinding(component, view);
        if (layoutId == R.layout.user_menu_section_link_view_model) return new ImageLabelItemBinding(component, view);
        if (layoutId == R.layout.user_menu_view_model) return new RecyclerViewBinding(component, view);
        // The fragment layouts: login, the main screen and the browser with and without
        // navigation.
        if (layoutId == R.layout.fragment_login) return new LoginBinding(component, view);
        if (layoutId == R.layout.fragment_kgo) return new KgouiRefreshBinding(component, view);
        if (layoutId == R.layout.fragment_browser_no_nav) return new WebRefreshBinding(component, view);
        if (layoutId == R.layout.fragment_browser) return new WebBrowserBinding(component, view);
        // Null tells the caller the layout has no binding; inflateViewModelLayout then returns the
        // view as it was inflated.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // A null or empty array gives null; otherwise only views[0] decides the binding, so a
        // layout with several roots is bound through its first one.
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }
}
