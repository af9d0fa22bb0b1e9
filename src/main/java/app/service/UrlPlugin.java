package app.service;

import android.app.Activity;

/**
 * A plug-in service told of each app activity start and the page shown (null when none).
 */
public interface UrlPlugin {
    void onActivityStart(Activity activity, String currentNav);
}
