/*
 * Runnable that puts the drawer back to its default lock mode and, if the activity has a support
 * action bar, shows it and copies the fragment's current web page title into it.
 */
package app.activityresult;

import welbemex.kurogo.activity.ModuleActivity;
import app.browser.BaseWebFragment;
import app.util.VersionUtils;

public final class DrawerTitleUpdater implements Runnable {
    public final ModuleActivity activity;
    public final BaseWebFragment fragment;

    public DrawerTitleUpdater(ModuleActivity activity, BaseWebFragment currentFragment) {
        this.activity = activity;
        this.fragment = currentFragment;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        BaseWebFragment fragment = this.fragment;
        // Lock mode 3 is DrawerLayout's undefined mode, which drops the locked-closed mode set by
        // ActionBarClearer and ActionBarResetter.
        moduleActivity.drawerLayout.setDrawerLockMode(3);
        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().show();
            if (fragment.webView != null) {
                String pageTitle = VersionUtils.getPageTitle(fragment.webView);
                // The activity and its action bar are checked again after the title lookup, and no
                // title is set once the activity is finishing.
                if (!moduleActivity.isFinishing() && moduleActivity.getSupportActionBar() != null) {
                    moduleActivity.getSupportActionBar().setTitle(pageTitle);
                }
            }
        }
    }
}
