/*
 * Dialog button handler that opens the lock UI's security settings screen from the held activity,
 * but only when the UI reports those settings as available. The clicked dialog and button index
 * play no part in the outcome.
 */
package app.applock;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import welbemex.kurogo.applock.AppLockUi;

public final class AppLockClickListener implements DialogInterface.OnClickListener {
    public final AppLockUi ui;
    public final AppCompatActivity activity;
    public AppLockClickListener(AppLockUi ui, AppCompatActivity activity) {
        this.ui = ui;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppLockUi appLockUi = this.ui;
        Activity activity = this.activity;
        if (appLockUi.getSecuritySettingsAvailable()) {
            activity.startActivity(appLockUi.getSecuritySettingsIntent());
        }
    }
}
