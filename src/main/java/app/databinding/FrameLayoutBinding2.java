package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import app.core.browser.BrowserStateHolder;

public abstract class FrameLayoutBinding2 extends ViewDataBinding {
    public BrowserStateHolder viewModel;

    public FrameLayoutBinding2(Object o, View view, int id, FrameLayout container) {
        super(o, view, id);
    }
}
