/*
 * Dialog button handler that marks the tutorial as viewed, opens the tutorial screen's external
 * URL when its path resolves, and then dismisses the dialog and finishes the activity.
 */
package app.support;

import android.content.DialogInterface;

import com.welbemex.hid.activity.MainActivity;
import com.welbemex.hid.util.CoroutineResultKt;
import com.welbemex.imodo.R;

import app.renvitro.RenviTroImpl;
import app.renvitro.MutableRenviTro;
import app.launch.UrlNavigator;

import welbemex.kurogo.application.AppConfig;

public final class TutorialOpenListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity target = this.activity;
        // The flag is saved before the path is resolved, so it is stored even when nothing is
        // opened.
        AppConfig.setPluginPrefString(AppConfig.getPluginName(MainActivity.class), "hasViewedTutorial", "true");
        MutableRenviTro url = CoroutineResultKt.renviTroForPath(target, target.getString(R.string.tutorial_screen_path));
        // When renviTroForPath returns null, no screen is opened, but the dialog is still
        // dismissed and the activity still finished.
        if (url != null) {
            RenviTroImpl urlImpl = (RenviTroImpl) url;
            urlImpl.getExternalUrl();
            UrlNavigator.openModuleActivity(target, urlImpl.getExternalUrl());
        }

        dialog.dismiss();
        target.finish();
    }

    public TutorialOpenListener(MainActivity activity) {
        this.activity = activity;
    }
}
