/*
 * Abstract binding base that keeps the anchor view, title frame and action frame passed in by a
 * subclass. It also holds a public ScreenViewModel that the subclass sets in setVariable and reads
 * while binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;

import app.content.viewmodel.ScreenViewModel;

public abstract class ScreenLayoutBinding extends ViewDataBinding {
    public final View anchorView;
    public final FrameLayout titleFrame;
    public final FrameLayout actionFrame;
    public ScreenViewModel viewModel;

    public ScreenLayoutBinding(Object o, View view, int n, View anchorView, AppBarLayout appBarLayout, FrameLayout titleFrame, FrameLayout actionFrame, FrameLayout customView) {
        super(o, view, n);
        this.anchorView = anchorView;
        this.titleFrame = titleFrame;
        this.actionFrame = actionFrame;
    }
}
