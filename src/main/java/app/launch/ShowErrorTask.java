/*
 * Runnable that ends a failed load on the UI thread. It hides the loader and calls onResume on the
 * current fragment if that fragment is visible, which mirrors the pause in ShowLoaderTask. It then
 * shows the message in a short toast.
 */
package app.launch;

import android.widget.Toast;

import app.browser.BaseWebFragment;

import welbemex.kurogo.activity.ModuleActivity;

public final class ShowErrorTask implements Runnable {
    public final ModuleActivity activity;
    public final String message;

    public ShowErrorTask(ModuleActivity moduleActivity, String str) {
        this.activity = moduleActivity;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ModuleActivity activity = this.activity;
        String message = this.message;
        activity.setLoaderVisible(false);
        BaseWebFragment currentFragment = activity.getCurrentFragment();
        if (currentFragment != null && currentFragment.isVisible()) {
            currentFragment.onResume();
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
