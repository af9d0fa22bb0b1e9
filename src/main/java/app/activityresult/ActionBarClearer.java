/*
 * Runnable that, when run, blanks and hides the given module activity's support action bar if it
 * has one, then locks its navigation drawer closed.
 */
package app.activityresult;

import welbemex.kurogo.activity.ModuleActivity;

public final class ActionBarClearer implements Runnable {
    public final ModuleActivity activity;

    public ActionBarClearer(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().setTitle("");
            moduleActivity.getSupportActionBar().hide();
        }
        // Lock mode 1 is DrawerLayout's locked-closed mode.
        moduleActivity.drawerLayout.setDrawerLockMode(1);
    }
}
