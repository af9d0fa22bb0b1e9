/*
 * Runnable that hides the module activity's action bar when present, asks for the options menu to
 * be rebuilt, and locks the drawer closed; unlike ActionBarClearer it leaves the title as it is.
 */
package app.activityresult;

import welbemex.kurogo.activity.ModuleActivity;

public final class ActionBarResetter implements Runnable {
    public final ModuleActivity activity;

    public ActionBarResetter(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        ModuleActivity moduleActivity = this.activity;
        if (moduleActivity.getSupportActionBar() != null) {
            moduleActivity.getSupportActionBar().hide();
        }
        moduleActivity.supportInvalidateOptionsMenu();
        moduleActivity.drawerLayout.setDrawerLockMode(1);
    }
}
