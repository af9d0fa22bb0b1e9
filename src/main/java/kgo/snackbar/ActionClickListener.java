package kgo.snackbar;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * Runs a message's action when its button is tapped.
 */
public class ActionClickListener implements View.OnClickListener {
    public final Function0<?> action;

    public ActionClickListener(Function0<?> action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        action.invoke();
    }
}
