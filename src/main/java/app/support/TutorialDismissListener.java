/*
 * Dialog button handler that saves the hasViewedTutorial flag as true in the plugin preferences
 * and dismisses the dialog. Its single static instance holds no state, so every dialog can share
 * it.
 */
package app.support;

import android.content.DialogInterface;

import com.welbemex.hid.activity.MainActivity;

import welbemex.kurogo.application.AppConfig;

public final class TutorialDismissListener implements DialogInterface.OnClickListener {
    public static final TutorialDismissListener instance = new TutorialDismissListener();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.setPluginPrefString(AppConfig.getPluginName(MainActivity.class), "hasViewedTutorial", "true");
        dialog.dismiss();
    }
}
