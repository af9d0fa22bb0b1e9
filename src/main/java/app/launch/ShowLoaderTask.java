/*
 * Runnable that marks a screen change. A visible current fragment is paused and the activity shows
 * its bottom loader. The action bar title is cleared in every case. ShowErrorTask resumes the
 * fragment if the load fails.
 */
package app.launch;

import android.util.Log;

import app.browser.BaseWebFragment;

import welbemex.kurogo.activity.ModuleActivity;

public class ShowLoaderTask implements Runnable {
    public final BaseWebFragment fragment;
    public final ModuleActivity activity;

    public ShowLoaderTask(BaseWebFragment baseWebFragment, ModuleActivity moduleActivity) {
        this.fragment = baseWebFragment;
        this.activity = moduleActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.w(UrlNavigator.logTag, "screen change shows loader");
        BaseWebFragment baseWebFragment = this.fragment;
        // A null or hidden fragment is not paused, and no loader is shown for it.
        if (!(baseWebFragment == null || !baseWebFragment.isVisible())) {
            this.fragment.onPause();
            this.activity.showBottomLoader();
        }
        if (this.activity.getSupportActionBar() != null) {
            this.activity.getSupportActionBar().setTitle("");
        }
    }
}
