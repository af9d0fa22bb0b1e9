/*
 * Rationale dialog's refuse button: it records the location refusal globally, closes the dialog
 * and starts the site load on the LocationCheckRunnable's activity without a location.
 */
package app.browser;

import android.content.DialogInterface;

import welbemex.kurogo.application.AppConfig;

class PermissionRefuseListener implements DialogInterface.OnClickListener {
    private final LocationCheckRunnable r;
    PermissionRefuseListener(LocationCheckRunnable r) {
        super();
        this.r = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppConfig.setGlobalPrefBoolean("locationPermissionsRefused", true);
        dialog.dismiss();
        SplashFragment.startSiteLoad(r.activity);
    }
}
