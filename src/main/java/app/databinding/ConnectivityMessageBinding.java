/*
 * Base binding for the connectivity message row: it holds the container, icon and message text
 * views, plus a ConnectivityMessageViewModel variable that a subclass binds.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import welbemex.kurogo.content.ConnectivityMessageViewModel;

abstract public class ConnectivityMessageBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final ImageView icon;
    public final TextView messageText;


    public ConnectivityMessageViewModel viewModel;

    public ConnectivityMessageBinding(Object dataBindingComponent, View view, int localFieldCount
            , LinearLayout container
            , ImageView icon
            , ImageView snackbarAction
            , TextView messageText
    ) {
        // localFieldCount is the number of observable fields the subclass will register with
        // ViewDataBinding.
        super(dataBindingComponent, view, localFieldCount);
        this.container = container;
        this.icon = icon;
        this.messageText = messageText;
    }
}
