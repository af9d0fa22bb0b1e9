/*
 * Runnable that routes a module activity's launch intent to a page once the app is online, and
 * does nothing while offline. It first prepares a Snackbar and publishes the crop mode and bitmap
 * request settings, then takes one of four paths: a link parsed from the intent, no stored extras,
 * a notification URL, or a plain url extra. The link and no-extras paths show the splash, while
 * the extras paths refresh the site config and theme before navigating.
 */
package app.activityresult;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.welbemex.imodo.R;

import app.renvitro.Link;
import app.renvitro.MutableRenviTro;
import app.renvitro.RenviTroCreator;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.util.BitmapHolder;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.activity.NotificationActivity;
import welbemex.kurogo.application.KurogoApplication;

public final class LaunchIntentHandler implements Runnable {
    public final ModuleActivity activity;

    public LaunchIntentHandler(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        String logTag = ModuleActivity.LOG_TAG;
        // The snackbar is only created and stored on the activity here; this method never shows
        // it.
        moduleActivity.snackbar = Snackbar.make(moduleActivity.findViewById(R.id.content_frame), moduleActivity.getResources().getText(R.string.updateScreen), 0);
        if (KurogoApplication.instance.isOnline()) {
            BitmapHolder.INSTANCE.getCropMode().setValue(AppConfig2.getCropMode());
            BitmapHolder.INSTANCE.getBitmapRequest().setValue(AppConfig2.getBitmapRequest());
            Link kgoParams = RenviTroCreator.fromIntent(moduleActivity.getIntent());
            Bundle it = moduleActivity.getIntent().getExtras();
            // A RenviTro parsed from the intent takes priority over all launch extras. Its absolute
            // URI is written into the extras bundle as "url" before the splash is shown.
            if (kgoParams != null) {
                if (it != null) {
                    it.putString("url", kgoParams.getAbsoluteUrl());
                }
                UrlNavigator.showSplashFragment(moduleActivity, true);
            } else if (moduleActivity.intentExtras == null) {
                UrlNavigator.showSplashFragment(moduleActivity, true);
            } else {
                AppConfig2.update(moduleActivity);
                AppConfig2.loadHomeUrl();   // this start says no hello: the site's home is the one the app keeps (Back leads there)
                SiteTheme.update(moduleActivity);
                // The notification URL is read using NotificationActivity.TAG as the key; when
                // RenviTroCreator.create returns null, no navigation happens.
                String notificationURL = moduleActivity.intentExtras.getString(NotificationActivity.TAG);
                if (!TextUtils.isEmpty(notificationURL)) {
                    MutableRenviTro notificationTarget = RenviTroCreator.create(notificationURL);
                    if (notificationTarget != null) {
                        // The third argument is false only for targets of type "external" and true
                        // for every other type, including a null type.
                        UrlNavigator.navigateTo(moduleActivity, notificationTarget, !"external".equals(notificationTarget.getType()));
                    }
                } else {
                    // The new-intent flag is cleared only on this url-extra path, not on the
                    // notification path.
                    moduleActivity.newIntentReceived = false;
                    String sourceUrlString = moduleActivity.intentExtras.getString("url");
                    if (!TextUtils.isEmpty(sourceUrlString)) {
                        MutableRenviTro sourceUrl = RenviTroCreator.create(sourceUrlString);
                        if (sourceUrl != null) {
                            MutableRenviTro sourceImpl = sourceUrl;
                            // Point the inner URL's navigation parent at the site instead of the current page
                            // A "current" navigation parent becomes "site"; putParam rebuilds the URL with the
                            // other query parameters kept.
                            if (sourceImpl.hasParam("_renvitro_navigationparent") && "current".equals(sourceImpl.getParam("_renvitro_navigationparent"))) {
                                sourceImpl.putParam("_renvitro_navigationparent", "site");
                            }
                        }
                        // Navigation is skipped when UrlNavigator.urlsMatch returns true for this
                        // activity and URL, and the loading indicator is then left as it was.
                        if (sourceUrl != null && !UrlNavigator.urlsMatch(moduleActivity, sourceUrl)) {
                            // Visibility 0 makes the loading indicator visible before navigation
                            // starts.
                            moduleActivity.findViewById(R.id.module_loading_indicator).setVisibility(0);
                            MutableRenviTro it5 = sourceUrl;
                            UrlNavigator.navigateTo(moduleActivity, sourceUrl, !"external".equals(it5.getType()));
                            Log.w(ModuleActivity.LOG_TAG, "module activity set Fragment: " + it5.getAbsoluteUrl());
                        }
                    } else {
                        // With no url extra either, the case is logged and the splash is shown as
                        // the fallback.
                        Log.w(logTag, "no intent param extra");
                        if (it != null) {
                            for (String string : it.keySet()) {
                                Object o = it.get(string);
                                if (o != null) {
                                    o.toString();
                                }
                            }
                        }
                        UrlNavigator.showSplashFragment(moduleActivity, true);
                    }
                }
            }
        }
    }
}
