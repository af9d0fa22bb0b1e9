/*
 * Base binding for a row made of a container and two labels, plus a UserMenuSectionLinkViewModel
 * item that subclasses bind. ImageLabelItemBinding fills the three views from its mapped views and
 * reads the item in executeBindings.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.toolbar.usermenu.UserMenuSectionLinkViewModel;

abstract public class TwoLabelBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final TextView firstLabel;
    public final TextView secondLabel;


    public UserMenuSectionLinkViewModel item;

    public TwoLabelBinding(Object dataBindingComponent, View view, int localFieldCount
            , LinearLayout container
            , TextView firstLabel
            , TextView secondLabel
    ) {
        super(dataBindingComponent, view, localFieldCount);
        this.container = container;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
    }
}
