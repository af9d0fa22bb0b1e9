package welbemex.kurogo;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbemex.imodo.R;

import app.databinding.ActionButtonBinding;
import app.databinding.BottomNavBinding;

/**
 * Maps each data-bound layout of the app to the binding class that binds it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.bottom_navigation_view_model) return new BottomNavBinding(component, view);
        if (layoutId == R.layout.close_user_menu_view_model) return new ActionButtonBinding(component, view);
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return views == null || views.length == 0 ? null : getDataBinder(component, views[0], layoutId);
    }
}
