package app.activityresult;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.material.snackbar.Snackbar;
import com.welbemex.imodo.R;

import app.renvitro.AbstractRenviTro;
import app.renvitro.RenviTro;
import app.renvitro.RenviTroCreator;
import app.renvitro.RenviTroImpl;
import app.launch.UrlNavigator;
import app.location4.AppConfig2;
import app.location4.SiteTheme;
import app.util.BitmapHolder;
import app.util.LogUtils;
import welbemex.kurogo.activity.ModuleActivity;
import welbemex.kurogo.activity.NotificationActivity;
import welbemex.kurogo.application.KurogoApplication;

/**
 * Chooses the first screen from the launch intent. Nothing is navigated while offline.
 */
public final class LaunchIntentHandler implements Runnable {
    public final ModuleActivity activity;

    public LaunchIntentHandler(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        String logTag = ModuleActivity.LOG_TAG;
        // The snackbar is prepared here but not shown.
        moduleActivity.snackbar = Snackbar.n(moduleActivity.findViewById(R.id.content_frame), moduleActivity.getResources().getText(R.string.updateScreen), 0);
        if (KurogoApplication.instance.isOnline()) {
            BitmapHolder.cropMode.k(AppConfig2.getCropMode());
            BitmapHolder.bitmapRequest.k(AppConfig2.getBitmapRequest());
            RenviTro kgoParams = RenviTroCreator.fromIntent(moduleActivity.getIntent());
            Bundle it = moduleActivity.getIntent().getExtras();
            // A RenviTro parsed from the intent takes priority over all launch extras. Its absolute
            // URI is written into the extras bundle as "url" before the splash is shown.
            if (kgoParams != null) {
                if (it != null) {
                    it.putString("url", ((RenviTroImpl) kgoParams).getAbsoluteUri());
                }
                UrlNavigator.showSplashFragment(moduleActivity, true);
            } else if (moduleActivity.launchExtras == null) {
                UrlNavigator.showSplashFragment(moduleActivity, true);
            } else {
                AppConfig2.update(moduleActivity);
                SiteTheme.update(moduleActivity);
                // A notification URL takes precedence over the "url" extra.
                String notificationURL = moduleActivity.launchExtras.getString(NotificationActivity.TAG);
                if (!TextUtils.isEmpty(notificationURL)) {
                    RenviTro notificationTarget = RenviTroCreator.create2(notificationURL);
                    if (notificationTarget != null) {
                        // Targets marked "external" are navigated with false, all others with
                        // true.
                        UrlNavigator.navigateTo(moduleActivity, notificationTarget, !"external".equals(((RenviTroImpl) notificationTarget).getTarget()));
                    }
                } else {
                    moduleActivity.newIntentReceived = false;
                    String sourceUrlString = moduleActivity.launchExtras.getString("url");
                    if (!TextUtils.isEmpty(sourceUrlString)) {
                        RenviTro sourceUrl = RenviTroCreator.create2(sourceUrlString);
                        if (sourceUrl != null) {
                            RenviTroImpl sourceImpl = (RenviTroImpl) sourceUrl;
                            // Point the inner URL's navigation parent at the site instead of the current page
                            if (sourceImpl.hasParam("_renvitro_navigationparent") && "current".equals(sourceImpl.getParam("_renvitro_navigationparent"))) {
                                AbstractRenviTro innerUrl = sourceImpl.innerUrl;
                                Uri originalUri;
                                if (innerUrl == null) {
                                    originalUri = null;
                                } else {
                                    originalUri = innerUrl.getBaseUri();
                                }
                                Uri.Builder builder;
                                AbstractRenviTro replacedUrl;
                                if (originalUri != null && (builder = originalUri.buildUpon()) != null) {
                                    // The query is rebuilt key by key. getQueryParameter returns
                                    // only the first value, so a repeated key keeps one value.
                                    builder.clearQuery();
                                    for (String queryKey : originalUri.getQueryParameterNames()) {
                                        if (!"_renvitro_navigationparent".equals(queryKey)) {
                                            builder.appendQueryParameter(queryKey, originalUri.getQueryParameter(queryKey));
                                        }
                                    }
                                    builder.appendQueryParameter("_renvitro_navigationparent", "site");
                                    String uriString = builder.build().toString();
                                    replacedUrl = sourceImpl.withUri(uriString);
                                } else {
                                    replacedUrl = null;
                                }
                                // If the inner URI is missing, the original URL is kept and the
                                // problem is logged.
                                if (replacedUrl == null) {
                                    LogUtils.log(sourceImpl, "RenviTro was not in a valid state before attempting to replace param", null, 2);
                                    replacedUrl = sourceImpl;
                                }
                                sourceImpl.innerUrl = replacedUrl;
                            }
                        }
                        // Navigation is skipped when the URL already matches what the activity
                        // shows.
                        if (sourceUrl != null && !UrlNavigator.urlsMatch(moduleActivity, sourceUrl)) {
                            moduleActivity.findViewById(R.id.module_loading_indicator).setVisibility(0);
                            RenviTroImpl it5 = (RenviTroImpl) sourceUrl;
                            UrlNavigator.navigateTo(moduleActivity, sourceUrl, !"external".equals(it5.getTarget()));
                            Log.w(ModuleActivity.LOG_TAG, "module activity set Fragment: " + it5.getAbsoluteUri());
                        }
                    } else {
                        Log.w(logTag, "no intent param extra");
                        if (it != null) {
                            for (String string : it.keySet()) {
                                Object o = it.get(string);
                                if (o != null) {
                                    o.toString();
                                }
                            }
                        }
                        // When the "url" extra is missing or empty, the splash is shown.
                        UrlNavigator.showSplashFragment(moduleActivity, true);
                    }
                }
            }
        }
    }
}
