package app.keys.listener;

import android.view.View;

import com.welbemex.hid.activity.MainActivity;

/**
 * Snackbar action that closes the mobile keys screen.
 */
public class CloseListener implements View.OnClickListener {
    public final MainActivity activity;

    public CloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
