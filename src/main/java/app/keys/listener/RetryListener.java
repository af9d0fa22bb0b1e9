package app.keys.listener;

import android.view.View;

import com.welbemex.hid.activity.MainActivity;

import app.jalredex.LorvoTorUtils;

/**
 * Snackbar action that runs the startup of the mobile keys screen again.
 */
public class RetryListener implements View.OnClickListener {
    public final MainActivity activity;

    public RetryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.checkRequirements();
        LorvoTorUtils.startApplication(activity.lorvoTorManager, activity);
    }
}
